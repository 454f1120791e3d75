package com.prinedex.diancaibao;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.google.inject.Inject;
import com.obritix.adapter.TableAdapter;
import com.obritix.service.TableService;
import com.obritix.util.PinYinUtil;
import com.obritix.util.StringUtil;
import com.obritix.util.ToastUtil;
import com.obritix.vo.TableInfo;

import java.util.List;

/**
 * Shows a grid of tables and lets the user narrow it three ways: by room type chosen from a
 * dialog, by search text, or back to all tables. Every view change builds a new TableAdapter over
 * a list from TableService, hands it the same service and swaps it into the grid. The empty-search
 * case and startup both show all tables.
 */
public class TableActivity extends BaseActivity {

	private GridView tableGridView;
	private EditText edtSearch;
	private Button btnBack;
	private Button btnMenu;
	@Inject
	TableService tableService;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setTitle("示例软件");
		setContentView(R.layout.table);
		tableGridView = (GridView) findViewById(R.id.gridView1);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnMenu = (Button) findViewById(R.id.btnMenu);
		edtSearch = (EditText) findViewById(R.id.edtSearch);
		// The grid is filled before listeners are attached, so the first display does not depend
		// on a text change.
		showAllTables();
		addListeners();
	}

	private void addListeners() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		btnMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Room names are fetched again on every click, and the chosen index is looked up
				// in this same array, so index and name always match.
				final String roomNames[] = tableService
						.getAllTableTypeName();
				Dialog dialog = new AlertDialog.Builder(TableActivity.this)
						.setTitle("请选择用餐环境")
						.setItems(roomNames,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										showTablesByType(roomNames[which]);
									}
								}).create();
				dialog.show();
			}
		});
		edtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Text is re-read after each change; clearing the field restores the full list.
				String searchString = edtSearch.getText().toString();
				if (StringUtil.isEmpty(searchString)) {
					showAllTables();
				} else if (!PinYinUtil.isChinese(s.charAt(0))) {
					showTablesBySearch(searchString);
				} else {
					ToastUtil.showToast("输入汉字拼音首字母即可");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
	}

	/**
	 * Replaces the adapter instead of updating the old one, so each search result starts from a
	 * fresh list.
	 */
	private void showTablesBySearch(String searchString) {
		List<TableInfo> tables = tableService
				.getTableBySearch(searchString);
		TableAdapter adapter = new TableAdapter(TableActivity.this,
				R.layout.table_item, tables);
		adapter.setTableService(tableService);
		tableGridView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private void showTablesByType(String tableType) {
		List<TableInfo> tables = tableService
				.getTableByType(tableType);
		TableAdapter adapter = new TableAdapter(TableActivity.this,
				R.layout.table_item, tables);
		adapter.setTableService(tableService);
		tableGridView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private void showAllTables() {
		List<TableInfo> tables = tableService.getAllTables();
		TableAdapter adapter = new TableAdapter(TableActivity.this,
				R.layout.table_item, tables);
		adapter.setTableService(tableService);
		tableGridView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
}
