package com.obritix.data;

import com.obritix.vo.TableInfo;

import java.util.List;

/**
 * Contract for looking up dining tables by room, pinyin search or availability, and for setting a
 * table's status.
 */
public interface TableDataSource {
	/***
	 * 根据餐桌资料栏找到相应餐桌
	 * @param typeName 餐桌类型名称
	 * @return 匹配所有餐桌
	 */
	public List<TableInfo> getTableByType(String typeName);
	
	/***
	 * 获取所有餐桌资料类型名称
	 * @return 餐桌资料类型名称
	 */
	public String[] getAllTableTypeName();
	
	/***
	 * 获取所有餐桌
	 * @return 所有餐桌
	 */
	public List<TableInfo> getAllTables();
	
	/***
	 * 根据拼音码关键字查询符合条件的餐桌
	 * @param searchString　查询关键字
	 * @return　所有符合条件的餐桌
	 */
	public List<TableInfo> getTableBySearch(String searchString);
	
	/***
	 * 更改指定餐桌状态
	 * @param diningTableId　指定餐桌id
	 * @param status 更改到哪种状态
	 */
	public void updateTableStatus(String diningTableId,String status);
	
	/***
	 * 根据餐桌资料栏获取一切可更改的餐桌
	 * @param typeName 餐桌资料栏类型
	 * @param clickedTableInfo 已选中的餐桌
	 * @return 所有符合条件的餐桌
	 */
	public List<TableInfo> getUseableTableForChange(String typeName,TableInfo clickedTableInfo);
	
	/***
	 * 根据餐桌资料栏获取一切可并台的餐桌
	 * @param typeName 餐桌资料栏类型
	 * @param clickedTableInfo 已选中的餐桌
	 * @return 所有符合条件的餐桌
	 */
	public List<TableInfo> getUseableTableForMerge(String typeName,TableInfo clickedTableInfo);
}
