/*
 * Thin service layer that forwards commodity lookups (by type name, by search text, by name, or
 * all of them) to the injected CommodityDataSource and returns its results unchanged, holding no
 * state beyond that source.
 */
package com.obritix.service;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obritix.data.CommodityDataSource;
import com.obritix.vo.CommodityInfo;

import java.util.List;

/**
 * 商品获取服务层
 *
 */
@Singleton
public class CommodityService {

	@Inject
	CommodityDataSource dataSource;

	public List<CommodityInfo> getCommodityList(String typeName) {

		return dataSource.getCommodityListByCommodityType(typeName);
	}


	/**
	 * Makes the same data source call as getCommodityList, so both methods return the same result
	 * for the same type name.
	 */
	public List<CommodityInfo> getCommodityByType4ListView(String typeName) {
		return dataSource.getCommodityListByCommodityType(typeName);
	}

	/**
	 * 根据搜索字眼查找菜品
	 */
	public List<CommodityInfo> getAllCommodityBySearch(String searchString)	{		
		return dataSource.findCommodityBySearch(searchString);
		
	}

	/**
	 * 查询所有菜名
	 */
	public List<CommodityInfo> getAllCommodity4ListView() {
		return dataSource.getAllCommoditys();
	}

	public CommodityInfo getCommodity(String name) {
		return dataSource.findCommodityByName(name);
	}

}
