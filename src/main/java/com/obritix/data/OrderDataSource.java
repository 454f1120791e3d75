package com.obritix.data;

import com.obritix.vo.CommodityInfo;
import com.obritix.vo.OrderInfo;
import com.obritix.vo.TableInfo;

/**
 * Contract for reading and changing a table's order, covering confirm, return, serve, hurry and
 * cancel; each change reports success as a boolean.
 */
public interface OrderDataSource {

	
	/***
	 * 根据餐桌找到菜单中已经点过菜的记录
	 * @param table 餐桌
	 * @return 已点菜记录，点过的菜
	 */
	public OrderInfo findOrderByTable(TableInfo table);
	
	/***
	 * 确认临时点菜
	 * @param currentTable 当前点选的桌台
	 * @param currentTempOrder 待确定的临时点选菜单
	 * @return 是否确认成功
	 */
	public boolean confirmTempOrder(TableInfo currentTable,OrderInfo currentTempOrder);
	
	/***
	 * 退菜
	 * @param commodity 菜品
	 * @param count 退菜量
	 * @param reason 退菜原因
	 * @return 是否退菜成功
	 */
	public boolean cancelOrderItem(CommodityInfo commodity,int count,String reason);
	
	/***
	 * 确认上菜
	 * @param commodity 所确认上菜菜品 
	 * @return 是否确认上菜成功
	 */
	public boolean ensureOrderItem(CommodityInfo commodity);
	
	/***
	 * 催菜
	 * @param commodity 所催菜品
	 * @return 是否催菜成功
	 */
	public boolean hurryOrderItem(CommodityInfo commodity);
	
	/***
	 * 退单
	 * @param reason　退单原因
	 * @return　是否退单成功
	 */
	public boolean cancelOrderBill(String reason);
}
