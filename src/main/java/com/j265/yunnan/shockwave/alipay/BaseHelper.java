/*
 * Static UI helpers for the payment screens: a one-button alert, a debug log line and a progress
 * dialog; nothing is kept between calls.
 */
package com.j265.yunnan.shockwave.alipay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

/**
 * 支付界面用的对话框、进度框和日志
 */
public class BaseHelper {

	public static void showDialog(Activity context, String strTitle, String strText, int icon) {
		// The OK button has no listener, so pressing it only dismisses the dialog.
		new AlertDialog.Builder(context).setIcon(icon).setTitle(strTitle).setMessage(strText)
				.setPositiveButton("确定", null).show();
	}

	public static void log(String tag, String info) {
		Log.d(tag, info);
	}

	public static ProgressDialog showProgress(Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable) {
		// Returns the shown dialog; the caller must keep it in order to dismiss it.
		return ProgressDialog.show(context, title, message, indeterminate, cancelable);
	}
}
