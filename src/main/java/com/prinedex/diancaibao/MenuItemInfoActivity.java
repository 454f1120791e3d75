/*
 * Shows the dish received in the "commodityInfo" extra, lets the user set its count and taste
 * remark, and on submit writes the count into the session's temporary order. The count field
 * starts at the dish's current count in that order, or at 1 when the count is zero. The taste
 * dialog edits the remark field as a comma-separated list. Submit copies that text onto the
 * CommodityInfo, updates the count and then starts MenuActivity.
 */
package com.prinedex.diancaibao;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.obritix.util.StringUtil;
import com.obritix.util.ToastUtil;
import com.obritix.vo.CommodityInfo;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

public class MenuItemInfoActivity extends BaseActivity {
	private EditText editText1;
	private EditText editText2;
	private EditText editText3;
	private EditText editText4;
	private EditText editText5;
	private Button btnSubmit;
	private Button btnBack;
	private Button btnDialog;
	private RadioButton radioButton0;
	/**
	 * The object taken from the intent. Submit sets its remark and then passes this same reference
	 * to updateOrderItemCount.
	 */
	private CommodityInfo commodityInfo;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setTitle("云帆科技");
		setContentView(R.layout.menu_info);
		Intent intent = getIntent();
		// The intent must carry extras under this key; MenuActivity puts them there from both its
		// catalogue and temporary-order panels.
		commodityInfo = (CommodityInfo) intent.getExtras().get("commodityInfo");
		editText1 = (EditText) findViewById(R.id.editText1);
		editText1.setText(commodityInfo.getName());
		editText2 = (EditText) findViewById(R.id.editText2);
		editText2.setText(commodityInfo.getUnit());
		editText3 = (EditText) findViewById(R.id.editText3);
		editText3.setText(new DecimalFormat("0.##").format(commodityInfo
				.getPrice()));
		editText4 = (EditText) findViewById(R.id.editText4);
		double currentTempCount = SessionApplication.instance
				.getCurrentTempOrder().getOrderItemCount(commodityInfo);
		// A count of 0.0 shows "1", 2.5 shows "2.5" and 3.0 shows "3".
		editText4.setText(""
				+ ((0.0 == currentTempCount) ? 1 : new DecimalFormat("0.##")
						.format(currentTempCount)));
		editText5 = (EditText) findViewById(R.id.editText5);
		if (!StringUtil.isEmpty(commodityInfo.getRemark())) {
			editText5.setText(commodityInfo.getRemark());
		}
		radioButton0 = (RadioButton) findViewById(R.id.radio0);

		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnDialog = (Button) findViewById(R.id.btnDialog);

		addListeners();
	}

	private void addListeners() {
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		btnSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty field leaves the dish's existing remark as it was, so clearing the text
				// does not clear the remark.
				if (!StringUtil.isEmpty(editText5.getText().toString())) {
					commodityInfo.setRemark(editText5.getText().toString());
				}
				String commodityCount = editText4.getText().toString();
				// An empty count skips the update. Text such as "abc" makes the Double constructor
				// throw, so the user sees the toast and stays on this screen, while "2.5" stores
				// 2.5.
				if (!StringUtil.isEmpty(commodityCount)) {
					try {
						SessionApplication.instance.getCurrentTempOrder()
								.updateOrderItemCount(commodityInfo,
										new Double(commodityCount));
					} catch (NumberFormatException e) {
						ToastUtil.showToast("数量格式不正确");
						return;
					}
				}
				Intent intent = new Intent(MenuItemInfoActivity.this,
						MenuActivity.class);
				startActivity(intent);
			}
		});

		btnDialog.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// tasteStyle and defaultValue are index-aligned; defaultValue records which
				// entries start checked.
				final String[] tasteStyle = { "无辣", "微辣", "轻淡", "咸口", "无蒜",
						"无姜", "无葱" };
				final boolean[] defaultValue = new boolean[] { false, false,
						false, false, false, false, false };
				List<String> tasteStyleList = Arrays.asList(tasteStyle);
				String remark = editText5.getText().toString();
				if (!StringUtil.isEmpty(remark)) {
					// For example, the remark "微辣,无葱," splits into "微辣" and "无葱", which checks
					// indexes 1 and 6. Pieces that are not in the list are ignored.
					for (String e : remark.split(",")) {
						if (!StringUtil.isEmpty(e.trim())) {
							int index = tasteStyleList.indexOf(e.trim());
							if (index >= 0) {
								defaultValue[index] = true;
							}
						}
					}
				}
				AlertDialog dialog = new AlertDialog.Builder(
						MenuItemInfoActivity.this)
						.setTitle("请选择口味")
						.setMultiChoiceItems(tasteStyle, defaultValue,
								new DialogInterface.OnMultiChoiceClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int whichButton, boolean isChecked) {
										// Each toggle rewrites the remark field at once. Both
										// dialog buttons have null listeners, so pressing cancel
										// keeps the edits already made.
										editText5
												.setText(buildRemark(
														tasteStyle[whichButton],
														isChecked));
									}

									// Checking appends "name," only if the name is not already in
									// the text. Unchecking first removes the first "name," and
									// then the first bare "name". For example, unchecking "无辣" in
									// "无辣,微辣," leaves "微辣,".
									private String buildRemark(String string,
											boolean isChecked) {
										StringBuffer remark = new StringBuffer(
												editText5.getText().toString());
										if (isChecked) {
											if (remark.indexOf(string) < 0) {
												// 将之前去掉的放回去,肯定在末尾
												remark.append(string)
														.append(",");
											}
										} else {
											if (remark.indexOf(string + ",") >= 0) {
												remark.delete(
														remark.indexOf(string),
														remark.indexOf(string)
																+ string
																		.length()
																+ 1);
											}
											if (remark.indexOf(string) >= 0) {
												remark.delete(
														remark.indexOf(string),
														remark.indexOf(string)
																+ string
																		.length());
											}
										}
										return remark.toString();
									}
								}).setPositiveButton("确定", null)
						.setNegativeButton("取消", null).show();
			}
		});
	}
}
