package com.obritix.data;

import com.obritix.vo.CommodityInfo;
import com.obritix.vo.CommodityTypeInfo;

import java.util.List;

/**
 * Contract for reading menu items and their categories; the lookups take category names, exact
 * dish names or pinyin search keys rather than ids.
 */
public interface CommodityDataSource {

	/***
	 * 根据菜品类型找到相应菜品
	 * @param typeName 菜品类型名称
	 * @return 匹配的所有菜品
	 */
	public List<CommodityInfo> getCommodityListByCommodityType(String typeName);
	
	/***
	 * 获取所有菜品
	 * @return 所有菜品
	 */
	public List<CommodityInfo> getAllCommoditys();
	
	/***
	 * 根据菜品名称找到菜品信息
	 * @param name 菜品名称
	 * @return 菜品VO
	 */
	public CommodityInfo findCommodityByName(String name);
	
	/***
	 * 根据查询关键字找到菜品
	 * @param searchString 查询关键字
	 * @return 匹配所有菜品
	 */
	public List<CommodityInfo> findCommodityBySearch(String searchString);
	
	/***
	 * 获取所有的菜品栏目 类型
	 * @return 所有菜品栏目 类型
	 */
	public List<CommodityTypeInfo> getAllCommodityType();
}
