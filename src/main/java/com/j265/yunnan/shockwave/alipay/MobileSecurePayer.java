/*
 * Passes the order string to SecurePayService and reports its result through a Handler message.
 */
package com.j265.yunnan.shockwave.alipay;

import android.app.Activity;
import android.os.Handler;

import com.alipay.android.app.SecurePayService;

/**
 * 把签好名的订单交给安全支付服务
 */
public class MobileSecurePayer {

	/**
	 * 支付结果稍后在主线程以callback的myWhat消息送回，obj为结果串
	 */
	public boolean pay(String strOrderInfo, final Handler callback, final int myWhat, Activity activity) {
		SecurePayService.pay(strOrderInfo, new SecurePayService.Callback() {
			@Override
			public void onResult(String result) {
				callback.obtainMessage(myWhat, result).sendToTarget();
			}
		});
		// Returns true once SecurePayService.pay returns; success or failure is known only from
		// the message.
		return true;
	}
}
