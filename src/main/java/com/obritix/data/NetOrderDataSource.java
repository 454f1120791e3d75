/*
 * Talks to the ordering server over HTTP. It reads a table's existing order from a JSON array, and
 * it posts form parameters to confirm, return, serve, hurry or cancel, turning each reply into a
 * boolean. All URLs join NetUtil's host-and-port prefix with a fixed path. The item and bill
 * actions take the table id from SessionApplication.instance's current table, so one must be set
 * first, while confirmTempOrder takes the table as an argument.
 */
package com.obritix.data;

import android.util.Log;

import com.google.inject.Singleton;
import com.prinedex.diancaibao.SessionApplication;
import com.obritix.util.HttpClientJSONHelper;
import com.obritix.util.NetUtil;
import com.obritix.util.StringUtil;
import com.obritix.vo.CommodityInfo;
import com.obritix.vo.OrderInfo;
import com.obritix.vo.TableInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class NetOrderDataSource implements OrderDataSource {
	@Override
	public OrderInfo findOrderByTable(TableInfo table) {
		// Stays null when the reply's first element is missing or carries an "error" key, and
		// callers receive that as no order.
		OrderInfo result = null;
		// The id is appended to a query string ending in "diningTableId=", so table id 12 gives
		// ".../dining/tableOrder?diningTableId=12".
		JSONArray jsonData = HttpClientJSONHelper.fetchJSONArray(getTableOrderUrl() + table.getId());
		try{
		if(jsonData.opt(0)!=null &&!((JSONObject)jsonData.opt(0)).has("error")){
		// Created before the groups are parsed, so a JSONException partway through returns the
		// items read so far rather than null.
		result = new OrderInfo();
		// Each array element is a commodity-type group with a "name" and a "comms" list. The group
		// name becomes each item's type name, and each item's "num" becomes its ordered quantity.
		for(int i = 0;i<jsonData.length();i++){
			JSONObject commodityTypeItem = (JSONObject)jsonData.opt(i);
			JSONArray commodityArray = commodityTypeItem.getJSONArray("comms");
			String typeName = commodityTypeItem.getString("name");
			for(int j = 0;j<commodityArray.length();j++){
				JSONObject commodityItem = (JSONObject)commodityArray.opt(j);
				result.addOrderItem( new CommodityInfo(commodityItem.getString("id"), typeName, commodityItem.getString("name"),commodityItem.getDouble("price"),  commodityItem.getString("status")), commodityItem.getDouble("num"));
			}
		}
		}
		}catch(JSONException e){
			Log.e("NetOrderDataSource", "findOrderByTable", e);
		}
		return result;
	}
	
	public String getTableOrderUrl(){
		return NetUtil.getHttpHostPortPrefix()+"/dining/tableOrder?diningTableId=";
	} 
	public String getConfirmTempOrderUrl(){
		return NetUtil.getHttpHostPortPrefix()+"/dining/confirmOrder";
	} 
	/**
	 * Item return and hurry post to the same path and are told apart by the "method" parameter,
	 * "returnComm" or "cpcc".
	 */
	public String getCancelOrderItemUrl(){
		return NetUtil.getHttpHostPortPrefix()+"/dining/diningSaleDetail";
	} 
	public String getEnsureOrderItemUrl(){
		return NetUtil.getHttpHostPortPrefix()+"/dining/getJSONDataByAjax";
	} 
	public String getHurryOrderItemUrl(){
		return NetUtil.getHttpHostPortPrefix()+"/dining/diningSaleDetail";
	} 
	private String getCancelOrderBillUrl(){
		return NetUtil.getHttpHostPortPrefix()+"/dining/cancelSale";
	} 
	private String getTableStatusUrl(){
		return NetUtil.getHttpHostPortPrefix()+"/dining/getJSONDataByAjax?method=getDiningTableStatusById";
	}
	
	@Override
	public boolean confirmTempOrder(TableInfo currentTable,
			OrderInfo currentTempOrder) {
		String diningTableId=currentTable.getId();
		String avoidRemark = currentTempOrder.getRemark();
		StringBuffer commondityId = new StringBuffer();
		StringBuffer commondityNum = new StringBuffer(); 
		StringBuffer commondityRemark = new StringBuffer();
		// Builds three "#"-separated lists in one pass, so the k-th id, quantity and remark belong
		// together. For example, items A (1.0, remark "") and B (2.0, "less salt") give "A#B",
		// "1.0#2.0" and "#less salt".
		for(Map.Entry<CommodityInfo, Double> e : currentTempOrder.getOrderItems().entrySet()){
			commondityId.append(e.getKey().getId()).append("#");
			commondityNum.append(e.getValue()).append("#");
			String remark = e.getKey().getRemark();
			if(!StringUtil.isEmpty(remark) && remark.endsWith(",")){
				// The taste dialog's trailing comma is dropped before sending; for example
				// "no spice," becomes "no spice".
				remark = new StringBuffer(remark).deleteCharAt(remark.length()-1).toString(); 
			}
			commondityRemark.append(remark).append("#");
		}
		// An empty order has nothing to send.
		if(commondityId.length() == 0){
			return false;
		}
		// Drops the trailing "#" from each list.
		commondityId.deleteCharAt(commondityId.length()-1);
		commondityNum.deleteCharAt(commondityNum.length()-1);
		commondityRemark.deleteCharAt(commondityRemark.length()-1);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("diningTableId", diningTableId);
		params.put("avoidRemark", avoidRemark);
		params.put("commondityId", commondityId);
		params.put("commondityNum", commondityNum);
		params.put("commondityRemark", commondityRemark);
		// Only an exact "success" in the reply's "rtnMsg" field counts, and calling equals on the
		// literal also yields false when that lookup returns null.
		String result = HttpClientJSONHelper.getString(HttpClientJSONHelper.sendPost(getConfirmTempOrderUrl(),params), "rtnMsg");
		return "success".equals(result);   
	}

	@Override
	public boolean cancelOrderItem(CommodityInfo commodity, int count,
			String reason) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("method", "returnComm");
		// The table comes from the session rather than from an argument; if getCurrentTable
		// returns null, getId throws a NullPointerException.
		params.put("diningTableId", SessionApplication.instance.getCurrentTable().getId());
		params.put("cancelSaleReason", reason);
		params.put("commId", commodity.getId());
		String result = HttpClientJSONHelper.getString(HttpClientJSONHelper.sendPost(getCancelOrderItemUrl(),params), "rtnMsg");
		return "success".equals(result);
	}

	@Override
	public boolean ensureOrderItem(CommodityInfo commodity) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("method", "editHaveServered");
		params.put("servered", "1");
		params.put("diningTableId", SessionApplication.instance.getCurrentTable().getId());
		params.put("commId", commodity.getId());
		// Unlike the other actions, this reads the reply's "success" field rather than "rtnMsg",
		// and that field must hold the string "success".
		String result = HttpClientJSONHelper.getString(HttpClientJSONHelper.sendPost(getEnsureOrderItemUrl(),params), "success");
		return "success".equals(result);
	}

	@Override
	public boolean hurryOrderItem(CommodityInfo commodity) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("method", "cpcc");
		params.put("diningTableId", SessionApplication.instance.getCurrentTable().getId());
		params.put("commId", commodity.getId());
		String result = HttpClientJSONHelper.getString(HttpClientJSONHelper.sendPost(getHurryOrderItemUrl(),params), "rtnMsg");
		return "success".equals(result);
	}

	@Override
	public boolean cancelOrderBill(String reason) {
		Map<String, Object> params = new HashMap<String, Object>();
		// Posts only the current table's id and the reason, cancelling the whole bill.
		params.put("diningTableId", SessionApplication.instance.getCurrentTable().getId());
		params.put("cancelSaleReason", reason);
		String result = HttpClientJSONHelper.getString(HttpClientJSONHelper.sendPost(getCancelOrderBillUrl(),params), "rtnMsg");
		return "success".equals(result);
	}
	
}
