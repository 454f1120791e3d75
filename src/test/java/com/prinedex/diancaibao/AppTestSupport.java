package com.prinedex.diancaibao;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.obritix.util.NetUtil;
import com.obritix.util.VOWebsocketClient;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.security.Permission;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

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
		Field prefs = NetUtil.class.getDeclaredField("server_pref");
		prefs.setAccessible(true);
		prefs.set(null, PreferenceManager.getDefaultSharedPreferences(app));
		VOWebsocketClient.instance = null;
		ServerSocket free = new ServerSocket(0);
		port = free.getLocalPort();
		free.close();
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
		System.setSecurityManager(null);
		server.destroy();
		server.waitFor();
	}

	/** Points the app's HOST and PORT settings at the stand-in. */
	void useServer() {
		NetUtil.putStringString("HOST", "127.0.0.1");
		NetUtil.putStringString("PORT", "" + port);
	}

	/** Runs the main looper until the condition holds, while background threads work. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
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
