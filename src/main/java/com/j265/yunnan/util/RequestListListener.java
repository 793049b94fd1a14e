/*
 * HttpRequest.getChannel adapts this onto the single-item callback, so failures still arrive here
 * as null.
 */
package com.j265.yunnan.util;

import java.util.List;

/**
 * 请求结果为列表的回调，失败时为 null
 */
public interface RequestListListener<T> {
	public void deliverResponse(List<T> response);
}
