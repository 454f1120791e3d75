/*
 * Holds one dish, either a menu entry read locally or a dish already ordered on the server; each
 * constructor fills the fields that source has. Identity rests on id alone, so the same dish with
 * another remark or price still compares equal and hashes alike, and an instance can travel as a
 * Serializable intent extra.
 */
package com.obritix.vo;

import java.io.Serializable;

/**
 * 菜品信息，同一id即同一菜品
 */
public class CommodityInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String typeName;
    private String name;
    private double price;
    // 单位，如"份"
    private String unit = "";
    // 上菜状态："1"已上菜，"0"未上菜
    private String upStatus;
    private String pinyinCode;
    // 口味备注
    private String remark;

    /**
     * 已点菜品，来自服务器
     */
    public CommodityInfo(String id, String typeName, String name, double price, String upStatus) {
        this.id = id;
        this.typeName = typeName;
        this.name = name;
        this.price = price;
        this.upStatus = upStatus;
    }

    /**
     * 菜单中的菜品，来自本地数据库
     */
    public CommodityInfo(String id, String typeName, String name, double price, String unit,
            String pinyinCode) {
        // Chains with a null upStatus, then sets unit and pinyinCode, which the other constructor
        // leaves as "" and null.
        this(id, typeName, name, price, null);
        this.unit = unit;
        this.pinyinCode = pinyinCode;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public String getUnit() {
        return unit;
    }

    public String getUpStatus() {
        return upStatus;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    @Override
    public boolean equals(Object o) {
        // A null id makes equals and hashCode throw NullPointerException.
        return o instanceof CommodityInfo && id.equals(((CommodityInfo) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
