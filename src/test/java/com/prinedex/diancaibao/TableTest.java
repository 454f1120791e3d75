/*
 * Robolectric tests of the table grid against a test server. They cover drawing table statuses,
 * filtering by room and by pinyin initials, opening a free table and the four actions on a table
 * in use. Tables are set in use on the server with openSale before downloadAndLogin or showTables,
 * so each rebuilt grid shows that state. Each showTables builds a fresh TableActivity, and
 * startedActivity reads the activity that screen started.
 */
package com.prinedex.diancaibao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;

import com.obritix.vo.TableInfo;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The table grid, opening a free table and the actions on a table in use. */
@RunWith(RobolectricTestRunner.class)
public class TableTest extends AppTestSupport {
	/**
	 * Replaced by every showTables call, so after an action the grid is rebuilt to show the
	 * server's current state.
	 */
	private TableActivity tables;
	private GridView grid;

	private void showTables() {
		tables = Robolectric.buildActivity(TableActivity.class).setup().get();
		grid = (GridView) tables.findViewById(R.id.gridView1);
	}

	/** The table's image resource as the grid draws it, after tapping it when tap is set. */
	private int drawAndTap(String name, boolean tap) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (((TableInfo) grid.getAdapter().getItem(i)).getName().equals(name)) {
				ImageView image = (ImageView) grid.getAdapter().getView(i, null, grid)
						.findViewById(R.id.imageView1);
				if (tap) {
					image.performClick();
				}
				return shadowOf(image.getDrawable()).getCreatedFromResId();
			}
		}
		throw new AssertionError("no table " + name);
	}

	/**
	 * Pops the next started activity, so each call consumes one start.
	 */
	private String startedActivity() {
		return shadowOf(tables).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void gridDrawsStatusesAndFiltersByRoomAndPinyin() throws Exception {
		useServer();
		// Table 102 is opened before login, so 大厅二号 is drawn with table1 and 大厅一号 with table0.
		openSale("102");
		downloadAndLogin();
		showTables();
		assertEquals(5, grid.getAdapter().getCount());
		assertEquals(R.drawable.table0, drawAndTap("大厅一号", false));
		assertEquals(R.drawable.table1, drawAndTap("大厅二号", false));

		tables.findViewById(R.id.btnMenu).performClick();
		AlertDialog rooms = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Arrays.asList("大厅", "包间"), Arrays.asList(shadowOf(rooms).getItems()));
		// Picking index 1 (包间) leaves 2 tables in the grid.
		shadowOf(rooms).clickOnItem(1);
		assertEquals(2, grid.getAdapter().getCount());

		EditText search = (EditText) tables.findViewById(R.id.edtSearch);
		// The result is 大厅三号 even though 包间 was picked, so the pinyin search covers all tables
		// rather than keeping the room filter.
		search.setText("dts");
		assertEquals("大厅三号", ((TableInfo) grid.getAdapter().getItem(0)).getName());
		assertEquals(1, grid.getAdapter().getCount());
		// A non-letter entry only toasts a hint and leaves the previous result of 1 table in
		// place.
		search.setText("大");
		assertEquals("输入汉字拼音首字母即可", ShadowToast.getTextOfLatestToast());
		assertEquals(1, grid.getAdapter().getCount());

		tables.findViewById(R.id.btnBack).performClick();
		assertEquals(DiancaibaoActivity.class.getName(), startedActivity());
	}

	@Test
	public void freeTableOpensWithAGuestCountAndIsDrawnInUseFromThen() throws Exception {
		downloadAndLogin();
		showTables();
		drawAndTap("大厅一号", true);
		Dialog open = ShadowDialog.getLatestDialog();
		Spinner saleType = (Spinner) open.findViewById(R.id.Spinner01);
		assertEquals("现金 刷卡 积分", saleType.getItemAtPosition(0) + " "
				+ saleType.getItemAtPosition(1) + " " + saleType.getItemAtPosition(2));
		((EditText) open.findViewById(R.id.editText1)).setText("4");
		saleType.setSelection(1);
		open.findViewById(R.id.button1).performClick();
		assertEquals("开台成功，请点菜", ShadowToast.getTextOfLatestToast());
		assertEquals("101", app.getCurrentTable().getId());
		assertEquals(MenuActivity.class.getName(), startedActivity());
		showTables();
		assertEquals(R.drawable.table1, drawAndTap("大厅一号", false));

		// The dialog is confirmed without a guest count; the result is the error toast, and the
		// table stays drawn free.
		drawAndTap("大厅二号", true);
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		assertEquals("出错了，请检查网络", ShadowToast.getTextOfLatestToast());
		showTables();
		assertEquals(R.drawable.table0, drawAndTap("大厅二号", false));
	}

	/**
	 * Tapping a table in use offers four actions: index 0 orders, 1 hurries, 2 changes table and 3
	 * merges.
	 */
	private void pickAction(String table, int action) {
		drawAndTap(table, true);
		AlertDialog actions = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Arrays.asList("点菜", "催菜", "换台", "并台"), Arrays.asList(shadowOf(actions).getItems()));
		shadowOf(actions).clickOnItem(action);
	}

	@Test
	public void tableInUseOrdersHurriesChangesAndMerges() throws Exception {
		useServer();
		for (String id : new String[] { "101", "201", "202" }) {
			openSale(id);
		}
		// One confirmed item on 101 lets its hurry succeed; 牡丹厅 has none posted, and its hurry
		// ends in the error toast.
		post("confirmOrder", "diningTableId", "101", "avoidRemark", " ", "commondityId", "1",
				"commondityNum", "1.0", "commondityRemark", "null");
		downloadAndLogin();
		showTables();
		pickAction("大厅一号", 0);
		assertEquals("101", app.getCurrentTable().getId());
		assertEquals(MenuActivity.class.getName(), startedActivity());
		pickAction("大厅一号", 1);
		assertEquals("催菜成功!", ShadowToast.getTextOfLatestToast());
		pickAction("牡丹厅", 1);
		assertEquals("出错了，请检查网络", ShadowToast.getTextOfLatestToast());

		// Opening 103 makes the target 大厅三号 busy, so the first change is refused. The second
		// change keeps the default target at index 0, 大厅二号, and 102 becomes current.
		openSale("103");
		pickAction("大厅一号", 2);
		Dialog change = ShadowDialog.getLatestDialog();
		assertEquals("大厅", ((Spinner) change.findViewById(R.id.Spinner1)).getSelectedItem());
		Spinner target = (Spinner) change.findViewById(R.id.Spinner2);
		assertEquals("大厅二号", target.getItemAtPosition(0).toString());
		assertEquals("大厅三号", target.getItemAtPosition(1).toString());
		target.setSelection(1);
		change.findViewById(R.id.button1).performClick();
		assertEquals("餐台已在使用", ShadowToast.getTextOfLatestToast());
		pickAction("大厅一号", 2);
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		assertEquals("换台成功，请点菜", ShadowToast.getTextOfLatestToast());
		assertEquals("102", app.getCurrentTable().getId());
		assertEquals(MenuActivity.class.getName(), startedActivity());

		// The merge dialog preselects 包间 and 芙蓉厅; after confirming, 202 is the current table.
		pickAction("牡丹厅", 3);
		Dialog merge = ShadowDialog.getLatestDialog();
		assertEquals("包间", ((Spinner) merge.findViewById(R.id.Spinner1)).getSelectedItem());
		assertEquals("芙蓉厅", ((Spinner) merge.findViewById(R.id.Spinner2)).getSelectedItem().toString());
		merge.findViewById(R.id.button1).performClick();
		assertEquals("并台成功，请点菜", ShadowToast.getTextOfLatestToast());
		assertEquals("202", app.getCurrentTable().getId());
		assertEquals(MenuActivity.class.getName(), startedActivity());
	}
}
