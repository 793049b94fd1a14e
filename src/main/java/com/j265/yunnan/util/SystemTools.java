/*
 * Form checks for login and registration, plus pass-throughs to SystemUtil for toasts and
 * connectivity.
 */
package com.j265.yunnan.util;

import android.content.Context;

import java.util.regex.Pattern;

/**
 * 登录、注册用的提示与校验
 */
public class SystemTools {

	public static void show_msg(Context context, String msg) {
		SystemUtil.show_msg(context, msg);
	}

	/**
	 * 11位大陆手机号码
	 */
	public static boolean isMobileNO(String mobile) {
		// Example: 13812345678 matches; 12812345678 fails because the second digit must be 3-9. A
		// null argument throws.
		return Pattern.matches("^1[3-9]\\d{9}$", mobile);
	}

	/**
	 * 密码为6到16位字母、数字或下划线
	 */
	public static boolean isPwd(String pwd) {
		// Without flags \w means ASCII letters, digits and underscore, so a five-character "abc12"
		// fails.
		return Pattern.matches("^\\w{6,16}$", pwd);
	}

	public static boolean getConnectionState(Context context) {
		return SystemUtil.getConnectionState(context);
	}
}
