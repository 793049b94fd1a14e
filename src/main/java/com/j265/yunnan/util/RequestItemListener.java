/*
 * Implemented by callers of HttpRequest, whose request routine calls deliverResponse once per
 * request.
 */
package com.j265.yunnan.util;

/**
 * 请求结果为单个对象的回调，失败时为 null
 */
public interface RequestItemListener<T> {
	public void deliverResponse(T response);
}
