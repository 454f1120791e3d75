package com.prinedex.diancaibao;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.obritix.service.DownLoadService;
import com.obritix.service.TableService;
import com.obritix.service.UserService;
import com.obritix.util.HttpClientJSONHelper;
import com.obritix.util.NetUtil;
import com.obritix.util.VOWebsocketClient;
import com.obritix.vo.TableInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.security.Permission;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

/**
 * Test helper: starts the dining server's stand-in (stubs/) on a free port for each test, resets the
 * app's static state that outlives one Robolectric application, and guards System.exit.
 */
public abstract class AppTestSupport {
	/** A group that `ip route replace 239.255.0.7/32 dev lo` keeps on this machine. */
	static final String GROUP = "239.255.0.7";
	Process server;
	int port;
	SessionApplication app;

	@Before
	public void startApp() throws Exception {
		app = SessionApplication.instance;
		// Static state outlives each test's new application; without this NetUtil would keep the
		// previous test's preferences.
		Field prefs = NetUtil.class.getDeclaredField("server_pref");
		prefs.setAccessible(true);
		prefs.set(null, PreferenceManager.getDefaultSharedPreferences(app));
		// Drops a client left by an earlier test so this one connects to the new port.
		VOWebsocketClient.instance = null;
		ServerSocket free = new ServerSocket(0);
		port = free.getLocalPort();
		free.close();
		startServer();
	}

	void startServer() throws Exception {
		server = new ProcessBuilder("python3", "stubs/dining_server.py", "--port", "" + port,
				"--group", GROUP).redirectErrorStream(true).start();
		String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		if (line == null || !line.startsWith("dining server")) {
			throw new IllegalStateException("the stand-in did not start: " + line);
		}
	}

	@After
	public void stopApp() throws Exception {
		// A device never calls Application.onTerminate, whose exit() would end the test JVM.
		RuntimeEnvironment.application = null;
		// Lifts guardExit's manager; the no-op checkPermission allows this call.
		System.setSecurityManager(null);
		server.destroy();
		server.waitFor();
	}

	/** Points the app's HOST and PORT settings at the stand-in. */
	void useServer() {
		NetUtil.putStringString("HOST", "127.0.0.1");
		NetUtil.putStringString("PORT", "" + port);
	}

	/** Downloads the stand-in's data through the app's own download and logs in as admin. */
	void downloadAndLogin() {
		useServer();
		DownLoadService download = RoboGuice.getInjector(app).getInstance(DownLoadService.class);
		download.downloadCommodityType();
		download.downloadCommodity();
		download.downloadRoom$Table();
		RoboGuice.getInjector(app).getInstance(UserService.class).validateUser("admin", "123");
	}

	/** The table with that id as the app's database holds it. */
	TableInfo table(String id) {
		for (TableInfo table : RoboGuice.getInjector(app).getInstance(TableService.class).getAllTables()) {
			if (table.getId().equals(id)) {
				return table;
			}
		}
		throw new AssertionError("no table " + id);
	}

	/** Changes the stand-in's state as another terminal would; answers its rtnMsg. */
	String post(String path, String... namesAndValues) {
		Map<String, Object> params = new HashMap<String, Object>();
		// Arguments come in name, value pairs; an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < namesAndValues.length; i += 2) {
			params.put(namesAndValues[i], namesAndValues[i + 1]);
		}
		return HttpClientJSONHelper.getString(HttpClientJSONHelper.sendPost(
				"http://127.0.0.1:" + port + "/dining/" + path, params), "rtnMsg");
	}

	/** Opens the table on the stand-in as another terminal would; answers its rtnMsg. */
	String openSale(String tableId) {
		// saleType "1" is SaleType.Cash's code.
		return post("openSale", "diningTableId", tableId, "customerNumber", "2", "saleType", "1", "staffInfoSelect", "1");
	}

	/** Opens table 101 on the stand-in, chooses it as the table screen would and shows the menu. */
	MenuActivity openMenu() {
		downloadAndLogin();
		openSale("101");
		app.setCurrentTable(table("101"));
		return Robolectric.buildActivity(MenuActivity.class).setup().get();
	}

	/** Runs the main looper until the condition holds, while background threads work. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// 15 s deadline; idling once first lets already posted work run before the first check.
		long end = System.currentTimeMillis() + 15000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Makes System.exit throw instead of ending the test JVM; stopApp lifts it. */
	static void guardExit() {
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("System.exit(" + status + ")");
			}
		});
	}
}
