/*
 * Reads every commodity type from the injected CommodityDataSource and reshapes the list into
 * either one string map per type or a plain array of type names, keeping the data source's order
 * in both.
 */
package com.obritix.service;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obritix.data.CommodityDataSource;
import com.obritix.vo.CommodityTypeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 商品类型获取服务层
 * 
 */
@Singleton
public class CommodityTypeService {

	@Inject
	CommodityDataSource dataSource;

	public List<HashMap<String, String>> getCommodityType4ListView() {

		List<CommodityTypeInfo> allCommodityType = dataSource
				.getAllCommodityType();
		List<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
		for (CommodityTypeInfo e : allCommodityType) {
			// Each row is a new map with the keys "name", "id" and "desc", which a list adapter
			// binds to, and a null field is stored as null.
			HashMap<String, String> element = new HashMap<String, String>();
			element.put("name", e.getName());
			element.put("id", e.getId());
			element.put("desc", e.getDesc());
			result.add(element);
		}
		return result;
	}

	/**
	 * 获取所有菜品类型名称
	 */
	public String[] getAllCommodityTypeName() {
		List<CommodityTypeInfo> allCommodityType = dataSource
				.getAllCommodityType();
		List<String> temp = new ArrayList<String>();
		for (CommodityTypeInfo e : allCommodityType) {
			temp.add(e.getName());
		}
		// An empty type list gives a zero-length array, not null.
		return temp.toArray(new String[temp.size()]);

	}
}
