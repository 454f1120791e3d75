/*
 * Answers dining-table queries from the injected TableDataSource. It also sends table actions
 * (merge, change, zzcc, open sale) as POST requests to the server and returns the server's
 * "rtnMsg" text. When an open sale succeeds, the table's status is set to "1" in the local data
 * source, and also in the session's current table when that table matches. No @Singleton
 * annotation is present, so each injection may get its own instance.
 */
package com.obritix.service;

import android.util.Log;

import com.google.inject.Inject;
import com.prinedex.diancaibao.SessionApplication;
import com.obritix.data.TableDataSource;
import com.obritix.util.HttpClientJSONHelper;
import com.obritix.util.NetUtil;
import com.obritix.vo.TableInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TableService {

	@Inject
	TableDataSource dataSource;


	/**
	 * 按类型查询桌台
	 * 
	 * @param typeName 桌台类型
	 */
	public List<TableInfo> getTableByType(String typeName) {
		return dataSource.getTableByType(typeName);
	}

	/**
	 * 查询允许换台的桌台
	 * 
	 * @param typeName 桌台类型
	 * @param clickedTableInfo 当前选中的桌台
	 */
	public List<TableInfo> getUseableTableForChange(String typeName,
			TableInfo clickedTableInfo) {
		return dataSource.getUseableTableForChange(typeName, clickedTableInfo);
	}

	/**
	 * 查询允许合台的桌台
	 * 
	 * @param typeName 桌台类型
	 * @param clickedTableInfo 当前选中的桌台
	 */
	public List<TableInfo> getUseableTableForMerge(String typeName,
			TableInfo clickedTableInfo) {
		return dataSource.getUseableTableForMerge(typeName, clickedTableInfo);
	}
	
	
	/**
	 * 按搜索字眼查询桌台
	 */
	public List<TableInfo> getTableBySearch(String typeName){
		return dataSource.getTableBySearch(typeName);
	}
	

	/**
	 * 查询全部桌台
	 */
	public List<TableInfo> getAllTables() {
		return dataSource.getAllTables();
	}
	
	
	/**
	 * 获得所有桌台类型
	 */
	public String[] getAllTableTypeName(){
		return dataSource.getAllTableTypeName();
	}

	/**
	 * 合台调用。返回服务端消息。
	 * 
	 * @param src 原桌台
	 * @param target 目标桌台
	 */
	public String mergeTable(TableInfo src, TableInfo target) {
		// Stays null if building the request, sending it or reading "rtnMsg" throws, because the
		// exception is only logged, so callers must treat null as failure.
		String result = null;
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("oldTableId", src.getId());
			params.put("newTableId", target.getId());
			// The server picks the action from the "method" parameter, and changeTable posts to
			// the same path with "changeTable".
			params.put("method", "mergeTable");
			JSONObject jo = HttpClientJSONHelper.sendPost(
					NetUtil.getHttpHostPortPrefix() + "/dining/diningTable",
					params);
			result = jo.getString("rtnMsg");
		} catch (Exception e) {
			Log.e("TableService", "mergeTable", e);
		}
		return result;
	}

	/**
	 * 换台
	 * 
	 * @param src 原桌台
	 * @param target 目标桌台
	 */
	public String changeTable(TableInfo src, TableInfo target) {
		String result = null;
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("oldTableId", src.getId());
			params.put("newTableId", target.getId());
			params.put("method", "changeTable");
			JSONObject jo = HttpClientJSONHelper.sendPost(
					NetUtil.getHttpHostPortPrefix() + "/dining/diningTable",
					params);
			result = jo.getString("rtnMsg");
		} catch (Exception e) {
			Log.e("TableService", "changeTable", e);
		}
		return result;
	}

	/**
	 * 暂结餐单
	 * 
	 * @param table 桌台
	 */
	public String zzcc(TableInfo table) {
		String result = null;
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("diningTableId", table.getId());
			// Posts to the sale-detail path, not the table path that merge and change use.
			params.put("method", "zzcc");
			JSONObject jo = HttpClientJSONHelper.sendPost(
					NetUtil.getHttpHostPortPrefix() + "/dining/diningSaleDetail", params);
			result = jo.getString("rtnMsg");
		} catch (Exception e) {
			Log.e("TableService", "zzcc", e);
		}
		return result;
	}

	/**
	 * 开台
	 * 
	 * @param diningTableId 桌台id
	 * @param customerNumber 客人数
	 * @param saleType 销售类型
	 */
	public String openSale(String diningTableId, String customerNumber, String saleType) {
		String result = null;
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("diningTableId", diningTableId);
			params.put("customerNumber", customerNumber);
			params.put("saleType", saleType);
			// Reads the operator that UserService.validateUser stores at login, so a successful
			// login must come first for this request to be built.
			params.put("staffInfoSelect",SessionApplication.instance.getOperator().getId());
			JSONObject jo = HttpClientJSONHelper.sendPost(
					NetUtil.getHttpHostPortPrefix() + "/dining/openSale", params);
			result = jo.getString("rtnMsg");
			// Only the exact reply "success" updates the local status, and any other message is
			// returned as is with the table left unchanged.
			if("success".equals(result)){
				updateTableStatus(diningTableId, "1");
			}
			
			
		} catch (Exception e) {
			Log.e("TableService", "openSale", e);
		}
		return result;
	}
	
	/**
	 * 更新桌台状态
	 * @param diningTableId 桌台id
	 * @param status 新状态
	 */
	public void updateTableStatus(String diningTableId,String status){
		//更新全局变量
		if(SessionApplication.instance.getCurrentTable() != null && SessionApplication.instance.getCurrentTable().getId().equalsIgnoreCase(diningTableId)){
			// Keeps the shared session table in step with the database, matching ids without
			// regard to case. A status that is not numeric throws NumberFormatException here,
			// before the data source is touched.
			SessionApplication.instance.getCurrentTable().setStatus(new Integer(status));
		}
		// Written whether or not the session table matched.
		dataSource.updateTableStatus(diningTableId, status);
	}

}
