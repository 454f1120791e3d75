/*
 * Payment kinds, each pairing a code sent to the server with a display name that toString returns.
 */
package com.obritix.util;

/**
 * 销售类型，开台时将编码发送给服务器
 */
public enum SaleType {
	Cash("1", "现金"), Card("2", "刷卡"), Jifen("3", "积分");

	private String code;
	private String name;

	private SaleType(String code, String name) {
		this.code = code;
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	@Override
	public String toString() {
		return name;
	}
}
