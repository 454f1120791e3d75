/*
 * Drives one app start under Robolectric and prints what appears. start restores saved storage,
 * runs the service the application requested, opens the launcher activity, follows the activities
 * it starts, optionally taps a text, prints the final screen and saves the storage back.
 * Robolectric runs posted work only when asked, so follow and waitUntil idle the main looper
 * themselves.
 */
package com.prinedex.diancaibao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start under Robolectric, as a device would run it: the application and its service, then
 * the manifest's launcher activity and whatever screen it leads to; prints that screen's texts. The
 * device's storage (database, settings) is kept in target/device between starts. With -Dtap=TEXT,
 * taps the view or list item showing TEXT on that screen and prints where it leads.
 * Run: mvn -q test -Dtest=AppHost [-Dtap=下载数据]
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
	private static final File DEVICE = new File("target/device");

	@Test
	public void start() throws Exception {
		SessionApplication app = SessionApplication.instance;
		File data = app.getDataDir();
		copy(DEVICE, data);
		// Robolectric records services the application starts but does not run them, so the
		// recorded intent is used to build, create and start the service by hand.
		Intent service = shadowOf(app).getNextStartedService();
		Robolectric.buildService(WebsocketService.class, service).create().get().onStartCommand(service, 0, 1);

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = follow(Robolectric.buildActivity(classOf(launch), launch).setup().get());
		if (screen instanceof SettingActivity) {
			// On the settings screen, polls up to 3 s for the host to move off "server.example",
			// so the printed HOST shows what background work stored; it gives up silently.
			waitUntil(() -> !"server.example".equals(com.obritix.util.NetUtil.getHost()), 3000);
		}
		print(screen);
		String tap = System.getProperty("tap");
		if (tap != null) {
			tap(screen.getWindow().getDecorView(), tap);
			// peek leaves the intent queued, so follow still finds and opens it; after 15 s with
			// no intent, follow returns the same screen.
			waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null, 15000);
			print(follow(screen));
		}
		copy(data, DEVICE);
		RuntimeEnvironment.application = null; // a device never calls onTerminate
	}

	/** Lets the splash time pass and opens each activity that the screen starts. */
	private Activity follow(Activity screen) {
		// Advancing the clock 1.5 s runs delayed posts such as a splash timer; each started intent
		// is then consumed and its activity set up, until a screen starts nothing more.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		Intent next;
		while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
			screen = Robolectric.buildActivity(classOf(next), next).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
		}
		return screen;
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private void print(Activity screen) {
		System.out.println("screen: " + screen.getClass().getSimpleName() + " (" + screen.getTitle() + ")");
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		}
		texts(screen.getWindow().getDecorView());
		if (screen instanceof SettingActivity) {
			for (String key : new String[] { "HOST", "PORT" }) {
				System.out.println("  " + key + " = "
						+ ((EditTextPreference) ((SettingActivity) screen).findPreference(key)).getText());
			}
		}
	}

	private void texts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Empty text falls back to the hint in parentheses, and with neither the view prints
			// nothing; a view that is not visible hides its whole subtree.
			String shown = text.getText().length() > 0 ? text.getText().toString()
					: text.getHint() == null ? "" : "(" + text.getHint() + ")";
			if (!shown.isEmpty()) {
				System.out.println("  " + shown);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/** Clicks the view showing the text, or the list item holding it; true once tapped. */
	private boolean tap(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			// Walks up from the matching view: a ListView parent turns the tap into an item click
			// at that row, and otherwise the first clickable ancestor is clicked.
			for (View v = view; v != null; v = (View) v.getParent()) {
				if (v.getParent() instanceof ListView) {
					ListView list = (ListView) v.getParent();
					int position = list.getPositionForView(v);
					return list.performItemClick(v, position, list.getItemIdAtPosition(position));
				}
				if (v.isClickable()) {
					return v.performClick();
				}
				// The root's parent is not a View, so the walk stops here rather than failing the
				// cast; the search then goes on through later siblings.
				if (!(v.getParent() instanceof View)) {
					break;
				}
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (tap(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Unlike AppTestSupport.waitFor, this returns quietly on timeout and leaves the caller to
	 * print whatever state was reached.
	 */
	private static void waitUntil(java.util.function.BooleanSupplier condition, long millis) throws Exception {
		for (long end = System.currentTimeMillis() + millis; !condition.getAsBoolean()
				&& System.currentTimeMillis() < end;) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void copy(File from, File to) throws Exception {
		if (!from.isDirectory()) {
			return;
		}
		// Files.walk lists a directory before its contents, so target directories exist before
		// files are copied into them; a missing source is skipped, and extra files in the target
		// stay.
		try (Stream<Path> paths = Files.walk(from.toPath())) {
			List<Path> all = paths.collect(Collectors.toList());
			for (Path path : all) {
				Path target = to.toPath().resolve(from.toPath().relativize(path).toString());
				if (Files.isDirectory(path)) {
					Files.createDirectories(target);
				} else {
					Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}
}
