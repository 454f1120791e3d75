/*
 * Keeps an order's remark and a map from each commodity to its quantity, matching keys by the
 * commodity's equals and hashCode as HashMap does. Adding sums onto an existing quantity, updating
 * replaces it, removing drops the entry, and the total multiplies each commodity's price by its
 * quantity.
 */
package com.obritix.vo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 订单信息
 */
public class OrderInfo implements Serializable{
    private static final long serialVersionUID = 1L;
    // 订单备注
    private String remark = " ";
    /**
     * 商品和数量
     */
    private Map<CommodityInfo, Double> orderItems = new HashMap<CommodityInfo, Double>();


    /**
     * 添加商品订单，已存在的商品累加数量
     * @param commodityInfo
     * @param count
     */
    public void addOrderItem(CommodityInfo commodityInfo, double count) {
        // A missing key and a key mapped to null both take this branch, so the count is stored as
        // given.
        if (orderItems.get(commodityInfo) == null) {
            orderItems.put(commodityInfo, count);
        } else {
            double oldCount = orderItems.get(commodityInfo);
            // For example, adding 2 and then 1.5 of the same commodity leaves 3.5.
            orderItems.put(commodityInfo, oldCount + count);
        }
    }

    public double getOrderItemCount(CommodityInfo commodityInfo) {
        // An unknown commodity yields 0.0 instead of null.
        return orderItems.get(commodityInfo) == null ? 0.0 : orderItems.get(commodityInfo);
    }

    /**
     * 设置商品数量，商品不存在时添加
     * @param commodityInfo
     * @param count
     */
    public void updateOrderItemCount(CommodityInfo commodityInfo, Double count) {
        if (orderItems.get(commodityInfo) == null) {
            orderItems.put(commodityInfo, count);
        } else {
            orderItems.remove(commodityInfo);
            orderItems.put(commodityInfo, count);
        }
    }


    public void setOrderItems(Map<CommodityInfo, Double> orderItems) {
        // The given map itself becomes the order's items, so changes made through either reference
        // show in both.
        this.orderItems = orderItems;
    }

    public Map<CommodityInfo, Double> getOrderItems() {
        return orderItems;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public double getTotalPrice() {
        double sum = 0;
        for (Map.Entry<CommodityInfo, Double> e : getOrderItems().entrySet()) {
            // For example, a price of 2.5 with quantity 3 adds 7.5 to the sum.
            sum += (e.getKey().getPrice() * e.getValue());
        }
        return sum;
    }

    /**
     * 移除商品
     * @param commodity
     */
    public void removeOrderItem(CommodityInfo commodity) {
        if (orderItems.get(commodity) != null) {
            orderItems.remove(commodity);
        }
    }
}
