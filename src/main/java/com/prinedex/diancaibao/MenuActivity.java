/*
 * Runs a three-panel ordering screen for the current table: a dish catalogue, the temporary order
 * that has not been sent yet, and the order already placed for the table. doOnCreate builds each
 * panel once and wires its buttons, then shows panel one. Each tab click calls a show method,
 * which toggles the three included layouts and the tab indicator images, rebuilds that panel's
 * adapter and binds its item clicks. Panel two reads and edits the session's temporary order.
 * Panel three reloads the table's order from OrderService after every successful action.
 */
package com.prinedex.diancaibao;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.obritix.adapter.MenuAdapter;
import com.obritix.adapter.MenuListAdapter2;
import com.obritix.service.CommodityService;
import com.obritix.service.CommodityTypeService;
import com.obritix.service.OrderService;
import com.obritix.util.AlertDialogHelper;
import com.obritix.util.HttpClientJSONHelper;
import com.obritix.util.PinYinUtil;
import com.obritix.util.StringUtil;
import com.obritix.util.TabAnimationHelper;
import com.obritix.util.ToastUtil;
import com.obritix.vo.CommodityInfo;
import com.obritix.vo.OrderInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

public class MenuActivity extends BaseActivity {
	private ListView menuList_1;
	private ListView menuList_2;
	private ListView menuList_3;
	@InjectView(R.id.button1)
	TextView textView1;
	@InjectView(R.id.button2)
	TextView textView2;
	@InjectView(R.id.button3)
	TextView textView3;
	@InjectView(R.id.button4)
	TextView textView4;
	@InjectView(R.id.image1)
	ImageView imageView1;
	@InjectView(R.id.image2)
	ImageView imageView2;
	@InjectView(R.id.image3)
	ImageView imageView3;
	@InjectView(R.id.image4)
	ImageView imageView4;
	/**
	 * Index i of buttons pairs with index i of imageViews; TabAnimationHelper receives both arrays
	 * together.
	 */
	private TextView[] buttons;
	private ImageView[] imageViews;
	private RelativeLayout menu_item1;
	private RelativeLayout menu_item2;
	private RelativeLayout menu_item3;
	TabAnimationHelper animationHelper;
	@Inject
	CommodityService commodityService;
	@Inject
	CommodityTypeService commodityTypeService;
	@Inject
	OrderService orderService;
	/**
	 * Replaced on every refreshMenuList_2 call. Item click handlers read this field at click time,
	 * so a position always resolves against the list currently shown.
	 */
	private MenuListAdapter2 menuList_2viewAdapter;
	private MenuListAdapter2 menuList_3ViewAdapter;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.menu);
		setTitle("云帆科技");
		// Filled after setContentView so the arrays hold the tab views bound from this layout.
		buttons = new TextView[] { textView1, textView2, textView3, textView4 };
		imageViews = new ImageView[] { imageView1, imageView2, imageView3,
				imageView4 };
		animationHelper = new TabAnimationHelper(buttons, imageViews);

		menu_item1 = (RelativeLayout) findViewById(R.id.include1);
		menu_item2 = (RelativeLayout) findViewById(R.id.include2);
		menu_item3 = (RelativeLayout) findViewById(R.id.include3);
		// The build methods must run before showMenuList_1, which uses menuList_1 and all three
		// panel layouts. buildMenu_item2 and buildMenu_item3 also need a current table in
		// SessionApplication.
		buildMenu_item1();
		buildMenu_item2();
		buildMenu_item3();
		addListeners4tabButtons();
		showMenuList_1();
		// Keeps the keyboard closed when the screen opens, even though panel one contains the
		// search field.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * Does nothing when no view has focus, because the window token is taken from the focused
	 * view.
	 */
	private void hideSoftKeyboard() {
		if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void addListeners4tabButtons() {
		textView1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				animationHelper.startSlip(v);
				showMenuList_1();
			}
		});
		// Tabs two and three hide the keyboard because the search field in panel one may still
		// hold focus when the panel is hidden.
		textView2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				animationHelper.startSlip(v);
				hideSoftKeyboard();
				showMenuList_2();
			}
		});
		// Uses NetClickListener, so panel three is loaded only after the connection check has
		// passed.
		textView3.setOnClickListener(new NetClickListener() {
			@Override
			public void doOnClick(View v) {
				animationHelper.startSlip(v);
				hideSoftKeyboard();
				showMenuList_3();
			}
		});
		textView4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				animationHelper.startSlip(v);
				goBack();
			}
		});
	}

	private void buildMenu_item1() {
		menuList_1 = (ListView) menu_item1.findViewById(R.id.listView1);
		menuList_1.setFastScrollEnabled(true);
		Button btnMenu = (Button) menu_item1.findViewById(R.id.btnMenu);
		btnMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The type names are fetched on every click, and which indexes this same array, so
				// the selection always matches the names shown.
				final String[] commodityTypeNames = commodityTypeService
						.getAllCommodityTypeName();
				Dialog dialog = new AlertDialog.Builder(MenuActivity.this)
						.setTitle("请选择菜品类别")
						.setItems(commodityTypeNames,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										List<CommodityInfo> listViewData = commodityService
												.getCommodityByType4ListView(commodityTypeNames[which]);
										showMenuList_1WithData(listViewData);
									}
								}).create();
				dialog.show();
			}
		});
		final EditText edtSearch = (EditText) menu_item1
				.findViewById(R.id.edtSearch);
		edtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only the first character is checked: "gb" runs a search, while input starting
				// with a Chinese character shows the hint and leaves the current list unchanged.
				String searchString = edtSearch.getText().toString();
				// Empty text shows the full list again. Text that starts with a Chinese character
				// gives a hint instead of a search; searching expects pinyin initials.
				if (StringUtil.isEmpty(searchString)) {
					showMenuList_1();
				} else if (PinYinUtil.isChinese(s.charAt(0))) {
					ToastUtil.showToast("输入汉字拼音首字母即可");
					return;
				} else {
					showMenuList_1(searchString);
				}
			}
		});

	}

	private void showMenuList_1() {
		List<CommodityInfo> listViewData = commodityService
				.getAllCommodity4ListView();
		showMenuList_1WithData(listViewData);
	}

	private void showMenuList_1(String searchString) {
		List<CommodityInfo> listViewData = commodityService
				.getAllCommodityBySearch(searchString);
		showMenuList_1WithData(listViewData);
	}

	/**
	 * Also makes panel one visible, so a category pick or a search always lands on the catalogue.
	 * Each call creates a new adapter and a new click listener bound to it, so positions map to
	 * the rows on screen.
	 */
	private void showMenuList_1WithData(List<CommodityInfo> listViewData) {
		menu_item1.setVisibility(View.VISIBLE);
		menu_item2.setVisibility(View.GONE);
		menu_item3.setVisibility(View.GONE);
		imageView1.setVisibility(View.VISIBLE);
		imageView2.setVisibility(View.INVISIBLE);
		imageView3.setVisibility(View.INVISIBLE);
		imageView4.setVisibility(View.INVISIBLE);
		final MenuAdapter listViewAdapter = new MenuAdapter(this,
				R.layout.menu_list1_item, listViewData);
		menuList_1.setAdapter(listViewAdapter);
		menuList_1.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CommodityInfo commodity = listViewAdapter.getItem(position);
				Intent intent = new Intent(MenuActivity.this,
						MenuItemInfoActivity.class);
				// The extra key must match the key MenuItemInfoActivity reads.
				intent.putExtra("commodityInfo", commodity);
				startActivity(intent);
			}
		});
		listViewAdapter.notifyDataSetChanged();
	}

	private void buildMenu_item2() {
		menuList_2 = (ListView) menu_item2.findViewById(R.id.listView1);
		TextView tableTitle = (TextView) menu_item2.findViewById(R.id.textView1);
		// The table name is read once, when the panel is built; later changes to the current table
		// are not shown here.
		tableTitle.setText(SessionApplication.instance.getCurrentTable()
				.getName());
		Button btnMenu = (Button) menu_item2.findViewById(R.id.btnMenu);
		// doOnClick runs only after NetClickListener's connection check has passed.
		btnMenu.setOnClickListener(new NetClickListener() {
			@Override
			public void doOnClick(View v) {
				OrderInfo tempOrder = SessionApplication.instance
						.getCurrentTempOrder();
				// An empty temporary order is rejected before any call to OrderService.
				if (tempOrder.getOrderItems().size() <= 0) {
					ToastUtil.showToast("您没点菜，无法下单");
					return;
				}
				boolean confirmed = orderService.confirmTempOrder();
				// On success the session order is cleared before the refresh, so the panel then
				// shows no rows and a zero total. On failure it returns without refreshing, so the
				// items stay in place for another attempt.
				if (confirmed) {
					SessionApplication.instance.clearCurrentTempOrder();
					ToastUtil.showToast("下单成功");
				} else {
					ToastUtil.showToast("下单失败");
					return;
				}
				refreshMenuList_2();
			}
		});

	}

	private void showMenuList_2() {
		menu_item1.setVisibility(View.GONE);
		menu_item2.setVisibility(View.VISIBLE);
		menu_item3.setVisibility(View.GONE);
		imageView1.setVisibility(View.INVISIBLE);
		imageView2.setVisibility(View.VISIBLE);
		imageView3.setVisibility(View.INVISIBLE);
		imageView4.setVisibility(View.INVISIBLE);
		// The refresh runs before the listener is bound, so menuList_2viewAdapter already exists
		// when a row is clicked.
		refreshMenuList_2();
		menuList_2.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent,
					final View view, int position, long id) {
				// The cast holds because refreshMenuList_2 fills the adapter with entries from the
				// order's item map.
				final Map.Entry<CommodityInfo, Double> item = (Map.Entry<CommodityInfo, Double>) menuList_2viewAdapter
						.getItem(position);
				final CommodityInfo commodity = item.getKey();
				final String[] actions = new String[] { "修改", "删除" };
				Dialog dialog = new AlertDialog.Builder(MenuActivity.this)
						.setTitle("请选择")
						.setItems(actions,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
										// Actions are matched by their label text. The edit action
										// opens the detail screen, which writes the new count into
										// the temporary order. The delete action removes the dish
										// and redraws the panel at once.
										if (actions[which].equals("修改")) {
											Intent intent = new Intent(
													MenuActivity.this,
													MenuItemInfoActivity.class);
											intent.putExtra("commodityInfo",
													commodity);
											startActivity(intent);
										} else if (actions[which]
												.equals("删除")) {
											SessionApplication.instance
													.getCurrentTempOrder()
													.removeOrderItem(commodity);
											refreshMenuList_2();
										}
									}
								}).create();
				dialog.show();
			}
		});
	}

	public void refreshMenuList_2() {
		OrderInfo currentTempOrder = SessionApplication.instance
				.getCurrentTempOrder();
		TextView totalPrice = (TextView) menu_item2
				.findViewById(R.id.totalPrice2);
		// DecimalFormat "0.##" drops trailing zeros and keeps at most two decimals: 40.0 shows as
		// "40", 12.5 as "12.5" and 3.456 as "3.46".
		totalPrice.setText("合计金额：" + new DecimalFormat("0.##")
				.format(currentTempOrder.getTotalPrice()) + "元");
		// The map's entries are copied into a list for the adapter, so the row order follows the
		// iteration order of the order's item map.
		menuList_2viewAdapter = new MenuListAdapter2(this,
				R.layout.menu_list2_item, new ArrayList<Map.Entry<CommodityInfo, Double>>(
						currentTempOrder.getOrderItems().entrySet()));
		menuList_2.setAdapter(menuList_2viewAdapter);
		menuList_2viewAdapter.notifyDataSetChanged();
	}

	String[] cancelOrderReasons = new String[] { "口味差", "服务差", "卫生差", "上菜慢",
			"点错了", "吃不完", "其它原因" };

	/**
	 * Looked up by name from the reason dialog built in buildMenu_item3, so renaming it or
	 * changing its parameter breaks that dialog. It checks the connection itself because it is not
	 * called through NetClickListener, and it reuses that class's message.
	 */
	public void cancelOrderBill(String reason) {
		if (!HttpClientJSONHelper.detectConnection()) {
			ToastUtil.showToast(NetClickListener.NET_CANNOT_ACCESS);
			return;
		}
		boolean result = orderService.cancelOrderBill(reason);
		if (result) {
			ToastUtil.showToast("退单成功");
			// Panel three is reloaded only after a successful cancel.
			refreshMenuList_3();
		} else {
			ToastUtil.showToast("退单失败");
		}
	}

	private void buildMenu_item3() {
		menuList_3 = (ListView) menu_item3.findViewById(R.id.listView1);
		TextView tableTitle = (TextView) menu_item3.findViewById(R.id.textView1);
		tableTitle.setText(SessionApplication.instance.getCurrentTable()
				.getName());
		Button btnMenu = (Button) menu_item3.findViewById(R.id.btnMenu);
		btnMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// the chosen reason is passed back to cancelOrderBill by name
				Dialog dialog = AlertDialogHelper.singleChoiceConfirmDialog(
						MenuActivity.this, "请选择退单原因", cancelOrderReasons,
						"cancelOrderBill");
				dialog.show();
			}
		});
	}

	private void showMenuList_3() {
		menu_item1.setVisibility(View.GONE);
		menu_item2.setVisibility(View.GONE);
		menu_item3.setVisibility(View.VISIBLE);
		imageView1.setVisibility(View.INVISIBLE);
		imageView2.setVisibility(View.INVISIBLE);
		imageView3.setVisibility(View.VISIBLE);
		imageView4.setVisibility(View.INVISIBLE);
		refreshMenuList_3();
		menuList_3.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent,
					final View view, int position, long id) {
				final Map.Entry<CommodityInfo, Double> item = (Map.Entry<CommodityInfo, Double>) menuList_3ViewAdapter
						.getItem(position);
				final CommodityInfo commodity = item.getKey();
				final String[] actions;
				// A status of "0" adds the middle action, which is offered only in that state.
				if (commodity.getUpStatus().equals("0")) {
					actions = new String[] { "催菜", "划菜", "退菜" };// 未上菜
				} else {
					actions = new String[] { "催菜", "退菜" };// 已上菜
				}
				Dialog dialog = new AlertDialog.Builder(MenuActivity.this)
						.setTitle("操作")
						.setItems(actions,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
										if (actions[which].equals("退菜")) {
											// Each cancel removes a quantity of 1 and sends a
											// fixed note. Every successful action reloads the
											// panel from OrderService, so the shown status and
											// total come from the service.
											boolean result = orderService
													.cancelOrderItem(commodity,
															1, "服务员已确认");
											if (result) {
												ToastUtil.showToast("退菜成功");
												refreshMenuList_3();
											} else {
												ToastUtil.showToast("退菜失败");
											}
										} else if (actions[which].equals("催菜")) {
											boolean result = orderService
													.hurryOrderItem(commodity);
											if (result) {
												ToastUtil.showToast("催菜成功");
												refreshMenuList_3();
											} else {
												ToastUtil.showToast("催菜失败");
											}
										} else if (actions[which].equals("划菜")) {
											boolean result = orderService
													.ensureOrderItem(commodity);
											if (result) {
												ToastUtil.showToast("划菜成功");
												refreshMenuList_3();
											} else {
												ToastUtil.showToast("划菜失败");
											}
										}
									}
								}).create();
				dialog.show();
			}
		});
	}

	public void refreshMenuList_3() {
		OrderInfo order = orderService.getOrder4Table(SessionApplication.instance.getCurrentTable());
		// When the table has no order, an empty OrderInfo stands in, so the total and the list are
		// still built from an object.
		if (order == null) {
			order = new OrderInfo();
		}
		TextView totalPrice = (TextView) menu_item3
				.findViewById(R.id.totalPrice3);
		totalPrice.setText("合计金额：" + new DecimalFormat("0.##")
				.format(order.getTotalPrice()) + "元");
		menuList_3ViewAdapter = new MenuListAdapter2(this,
				R.layout.menu_list3_item, new ArrayList<Map.Entry<CommodityInfo, Double>>(order
						.getOrderItems().entrySet()));
		menuList_3.setAdapter(menuList_3ViewAdapter);
		menuList_3ViewAdapter.notifyDataSetChanged();
	}
}
