/*
 * Shows each TableInfo as an icon and a name, and turns a tap on the icon into table actions.
 * getView picks the icon from whether the status text is "0", then attaches listeners through
 * addListeners4Buttons. Tapping a table whose status is "0" opens a dialog that sends a customer
 * count and the chosen SaleType code to openSale; any other status offers order, urge, change and
 * merge actions. setTableService must run before any action that calls the service, and open,
 * change and merge on success, and order directly, store a current table in SessionApplication
 * before starting MenuActivity.
 */
package com.obritix.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.prinedex.diancaibao.MenuActivity;
import com.prinedex.diancaibao.R;
import com.prinedex.diancaibao.SessionApplication;
import com.obritix.service.TableService;
import com.obritix.util.SaleType;
import com.obritix.util.ToastUtil;
import com.obritix.vo.TableInfo;

import java.util.List;

/**
 * <p>
 * 图形桌台列表
 * </p>
 */
public class TableAdapter extends ArrayAdapter<TableInfo> {
	private Context context;
	
	/**
	 * Overwritten by every getView call; addListeners4Buttons reads tableButton, so it has to run
	 * in the same call right after the lookup, or the listeners land on another row's icon.
	 */
	private ImageView tableButton;
	private TextView tableNameView;
	
	/**
	 * The resource id is only handed to ArrayAdapter; getView always inflates table_item itself.
	 */
	public TableAdapter(Context context, int textViewResourceId, List<TableInfo> objects) {
		super(context, textViewResourceId, objects);
		this.context=context;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflation needs the adapter's context to be an Activity; a null convertView gets
		// table_item inflated, otherwise the recycled row is reused.
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.table_item, null);
		}

		tableButton = (ImageView) convertView.findViewById(R.id.imageView1);
		tableNameView = (TextView) convertView.findViewById(R.id.textView1);

		TableInfo tableInfo = getItem(position);
		// Compares the text form of the status with "0": "0" shows table0 and leads to the open
		// dialog on click, anything else shows table1 and leads to the action list.
		if (String.valueOf(tableInfo.getStatus()).equals("0")) {
			tableButton.setImageResource(R.drawable.table0);
		} else {
			tableButton.setImageResource(R.drawable.table1);

		}
		tableNameView.setText(tableInfo.getName());
		
		addListeners4Buttons(position);
		
		return convertView;
	}

	/**
	 * 按钮监听工作（开台、点菜、催菜、换台、并台）
	 */
	private void addListeners4Buttons(final int position) {

		tableButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The parent row turns blue while pressed; any other action, including move, sets
				// it back to transparent.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((View) v.getParent()).setBackgroundColor(Color.BLUE);
				} else {
					((View) v.getParent()).setBackgroundColor(Color.TRANSPARENT);
				}
				// Returning false leaves the event unconsumed, so the click listener below still
				// fires.
				return false;
			}

		});
		tableButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The item is fetched again at click time from the position captured when the row
				// was bound.
				final TableInfo clickedTableInfo = getItem(position);
				if (String.valueOf(clickedTableInfo.getStatus()).equals("0")) {
					// The open dialog is built from table_open; its Spinner01, editText1, button1
					// and button2 are wired below before show.
					final Dialog dialog = new Dialog(context);
					dialog.setTitle("开台");
					dialog.setContentView(R.layout.table_open);
					final Spinner spinner = (Spinner) dialog.findViewById(R.id.Spinner01);
					// These three sale types, in this order, are the only choices; the selected
					// one's code goes to openSale.
					SaleType[] saleTypes = new SaleType[] { SaleType.Cash, SaleType.Card, SaleType.Jifen };
					ArrayAdapter<SaleType> adapter = new ArrayAdapter<SaleType>(context,
							android.R.layout.simple_spinner_item, saleTypes);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinner.setAdapter(adapter);

					View ensure = dialog.findViewById(R.id.button1);
					final EditText editText = (EditText) dialog.findViewById(R.id.editText1);
					ensure.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							String diningTableId = clickedTableInfo.getId();
							// openSale gets the table id, the customer count as the raw field text
							// without parsing, so it can be empty, and the sale type code.
							String customerNumber = editText.getText().toString();
							SaleType selectedItem = (SaleType) spinner.getSelectedItem();
							String result = tableService.openSale(diningTableId, customerNumber, selectedItem.getCode());
							// Only the exact string "success" counts; any other result, null
							// included, closes the dialog with a network error toast.
							if (!"success".equals(result)) {
								dialog.cancel();
								ToastUtil.showToast("出错了，请检查网络");
							} else {
								dialog.cancel();
								SessionApplication.instance.setCurrentTable(clickedTableInfo);
								ToastUtil.showToast("开台成功，请点菜");
								Intent intent = new Intent(context,MenuActivity.class);
								context.startActivity(intent);
							}

						}
					});

					View cancel = dialog.findViewById(R.id.button2);
					cancel.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.cancel();
						}
					});

					dialog.show();
				} else {
					// Array index matches the switch cases below: 0 order, 1 urge, 2 change, 3
					// merge.
					String[] operations = new String[] { "点菜", "催菜", "换台","并台" };
					Dialog operateDialog = new AlertDialog.Builder(getContext())
							.setTitle("操作")
							.setItems(operations, new DialogInterface.OnClickListener() {

								public void onClick(final DialogInterface dialog, int which) {
									switch (which) {
									case 0:
										// Ordering calls no service; it only records the table and
										// opens the menu.
										SessionApplication.instance.setCurrentTable(clickedTableInfo);
										Intent intent = new Intent(context,MenuActivity.class);
										context.startActivity(intent);
										break;
									case 1:
										// On success the table is recorded in the session but no
										// screen is started.
										String result= tableService.zzcc(clickedTableInfo);
										if(!"success".equals(result)){
											dialog.cancel();
											ToastUtil.showToast("出错了，请检查网络");
										}else{
											dialog.cancel();
											SessionApplication.instance.setCurrentTable(clickedTableInfo);
											ToastUtil.showToast("催菜成功!");
										}
										break;
									case 2:
										final Dialog changeTableDialog = new Dialog(context);
										changeTableDialog.setTitle("换到");
										changeTableDialog.setContentView(R.layout.table_change);
										final Spinner placeSpinner = (Spinner) changeTableDialog.findViewById(R.id.Spinner1);
										// The place names from the service fill the first spinner,
										// and the loop preselects the one equal to the clicked
										// table's type; with no match the spinner keeps its
										// default.
										String[] tablePlaces = tableService.getAllTableTypeName();
										ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
												android.R.layout.simple_spinner_item, tablePlaces);
										adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
										placeSpinner.setAdapter(adapter);
										for(int i=0;i<tablePlaces.length;i++){
											if(tablePlaces[i].equals(clickedTableInfo.getType())){
												placeSpinner.setSelection(i);
												break;
											}
										}
										adapter.notifyDataSetChanged();
										
										final Spinner tableSpinner = (Spinner) changeTableDialog.findViewById(R.id.Spinner2);

										// The second spinner is filled for the preselected place
										// before the selection listener is attached, and refilled
										// each time another place is picked.
										refreshChangeTableSpinner(tablePlaces[placeSpinner.getSelectedItemPosition()],tableSpinner);

										placeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

											@Override
											public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
												// Here position is the place index, shadowing the
												// row position captured by addListeners4Buttons.
												refreshChangeTableSpinner(tablePlaces[position],tableSpinner);
											}

											@Override
											public void onNothingSelected(AdapterView<?> parent) {

											}
										});

										View ensure = changeTableDialog.findViewById(R.id.button1);
										ensure.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												
												// The target is whatever the table spinner currently
												// shows; on failure the service's result text itself
												// is toasted, unlike the fixed network message used
												// for open and urge.
												String result= tableService.changeTable(clickedTableInfo, (TableInfo) tableSpinner.getSelectedItem());
												if(!"success".equals(result)){
													changeTableDialog.cancel();
													ToastUtil.showToast(result);
												}else{
													changeTableDialog.cancel();
													// After a change the target table, not the clicked
													// one, becomes the session's current table.
													SessionApplication.instance.setCurrentTable((TableInfo) tableSpinner.getSelectedItem());
													ToastUtil.showToast("换台成功，请点菜");
													Intent intent = new Intent(context,MenuActivity.class);
													context.startActivity(intent);
												}
											}
										});

										View cancel = changeTableDialog.findViewById(R.id.button2);
										cancel.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												changeTableDialog.cancel();
											}
										});

										changeTableDialog.show();
										break;
									// Merging reuses the table_change layout and the same flow as
									// case 2, but lists tables from getUseableTableForMerge and
									// calls mergeTable.
									case 3:
										final Dialog mergeTableDialog = new Dialog(context);
										mergeTableDialog.setTitle("并到");
										mergeTableDialog.setContentView(R.layout.table_change);
										final Spinner mergePlaceSpinner = (Spinner) mergeTableDialog.findViewById(R.id.Spinner1);
										String[] mergeTablePlaces = tableService.getAllTableTypeName();
										ArrayAdapter<String> mergeTableAdapter = new ArrayAdapter<String>(context,
												android.R.layout.simple_spinner_item, mergeTablePlaces);
										mergeTableAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
										mergePlaceSpinner.setAdapter(mergeTableAdapter);
										for(int i=0;i<mergeTablePlaces.length;i++){
											if(mergeTablePlaces[i].equals(clickedTableInfo.getType())){
												mergePlaceSpinner.setSelection(i);
												break;
											}
										}
										mergeTableAdapter.notifyDataSetChanged();
										
										final Spinner mergeTableSpinner = (Spinner) mergeTableDialog.findViewById(R.id.Spinner2);

										refreshMergeTableSpinner(mergeTablePlaces[mergePlaceSpinner.getSelectedItemPosition()],mergeTableSpinner);

										mergePlaceSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

											@Override
											public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
												refreshMergeTableSpinner(mergeTablePlaces[position],mergeTableSpinner);
											}

											@Override
											public void onNothingSelected(AdapterView<?> parent) {

											}
										});

										View mergeEnsure = mergeTableDialog.findViewById(R.id.button1);
										mergeEnsure.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												
												String result= tableService.mergeTable(clickedTableInfo, (TableInfo) mergeTableSpinner.getSelectedItem());
												if(!"success".equals(result)){
													mergeTableDialog.cancel();
													ToastUtil.showToast(result);
												}else{
													mergeTableDialog.cancel();
													// As with a change, the merge target becomes the
													// current table.
													SessionApplication.instance.setCurrentTable((TableInfo) mergeTableSpinner.getSelectedItem());
													ToastUtil.showToast("并台成功，请点菜");
													Intent intent = new Intent(context,MenuActivity.class);
													context.startActivity(intent);
												}
											}
										});

										View mergeCancel = mergeTableDialog.findViewById(R.id.button2);
										mergeCancel.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												mergeTableDialog.cancel();
											}
										});

										mergeTableDialog.show();
										break;
									default:
										break;
									}
								}
								// Declared on the anonymous dialog listener so they can read
								// clickedTableInfo; each call builds a fresh adapter from the
								// service's list, replacing the previous one and its selection.
								public void refreshChangeTableSpinner(String placeName, final Spinner tableSpinner) {
									List<TableInfo>  tableList=tableService.getUseableTableForChange(placeName,clickedTableInfo);
									ArrayAdapter<TableInfo> tableAdapter= new ArrayAdapter<TableInfo>(
											context,
											android.R.layout.simple_spinner_item,
											tableList.toArray(new TableInfo[tableList
													.size()]));
									tableAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
									tableSpinner.setAdapter(tableAdapter);
								}
								
								public void refreshMergeTableSpinner(String placeName, final Spinner tableSpinner) {
									List<TableInfo>  tableList=tableService.getUseableTableForMerge(placeName,clickedTableInfo);
									ArrayAdapter<TableInfo> tableAdapter= new ArrayAdapter<TableInfo>(
											context,
											android.R.layout.simple_spinner_item,
											tableList.toArray(new TableInfo[tableList
													.size()]));
									tableAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
									tableSpinner.setAdapter(tableAdapter);
								}

							}).create();
					operateDialog.show();
				}
			}
		});
	}

	/**
	 * Null until setTableService runs; getView never touches it, but every dialog action except
	 * ordering calls it, so those actions need it set first.
	 */
	private TableService tableService;
	
	public void setTableService(TableService tableService){
		this.tableService=tableService;
	}
}
