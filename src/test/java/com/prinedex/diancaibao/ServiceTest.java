/*
 * Robolectric tests that run the app against a live test server and check the background
 * WebsocketService, the app-wide crash handling, the home-key notification and several helper
 * classes. The service tests depend on the app having queued a start of WebsocketService, which
 * startService takes and runs by hand. open and checkers read global state (the static client
 * instance and the JVM's thread list), so results are compared with a baseline rather than with
 * fixed values. The reconnect test kills the server process, restarts it with startServer, and
 * then triggers a connection check directly.
 */
package com.prinedex.diancaibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;

import com.google.inject.Guice;
import com.google.inject.Key;
import com.obritix.data.TableDataSource;
import com.obritix.service.CommodityService;
import com.obritix.service.CommodityTypeService;
import com.obritix.service.OrderService;
import com.obritix.util.AlertDialogHelper;
import com.obritix.util.OpenActivityHelper;
import com.obritix.util.SqliteDataModule;
import com.obritix.util.VOWebsocketClient;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import roboguice.RoboGuice;

/** The background service and its WebSocket, the crash handler, the notification and the helpers. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest extends AppTestSupport {

	/**
	 * Pops the next service intent the app queued, checks that it names WebsocketService, and
	 * builds the service. create() only runs onCreate, so onStartCommand is called here with start
	 * id 1 to start the service's work.
	 */
	private WebsocketService startService() {
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(WebsocketService.class.getName(), intent.getComponent().getClassName());
		WebsocketService service = Robolectric.buildService(WebsocketService.class, intent).create().get();
		service.onStartCommand(intent, 0, 1);
		return service;
	}

	/**
	 * The null check lets this be polled before the first client exists; until then it returns
	 * false.
	 */
	private static boolean open() {
		return VOWebsocketClient.instance != null && VOWebsocketClient.instance.getConnection().isOpen();
	}

	/** The live threads of the services' connection checks. */
	private static long checkers() {
		// Counts threads in the whole JVM, so threads left from other tests are included; callers
		// take a count before starting the service and compare with that.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("Sleeper")).count();
	}

	@Test
	public void serviceRefreshesStatusesAndFollowsPushesAcrossAReconnect() throws Exception {
		downloadAndLogin();
		openSale("201");
		// Baseline taken before the service starts, so only threads added by this service are
		// counted below.
		long others = checkers();
		WebsocketService service = startService();
		// Table 201 was opened before the service started, so seeing status 1 here shows that the
		// service refreshed table statuses when it started.
		waitFor(() -> table("201").getStatus() == 1 && open());
		// A second start with a null intent and start id 2; after both starts exactly one checker
		// thread beyond the baseline is expected, so repeated starts must not leave two running.
		service.onStartCommand(null, 0, 2);
		waitFor(() -> checkers() == others + 1);
		// Table 202 is opened while the service is already running, so its status has to arrive
		// through a pushed message rather than the refresh at start.
		openSale("202");
		waitFor(() -> table("202").getStatus() == 1);

		// Killing the server and waiting for its exit closes the socket from the far side, and the
		// client has to report it closed before the server comes back.
		server.destroy();
		server.waitFor();
		waitFor(() -> VOWebsocketClient.instance.getConnection().isClosed());
		startServer();
		// The method is private, so reflection is used to run one connection check now instead of
		// waiting for the checker thread's next pass.
		Method check = WebsocketService.class.getDeclaredMethod("createWSConnIfNecessary");
		check.setAccessible(true);
		check.invoke(service);
		waitFor(() -> open());
		// A push for a table opened after the reconnect proves that the new connection is the one
		// receiving messages.
		openSale("103");
		waitFor(() -> table("103").getStatus() == 1);
		// onDestroy has to close the connection and stop the checker thread; the thread count must
		// fall back to the baseline.
		service.onDestroy();
		// Not isClosed(): Java-WebSocket 1.3.0's close() can set CLOSING after its reader has set CLOSED.
		assertFalse(open());
		waitFor(() -> checkers() == others);
	}

	@Test
	public void serverDownAtStartOnlyToasts() throws Exception {
		downloadAndLogin();
		server.destroy();
		server.waitFor();
		// Nothing here waits for a connection; the failure toast is posted asynchronously, so it
		// is polled for.
		startService();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("无法建立网络连接，请检查网络配置和服务器状态", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pushedErrorAndUncaughtExceptionToastAndQuit() throws Exception {
		useServer();
		guardExit();
		// With guardExit in place, a pushed message carrying an error key ends in a
		// SecurityException thrown out of onMessage, the error text toasted and the login screen
		// finishing.
		DiancaibaoActivity login = Robolectric.buildActivity(DiancaibaoActivity.class).setup().get();
		assertThrows(SecurityException.class,
				() -> VOWebsocketClient.createInstance().onMessage("{\"error\":\"终端未授权\"}"));
		waitFor(() -> "终端未授权".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(login.isFinishing());

		login = Robolectric.buildActivity(DiancaibaoActivity.class).setup().get();
		// An exception left uncaught on a plain thread goes to the default handler. After join,
		// the toast is still polled for because it is posted to the main thread.
		Thread crash = new Thread() {
			@Override
			public void run() {
				throw new IllegalStateException("boom");
			}
		};
		crash.start();
		crash.join();
		waitFor(() -> "出错啦，请重新启动".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(login.isFinishing());
		// get(0) expects the crash to be the first entry logged under BaseApplication's class name
		// during this test.
		assertEquals("boom", ShadowLog.getLogsForTag(BaseApplication.class.getName()).get(0).throwable
				.getMessage());
	}

	@Test
	public void homeKeyPostsTheOngoingNotificationThatReopensTheScreen() throws Exception {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Home on the settings screen must post notification id 1, marked ongoing, whose content
		// intent opens SettingActivity again.
		settings.onKeyDown(KeyEvent.KEYCODE_HOME, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME));
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(1);
		assertEquals("示例点菜宝", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("正在后台运行，点击打开", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(SettingActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void helpersNoScreenUsesYetWorkAsWritten() throws Exception {
		MenuActivity menu = openMenu();

		// The helper shows a dialog while it works, then dismisses it and starts the activity; the
		// dismissal happens off the test's flow, so it is polled for.
		new OpenActivityHelper(menu, TableActivity.class).execute();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(TableActivity.class.getName(),
				shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

		CommodityService commodities = RoboGuice.getInjector(app).getInstance(CommodityService.class);
		// Puts two of this dish in the draft order, so the list should get one row once it
		// refreshes.
		app.addOrUpdateTempOrderItem(commodities.getCommodity("红烧肉"), 2);
		ListView draft = (ListView) menu.findViewById(R.id.include2).findViewById(R.id.listView1);
		// The negative button leaves the draft list without an adapter and the positive button
		// fills it. The looper is idled after each click so that posted work runs before the
		// check.
		AlertDialogHelper.confirmDialog(menu, "refreshMenuList_2").show();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(draft.getAdapter());
		AlertDialogHelper.confirmDialog(menu, "refreshMenuList_2").show();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, draft.getAdapter().getCount());

		// Each row formats unit price times quantity, and the total is their product: 38.5 × 2 =
		// 77.0.
		List<HashMap<String, String>> rows = OrderService.getOrder4listView(app.getCurrentTempOrder());
		assertEquals("38.5x2.0份", rows.get(0).get("price"));
		assertEquals("=77.0元", rows.get(0).get("count"));
		// Index 1 of the type list is expected to be 凉菜, and that type holds 2 commodities.
		assertEquals("凉菜", RoboGuice.getInjector(app).getInstance(CommodityTypeService.class)
				.getCommodityType4ListView().get(1).get("name"));
		assertEquals(2, commodities.getCommodityList("凉菜").size());
		// An injector built from SqliteDataModule alone is expected to have no explicit binding
		// for TableDataSource.
		assertNull(Guice.createInjector(new SqliteDataModule()).getExistingBinding(Key.get(TableDataSource.class)));
	}
}
