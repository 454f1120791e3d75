/*
 * Robolectric test of the splash screen's timed routing. Without a database it toasts a first-use
 * hint and, after a delay, opens settings and finishes. After DBWriteHelper creates the database,
 * a new splash opens login instead. Main-looper time is advanced by hand to pin the delay between
 * 1400 and 1500 ms.
 */
package com.prinedex.diancaibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obritix.util.DBWriteHelper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The splash leads to settings on first use, else to login. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

	@Test
	public void firstUseOpensSettingsThenLoginOnceTheDatabaseExists() throws Exception {
		ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
		assertEquals("初次使用，请配置好服务器并下载数据", ShadowToast.getTextOfLatestToast());
		// Nothing is started at 1400 ms but settings is started by 1500 ms, so the delay falls in
		// (1400, 1500].
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
		assertTrue(shadowOf(splash.get()).getNextStartedActivity() == null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(SettingActivity.class.getName(), shadowOf(splash.get())
				.getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.get().isFinishing());

		// Opening and closing a writable database at version 1 creates the file that the splash
		// checks for; no data is needed.
		new DBWriteHelper(app, DBWriteHelper.DIANCAIBAO_DB, null, 1).getWritableDatabase().close();
		splash = Robolectric.buildActivity(Splash.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(DiancaibaoActivity.class.getName(), shadowOf(splash.get())
				.getNextStartedActivity().getComponent().getClassName());
	}
}
