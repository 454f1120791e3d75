/*
 * Holds session state for ordering: the logged-in operator, the selected table, and one pending
 * order per table. The static instance is set in onCreate so other code can reach it. All order
 * methods act on the table last given to setCurrentTable.
 */
package com.prinedex.diancaibao;

import com.obritix.vo.CommodityInfo;
import com.obritix.vo.OperatorInfo;
import com.obritix.vo.OrderInfo;
import com.obritix.vo.TableInfo;

import java.util.HashMap;
import java.util.Map;

public class SessionApplication extends BaseApplication {
	public static SessionApplication instance = null;
	/**
	 * Keyed through TableInfo's equals and hashCode; HashMap also accepts a null current table as
	 * a key.
	 */
	private Map<TableInfo, OrderInfo> tempOrders = new HashMap<TableInfo, OrderInfo>();
	private OperatorInfo operator;
	private TableInfo currentTable;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	/**
	 * Creates and stores the table's order on first use, then delegates merging of the item and
	 * quantity to OrderInfo.
	 */
	public void addOrUpdateTempOrderItem(CommodityInfo commodityInfo,
			double commodityNum) {
		OrderInfo tempOrder = tempOrders.get(currentTable);
		if (tempOrder == null) {
			tempOrder = new OrderInfo();
			tempOrders.put(currentTable, tempOrder);
		}
		tempOrder.addOrderItem(commodityInfo, commodityNum);
	}

	public OrderInfo getCurrentTempOrder() {
		OrderInfo tempOrder = tempOrders.get(currentTable);
		if (tempOrder == null) {
			tempOrder = new OrderInfo();
			tempOrders.put(currentTable, tempOrder);
		}
		return tempOrder;
	}

	public void clearCurrentTempOrder() {
		OrderInfo tempOrder = tempOrders.get(currentTable);
		// Puts a new empty order in place of the old one, so callers still holding the previous
		// OrderInfo keep its items.
		tempOrder = new OrderInfo();
		tempOrders.put(currentTable, tempOrder);
	}

	public void setOperator(OperatorInfo operator) {
		this.operator = operator;
	}

	public OperatorInfo getOperator() {
		return operator;
	}

	public void setCurrentTable(TableInfo table) {
		this.currentTable = table;
	}

	public TableInfo getCurrentTable() {
		return currentTable;
	}
}
