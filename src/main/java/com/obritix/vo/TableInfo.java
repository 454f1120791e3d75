/*
 * Holds a dining table with its room name, status and search code. Equality and hashing use id
 * alone, so two instances read separately for one table are equal.
 */
package com.obritix.vo;

/**
 * 餐桌信息，同一id即同一餐桌
 */
public class TableInfo {
    private String placeId;
    // 所在餐厅名称
    private String type;
    private String id;
    private String name;
    // 0空闲，其他为使用中
    private Integer status;
    private String pinyinCode;

    public TableInfo(String placeId, String type, String id, String name, int status,
            String pinyinCode) {
        this.placeId = placeId;
        this.type = type;
        this.id = id;
        this.name = name;
        // The int argument is boxed, so status starts non-null; only setStatus can later make it
        // null, and unboxing getStatus would then throw.
        this.status = status;
        this.pinyinCode = pinyinCode;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * 下拉框中显示餐桌名称
     */
    @Override
    public String toString() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TableInfo && id.equals(((TableInfo) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
