/*
 * Answers whether payment can proceed; the context is accepted but not stored.
 */
package com.j265.yunnan.shockwave.alipay;

import android.content.Context;

/**
 * 检查安全支付服务是否可用
 */
public class MobileSecurePayHelper {

	public MobileSecurePayHelper(Context context) {
	}

	/**
	 * 安全支付服务在这里是同进程的替身（com.alipay.android.app），不用另装，总是可用
	 */
	public boolean detectMobile_sp() {
		return true;
	}
}
