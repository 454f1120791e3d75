package com.prinedex.diancaibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Login, the remember box, the settings button, the back keys and the quit item. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestSupport {

	private DiancaibaoActivity login(String user, String password) {
		DiancaibaoActivity login = Robolectric.buildActivity(DiancaibaoActivity.class).setup().get();
		((TextView) login.findViewById(R.id.editText1)).setText(user);
		((TextView) login.findViewById(R.id.editText2)).setText(password);
		return login;
	}

	private Intent clickAndWait(final DiancaibaoActivity login, int button) throws Exception {
		// A one-slot array lets the lambda keep the intent it polled; the result is null when only
		// a toast appeared.
		final Intent[] started = new Intent[1];
		login.findViewById(button).performClick();
		waitFor(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null
				|| ShadowToast.getTextOfLatestToast() != null);
		return started[0];
	}

	@Test
	public void knownUserOpensTablesAndTheRememberBoxStoresTheCredentials() throws Exception {
		useServer();
		DiancaibaoActivity login = login("admin", "123");
		// The settings button is clicked first and its intent consumed, so the submit check below
		// sees only the login's own navigation.
		assertEquals(SettingActivity.class.getName(),
				clickAndWait(login, R.id.btnSetting).getComponent().getClassName());
		((CheckBox) login.findViewById(R.id.checkBox1)).setChecked(true);
		assertEquals(TableActivity.class.getName(),
				clickAndWait(login, R.id.btnSubmit).getComponent().getClassName());
		assertEquals("1", app.getOperator().getId());

		// With the box checked at login, a new login screen starts filled with the saved name and
		// password; unchecking it alone, with no further submit, leaves the next screen empty.
		login = Robolectric.buildActivity(DiancaibaoActivity.class).setup().get();
		assertEquals("admin", ((TextView) login.findViewById(R.id.editText1)).getText().toString());
		assertEquals("123", ((TextView) login.findViewById(R.id.editText2)).getText().toString());
		((CheckBox) login.findViewById(R.id.checkBox1)).setChecked(false);
		login = Robolectric.buildActivity(DiancaibaoActivity.class).setup().get();
		assertEquals("", ((TextView) login.findViewById(R.id.editText1)).getText().toString());
		assertFalse(((CheckBox) login.findViewById(R.id.checkBox1)).isChecked());
	}

	@Test
	public void wrongPasswordOrServerDownOnlyToasts() throws Exception {
		useServer();
		DiancaibaoActivity login = login("admin", "wrong");
		assertNull(clickAndWait(login, R.id.btnSubmit));
		assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
		assertNull(app.getOperator());

		server.destroy();
		server.waitFor();
		// Without this reset the latest toast would still be "登录失败", and clickAndWait would return
		// before the second attempt finished.
		ShadowToast.reset();
		assertNull(clickAndWait(login("admin", "123"), R.id.btnSubmit));
		assertEquals(NetClickListener.NET_CANNOT_ACCESS, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backTwiceGoesToTheBackgroundAndTheQuitItemExits() throws Exception {
		DiancaibaoActivity login = Robolectric.buildActivity(DiancaibaoActivity.class).setup().get();
		// A device refuses a window type changed after the window is added.
		assertEquals(WindowManager.LayoutParams.TYPE_BASE_APPLICATION, login.getWindow().getAttributes().type);
		NotificationManager notifications = (NotificationManager) app
				.getSystemService(Context.NOTIFICATION_SERVICE);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		login.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次后台运行", ShadowToast.getTextOfLatestToast());
		// Moving the clock 2.1 s past the first press makes the next press count as a first press
		// again, so no notification appears yet; the third press comes in time and posts one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		login.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(0, shadowOf(notifications).size());
		login.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(1, shadowOf(notifications).size());

		// Quitting reaches System.exit, which guardExit turns into a SecurityException; before
		// that the screen finishes, its notification is cleared and WebsocketService is stopped.
		guardExit();
		// The PopupMenu only supplies a Menu instance for onCreateOptionsMenu to fill.
		Menu menu = new PopupMenu(login, login.findViewById(R.id.btnSubmit)).getMenu();
		login.onCreateOptionsMenu(menu);
		assertThrows(SecurityException.class,
				() -> login.onOptionsItemSelected(menu.findItem(R.id.action_quit)));
		assertTrue(login.isFinishing());
		assertEquals(0, shadowOf(notifications).size());
		assertEquals(WebsocketService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}
}
