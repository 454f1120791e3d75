/*
 * Robolectric tests for the settings screen: values entered for HOST and PORT must set the HTTP
 * prefix, and the Update item must download the data. A successful download shows a progress
 * dialog, then creates the database, toasts and opens login. With the server down, it only toasts.
 * tapUpdate finds the Update item by its key rather than by position, so the order of the
 * preferences does not matter.
 */
package com.prinedex.diancaibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.widget.ListView;

import com.obritix.service.CommodityService;
import com.obritix.service.TableService;
import com.obritix.util.DBWriteHelper;
import com.obritix.util.NetUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import roboguice.RoboGuice;

/** The settings screen's HOST and PORT, and the Update item's download. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestSupport {

	/**
	 * Idles the main looper first so that the preference list is bound before its adapter is read.
	 * Then it clicks every entry whose key is Update.
	 */
	private void tapUpdate(SettingActivity settings) {
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = settings.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if ("Update".equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
				list.performItemClick(null, i, i);
			}
		}
	}

	@Test
	public void enteredServerIsUsedAndUpdateDownloadsThenOpensLogin() throws Exception {
		final SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		((EditTextPreference) settings.findPreference("HOST")).setText("127.0.0.1");
		((EditTextPreference) settings.findPreference("PORT")).setText("" + port);
		assertEquals("http://127.0.0.1:" + port, NetUtil.getHttpHostPortPrefix());

		tapUpdate(settings);
		// The download runs in the background: the progress dialog is showing at first and is
		// dismissed by the time the screen finishes.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		waitFor(() -> settings.isFinishing());
		assertFalse(progress.isShowing());
		assertEquals("下载完成，请登陆", ShadowToast.getTextOfLatestToast());
		assertEquals(DiancaibaoActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

		// The downloaded data must support search by pinyin initials: "gbjd" finds 宫保鸡丁 and "mdt"
		// finds 牡丹厅, among 5 tables in all.
		assertTrue(DBWriteHelper.doesDatabaseExist());
		assertEquals("宫保鸡丁", RoboGuice.getInjector(app).getInstance(CommodityService.class)
				.getAllCommodityBySearch("gbjd").get(0).getName());
		TableService tables = RoboGuice.getInjector(app).getInstance(TableService.class);
		assertEquals(5, tables.getAllTables().size());
		assertEquals("牡丹厅", tables.getTableBySearch("mdt").get(0).getName());
	}

	@Test
	public void updateWithTheServerDownOnlyToasts() throws Exception {
		useServer();
		// The server is stopped before the screen opens, so the Update tap fails right away.
		server.destroy();
		server.waitFor();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		tapUpdate(settings);
		assertEquals("服务器无法访问，请检查设置", ShadowToast.getTextOfLatestToast());
		// On failure no progress dialog is shown, no database is created and the screen stays
		// open.
		assertTrue(ShadowDialog.getLatestDialog() == null);
		assertFalse(settings.isFinishing());
		assertFalse(DBWriteHelper.doesDatabaseExist());
	}
}
