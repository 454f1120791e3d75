/*
 * Downloads commodity types, commodities and dining tables as JSON arrays from server addresses
 * built on NetUtil's host and port prefix, then hands each array to a DBWriteHelper that writes it
 * into the local database. Each download method fetches and then writes in a single step, and the
 * URL getters only build the addresses.
 */
package com.obritix.service;

import com.google.inject.Singleton;
import com.prinedex.diancaibao.SessionApplication;
import com.obritix.util.DBWriteHelper;
import com.obritix.util.HttpClientJSONHelper;
import com.obritix.util.NetUtil;

import org.json.JSONArray;

@Singleton
public class DownLoadService {

	/**
	 * One helper serves the whole singleton, opened on "diancaibao.db" at schema version 1 with
	 * the application-wide SessionApplication context, so that instance must already exist when
	 * this class is created.
	 */
	private DBWriteHelper dbHelper = new DBWriteHelper(
			SessionApplication.instance, "diancaibao.db", null,
			1);

	public void downloadCommodityType() {
		JSONArray jsonArray = HttpClientJSONHelper
				.fetchJSONArray(getCommodityTypeUrl());
		dbHelper.fillCommodityType(jsonArray);

	}

	public void downloadCommodity() {
		JSONArray jsonArray = HttpClientJSONHelper
				.fetchJSONArray(getCommodityUrl());
		dbHelper.fillCommodity(jsonArray);
	}

	public void downloadRoom$Table() {
		JSONArray jsonArray = HttpClientJSONHelper
				.fetchJSONArray(getRoom$TableUrl());
		dbHelper.fillRoom$Table(jsonArray);
	}
	
	
	/**
	 * Fetches the same table address as downloadRoom$Table but calls the helper's update path
	 * instead of its fill path.
	 */
	public void updateRoom$Table(){
		JSONArray jsonArray = HttpClientJSONHelper
				.fetchJSONArray(getRoom$TableUrl());
		dbHelper.updateRoom$Table(jsonArray);
	}

	public String getCommodityTypeUrl() {
		return NetUtil.getHttpHostPortPrefix()
				+ "/dining/getJSONDataByAjax?method=getAllCommodityType";
	}

	public String getCommodityUrl() {
		return NetUtil.getHttpHostPortPrefix()
				+ "/dining/getJSONDataByAjax?method=getAllCommodity";
	}

	public String getRoom$TableUrl() {
		return NetUtil.getHttpHostPortPrefix()
				+ "/dining/getJSONDataByAjax?method=getAllDiningTable";
	}
}
