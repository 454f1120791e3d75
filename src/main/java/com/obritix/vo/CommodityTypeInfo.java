/*
 * Holds a dish category: an id and a display name, fixed at construction and read through getters.
 */
package com.obritix.vo;

/**
 * 菜品类型
 */
public class CommodityTypeInfo {
    private String id;
    private String name;
    private String desc;

    public CommodityTypeInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }
}
