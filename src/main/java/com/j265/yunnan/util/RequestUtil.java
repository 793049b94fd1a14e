/*
 * Forwards each call unchanged to the matching static method of the mobile video SDK and returns
 * the SDK's status code. The caller's key and Handler pass straight through, so results arrive
 * later as messages on that handler. Nothing is cached or checked here, so the meaning of each
 * argument and message comes from the SDK.
 */
package com.j265.yunnan.util;

import android.content.Context;
import android.os.Handler;

import com.cmcc.cmvsdk.main.MvSdkJar;

/**
 * 移动视频SDK的调用入口。返回值：0 已发出，1 校验失败，2 需先登录；结果稍后以消息发给handler
 */
public class RequestUtil {

	/**
	 * page is passed straight through; its numbering base is decided by the SDK.
	 */
	public static int getContentList(Context context, String nodeId, int page, String key, Handler handler) {
		return MvSdkJar.getContentList(context, nodeId, page, key, handler);
	}

	public static int doLogin(Context context, String key, Handler handler) {
		return MvSdkJar.doLogin(context, key, handler);
	}

	public static int getLivingList(Context context, String nodeId, String channelId, String appId, int type, String key, Handler handler) {
		return MvSdkJar.getLivingList(context, nodeId, channelId, appId, type, key, handler);
	}

	public static int doAuth(Context context, String nodeId, String productId, String contId, String key, Handler handler) {
		return MvSdkJar.doAuth(context, nodeId, productId, contId, key, handler);
	}

	/**
	 * The password and type go to the SDK exactly as given, with no local check; SystemTools holds
	 * the format checks.
	 */
	public static int phoneNumberLogin(Context context, String mobile, String pwd, int type, String key, Handler handler) {
		return MvSdkJar.phoneNumberLogin(context, mobile, pwd, type, key, handler);
	}

	public static int phoneNumberRegister(Context context, String mobile, String pwd, String smsCode, int type, String key, Handler handler) {
		return MvSdkJar.phoneNumberRegister(context, mobile, pwd, smsCode, type, key, handler);
	}

	public static int getCheckNumber(Context context, String mobile, int type, String key, Handler handler) {
		return MvSdkJar.getCheckNumber(context, mobile, type, key, handler);
	}
}
