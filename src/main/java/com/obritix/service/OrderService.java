/*
 * Passes order operations to the injected OrderDataSource: lookup by table, confirming the
 * temporary order, cancelling, confirming or hurrying single items, and cancelling a whole bill.
 * It also formats an order's items into string maps for list display. confirmTempOrder reads the
 * current table and the temporary order from SessionApplication, so both must be set before it is
 * called.
 */
package com.obritix.service;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.prinedex.diancaibao.SessionApplication;
import com.obritix.data.OrderDataSource;
import com.obritix.vo.CommodityInfo;
import com.obritix.vo.OrderInfo;
import com.obritix.vo.TableInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Singleton
public class OrderService {

	@Inject
	OrderDataSource dataSource;

	public OrderInfo getOrder4Table(TableInfo table) {
		return dataSource.findOrderByTable(table);
	}

	/**
	 * 确认临时单
	 */
	public boolean confirmTempOrder() {
		return dataSource.confirmTempOrder(
				SessionApplication.instance.getCurrentTable(),
				SessionApplication.instance.getCurrentTempOrder());
	}

	public boolean cancelOrderItem(CommodityInfo commodity, int count,
			String reason) {
		return dataSource.cancelOrderItem(commodity, count, reason);
	}

	public boolean ensureOrderItem(CommodityInfo commodity) {
		return dataSource.ensureOrderItem(commodity);
	}

	public boolean hurryOrderItem(CommodityInfo commodity) {
		return dataSource.hurryOrderItem(commodity);
	}

	/**
	 * 退单调用
	 * 
	 * @param reason 退单原因
	 */
	public boolean cancelOrderBill(String reason) {
		return dataSource.cancelOrderBill(reason);
	}

	public static List<HashMap<String, String>> getOrder4listView(
			OrderInfo orderInfo) {
		List<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
		// Each entry maps a commodity to its ordered quantity, and rows follow the map's own
		// iteration order.
		for (Map.Entry<CommodityInfo, Double> e : orderInfo.getOrderItems()
				.entrySet()) {
			HashMap<String, String> temp = new HashMap<String, String>();
			temp.put("upStatus", e.getKey().getUpStatus());
			temp.put("name", e.getKey().getName());
			// Example: a price of 12.5, a quantity of 2.0 and the unit "kg" give "12.5x2.0kg" here
			// and "=25.0元" as the count.
			temp.put("price", e.getKey().getPrice() + "x"
					+ e.getValue() + e.getKey().getUnit() );
			temp.put("count","="+  e.getKey().getPrice() * e.getValue()+"元");
			
			result.add(temp);
		}
		return result;
	}

}
