/*
 * Pairs the HTTP status with the body text of one portal request; Order leaves code at -1 when no
 * status was read.
 */
package com.j265.yunnan.pay;

/**
 * 门户请求的结果：HTTP状态码和页面文本；请求失败时文本为null
 */
public class CNResponse {

	private int code;
	private String data;

	public CNResponse(int code, String data) {
		this.code = code;
		this.data = data;
	}

	public int getCode() {
		return code;
	}

	public String getData() {
		return data;
	}
}
