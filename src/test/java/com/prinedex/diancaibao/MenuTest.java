package com.prinedex.diancaibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.obritix.service.CommodityService;
import com.obritix.service.OrderService;
import com.obritix.util.HttpClientJSONHelper;
import com.obritix.vo.CommodityInfo;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import roboguice.RoboGuice;

/** The menu's tabs, the dish detail, the draft, the placed order and the way back. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest extends AppTestSupport {
	private MenuActivity menu;

	private ListView list(int include) {
		return (ListView) menu.findViewById(include).findViewById(R.id.listView1);
	}

	/**
	 * getView with a null convertView builds a new row, so the text checked is what the adapter
	 * produces for that position now.
	 */
	private String row(ListView list, int position, int text) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(text)).getText()
				.toString();
	}

	/**
	 * A row click opens a choice dialog; action is the index of the entry then clicked in the
	 * latest dialog.
	 */
	private void tapRow(ListView list, int position, int action) {
		list.performItemClick(null, position, position);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
	}

	private String started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	private String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private MenuItemInfoActivity detail(CommodityInfo dish) {
		Intent intent = new Intent(app, MenuItemInfoActivity.class).putExtra("commodityInfo", dish);
		return Robolectric.buildActivity(MenuItemInfoActivity.class, intent).setup().get();
	}

	/**
	 * Takes the first match of the app's own search, so the argument is a pinyin code such as
	 * "gbjd".
	 */
	private CommodityInfo dish(String name) {
		return RoboGuice.getInjector(app).getInstance(CommodityService.class).getAllCommodityBySearch(name).get(0);
	}

	@Test
	public void dishesListFilterByTypeAndPinyinAndOpenTheirDetail() throws Exception {
		menu = openMenu();
		ListView dishes = list(R.id.include1);
		assertEquals(6, dishes.getAdapter().getCount());
		assertEquals("宫保鸡丁", row(dishes, 0, R.id.textView1));
		assertEquals("28元/份", row(dishes, 0, R.id.textView2));

		menu.findViewById(R.id.include1).findViewById(R.id.btnMenu).performClick();
		AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Arrays.asList("热菜", "凉菜", "酒水"), Arrays.asList(shadowOf(types).getItems()));
		// Item 1 of the type dialog is 凉菜, which leaves two dishes.
		shadowOf(types).clickOnItem(1);
		assertEquals(2, list(R.id.include1).getAdapter().getCount());

		EditText search = (EditText) menu.findViewById(R.id.include1).findViewById(R.id.edtSearch);
		// "hsr" matches 红烧肉 by pinyin initials; a Chinese character instead only brings a hint
		// toast and leaves the filtered list as it was.
		search.setText("hsr");
		assertEquals("红烧肉", row(list(R.id.include1), 0, R.id.textView1));
		assertEquals(1, list(R.id.include1).getAdapter().getCount());
		search.setText("红");
		assertEquals("输入汉字拼音首字母即可", ShadowToast.getTextOfLatestToast());
		assertEquals(1, list(R.id.include1).getAdapter().getCount());

		list(R.id.include1).performItemClick(null, 0, 0);
		Intent detail = shadowOf(menu).getNextStartedActivity();
		assertEquals(MenuItemInfoActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("红烧肉", ((CommodityInfo) detail.getSerializableExtra("commodityInfo")).getName());
	}

	@Test
	public void detailPutsQuantityAndTasteIntoTheTablesDraft() throws Exception {
		menu = openMenu();
		MenuItemInfoActivity detail = detail(dish("gbjd"));
		// The detail opens with name, unit, price and a default quantity of 1.
		assertEquals("宫保鸡丁 份 28 1", text(detail, R.id.editText1) + " " + text(detail, R.id.editText2)
				+ " " + text(detail, R.id.editText3) + " " + text(detail, R.id.editText4));
		detail.findViewById(R.id.btnDialog).performClick();
		AlertDialog tastes = ShadowAlertDialog.getLatestAlertDialog();
		// Each taste choice appends its text with a trailing comma, and choosing it again removes
		// it: items 1, 5 and then 1 leave "无姜,".
		shadowOf(tastes).clickOnItem(1);
		shadowOf(tastes).clickOnItem(5);
		assertEquals("微辣,无姜,", text(detail, R.id.editText5));
		shadowOf(tastes).clickOnItem(1);
		assertEquals("无姜,", text(detail, R.id.editText5));
		((EditText) detail.findViewById(R.id.editText4)).setText(".");
		// A quantity of "." is rejected with a toast and the screen stays; "2" is accepted and
		// returns to the menu.
		detail.findViewById(R.id.btnSubmit).performClick();
		assertEquals("数量格式不正确", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(detail).getNextStartedActivity());
		((EditText) detail.findViewById(R.id.editText4)).setText("2");
		detail.findViewById(R.id.btnSubmit).performClick();
		assertEquals(MenuActivity.class.getName(), started(detail));

		// After switching to no table and back to 101, the draft still holds quantity 2 and the
		// remark.
		app.setCurrentTable(null);
		app.setCurrentTable(table("101"));
		assertEquals(2.0, app.getCurrentTempOrder().getOrderItemCount(dish("gbjd")), 0);
		assertEquals("无姜,", app.getCurrentTempOrder().getOrderItems().keySet().iterator().next().getRemark());
		assertEquals("2", text(detail(dish("gbjd")), R.id.editText4));
	}

	@Test
	public void draftShowsRowsAndTotalAndIsSentOnlyWhenNotEmpty() throws Exception {
		menu = openMenu();
		View send = menu.findViewById(R.id.include2).findViewById(R.id.btnMenu);
		send.performClick();
		// An empty draft is not sent: only a toast appears, and confirmTempOrder reports false.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("您没点菜，无法下单", ShadowToast.getTextOfLatestToast());
		assertFalse(RoboGuice.getInjector(app).getInstance(OrderService.class).confirmTempOrder());

		CommodityInfo chicken = dish("gbjd");
		chicken.setRemark("少盐");
		app.addOrUpdateTempOrderItem(chicken, 2);
		app.addOrUpdateTempOrderItem(dish("qdpj"), 1);
		app.addOrUpdateTempOrderItem(dish("phg"), 1);
		menu.findViewById(R.id.button2).performClick();
		ListView draft = list(R.id.include2);
		assertEquals(3, draft.getAdapter().getCount());
		// 76 is 28x2 for the chicken plus the other two dishes; the rows below show the chicken's
		// part as "28x2份" and "=56元".
		assertEquals("合计金额：76元", text(menu, R.id.totalPrice2));
		// Action 0 on a draft row opens its detail and action 1 on the last row removes that dish;
		// row order is not fixed, so either remaining dish may come first.
		tapRow(draft, 0, 0);
		assertEquals(MenuItemInfoActivity.class.getName(), started(menu));
		tapRow(draft, 2, 1);
		assertEquals(2, list(R.id.include2).getAdapter().getCount());
		String kept = row(list(R.id.include2), 0, R.id.textView1);
		assertTrue(kept.equals("宫保鸡丁") ? "28x2份".equals(row(list(R.id.include2), 0, R.id.textView2))
				&& "=56元".equals(row(list(R.id.include2), 0, R.id.textView3)) : kept.equals("青岛啤酒"));

		// Another terminal closes the table, so sending fails and the draft keeps its two dishes;
		// after reopening, the send succeeds, empties the draft and the server's order carries the
		// remark.
		post("cancelSale", "diningTableId", "101", "cancelSaleReason", "测试");
		// Each send is preceded by a reset so that waitFor waits for that send's own toast.
		ShadowToast.reset();
		send.performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("下单失败", ShadowToast.getTextOfLatestToast());
		assertEquals(2, app.getCurrentTempOrder().getOrderItems().size());

		openSale("101");
		ShadowToast.reset();
		send.performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("下单成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, list(R.id.include2).getAdapter().getCount());
		assertTrue(app.getCurrentTempOrder().getOrderItems().isEmpty());
		assertTrue(HttpClientJSONHelper.fetchJSONArray("http://127.0.0.1:" + port + "/dining/tableOrder?diningTableId=101")
				.toString().contains("\"remark\":\"少盐\""));
	}

	/**
	 * Reads the drawable resource that the row's status icon was built from: red for a dish not
	 * yet served, grn once served.
	 */
	private int icon(ListView order, int position) {
		View icon = order.getAdapter().getView(position, null, order).findViewById(R.id.imageView1);
		return shadowOf(icon.getBackground()).getCreatedFromResId();
	}

	@Test
	public void placedOrderIsServedHurriedReturnedAndCancelled() throws Exception {
		menu = openMenu();
		// Places dishes 1 and 4 as another terminal would; the #-separated ids, numbers and
		// remarks line up by position.
		post("confirmOrder", "diningTableId", "101", "avoidRemark", " ", "commondityId", "1#4",
				"commondityNum", "2.0#1.0", "commondityRemark", "null#null");
		menu.findViewById(R.id.button3).performClick();
		final ListView order = list(R.id.include3);
		// The placed order arrives while background work runs, so the adapter appears only later.
		waitFor(() -> order.getAdapter() != null);
		assertEquals(2, order.getAdapter().getCount());
		assertEquals("合计金额：68元", text(menu, R.id.totalPrice3));
		// Row order of the placed order is not fixed, so the chicken's position is found by name,
		// and found again after serving.
		int dish = row(order, 0, R.id.textView1).equals("宫保鸡丁") ? 0 : 1;
		assertEquals(R.drawable.red, icon(order, dish));

		tapRow(order, dish, 1);
		assertEquals("划菜成功", ShadowToast.getTextOfLatestToast());
		dish = row(list(R.id.include3), 0, R.id.textView1).equals("宫保鸡丁") ? 0 : 1;
		assertEquals(R.drawable.grn, icon(list(R.id.include3), dish));
		list(R.id.include3).performItemClick(null, dish, dish);
		// A served dish offers hurry and return; hurrying it fails, while hurrying the unserved
		// dish succeeds.
		assertEquals(Arrays.asList("催菜", "退菜"),
				Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("催菜失败", ShadowToast.getTextOfLatestToast());
		tapRow(list(R.id.include3), 1 - dish, 0);
		assertEquals("催菜成功", ShadowToast.getTextOfLatestToast());
		tapRow(list(R.id.include3), dish, 1);
		assertEquals("退菜成功", ShadowToast.getTextOfLatestToast());
		assertEquals("合计金额：40元", text(menu, R.id.totalPrice3));

		menu.findViewById(R.id.include3).findViewById(R.id.btnMenu).performClick();
		AlertDialog reasons = ShadowAlertDialog.getLatestAlertDialog();
		// Picks cancel reason 4 and confirms; once the looper runs, the order is cancelled, the
		// list empties and the server reports the table as not open.
		shadowOf(reasons).clickOnItem(4);
		reasons.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("退单成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, list(R.id.include3).getAdapter().getCount());
		assertEquals("餐台未开台", post("cancelSale", "diningTableId", "101"));
	}

	@Test
	public void tabsBackKeysAndTheLoginItemGoBackAlongTheRegistry() throws Exception {
		menu = openMenu();
		// Tab button4 and the back key on the menu lead to the table screen, back on the detail
		// leads to the menu, and back on the table screen leads to login.
		menu.findViewById(R.id.button4).performClick();
		assertEquals(TableActivity.class.getName(), started(menu));
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		MenuItemInfoActivity detail = detail(dish("gbjd"));
		detail.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(MenuActivity.class.getName(), started(detail));
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(TableActivity.class.getName(), started(menu));

		TableActivity tables = Robolectric.buildActivity(TableActivity.class).setup().get();
		tables.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(DiancaibaoActivity.class.getName(), started(tables));
		tables = Robolectric.buildActivity(TableActivity.class).setup().get();
		Menu options = new PopupMenu(tables, tables.findViewById(R.id.btnBack)).getMenu();
		tables.onCreateOptionsMenu(options);
		assertTrue(tables.onOptionsItemSelected(options.findItem(R.id.action_login)));
		assertEquals(DiancaibaoActivity.class.getName(), started(tables));
		assertTrue(tables.isFinishing());

		ActivityController<MenuActivity> left = Robolectric.buildActivity(MenuActivity.class).setup();
		// Destroying an activity removes it from the application's private activities list.
		left.pause().stop().destroy();
		assertFalse(((List<?>) ReflectionHelpers.getField(app, "activities")).contains(left.get()));

		// With no operator and no current table, the menu and detail screens finish at once and
		// start login, while the login screen itself stays open.
		app.setOperator(null);
		app.setCurrentTable(null);
		Activity lost = Robolectric.buildActivity(MenuActivity.class).setup().get();
		assertTrue(lost.isFinishing());
		assertEquals(DiancaibaoActivity.class.getName(), started(lost));
		lost = Robolectric.buildActivity(MenuItemInfoActivity.class).setup().get();
		assertTrue(lost.isFinishing());
		assertEquals(DiancaibaoActivity.class.getName(), started(lost));
		assertFalse(Robolectric.buildActivity(DiancaibaoActivity.class).setup().get().isFinishing());
	}
}
