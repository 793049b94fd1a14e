/*
 * Shared static helpers for the app. Toasts can be shown directly or posted to the main thread.
 * Connectivity is read from ConnectivityManager and feeds both the plain checks and the playback
 * gate. checkWifi joins that network type with the stored ischecked_wifi setting and either starts
 * playback through a CheckWifiListener at once or first asks for confirmation in a dialog. Other
 * helpers convert units, format times and validate input.
 */
package com.j265.yunnan.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.j265.yunnan.CheckWifiListener;
import com.j265.yunnan.R;

import java.util.regex.Pattern;

/**
 * 常用工具：提示、网络状态、尺寸换算、时间格式、输入校验
 */
public class SystemUtil {

	public static void show_msg(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void show_msg(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 在工作线程中显示提示，Toast 交给主线程
	 */
	public static void show_msg_looper(final Context context, final String msg) {
		// A handler on the main looper lets this be called from any thread, while the Toast itself
		// is built on the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				show_msg(context, msg);
			}
		});
	}

	/**
	 * 网络是否已连接
	 */
	public static boolean getConnectionState(Context context) {
		ConnectivityManager cManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no network, hence the null check.
		NetworkInfo info = cManager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 网络是否已连接，未连接时提示
	 */
	public static boolean showConnectionState(Context context) {
		boolean state = getConnectionState(context);
		if (!state) {
			show_msg(context, R.string.net_connect_show);
		}
		return state;
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to nearest: 3 dp at density 1.5 is 4.5, plus 0.5 gives
		// 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 秒数转为 HH:mm:ss，不足一小时为 mm:ss
	 */
	public static String updateTextViewWithTimeFormat(int second) {
		// Example: 3725 s gives hh 1, mm 125 / 60 = 2 and ss 5, so 01:02:05; 125 s gives 02:05.
		int hh = second / 3600;
		int mm = second % 3600 / 60;
		int ss = second % 60;
		if (hh > 0) {
			return String.format("%02d:%02d:%02d", hh, mm, ss);
		}
		return String.format("%02d:%02d", mm, ss);
	}

	/**
	 * 按名称取 drawable 的 id，没有时返回 -1
	 */
	public static int getDrawableId(String name) {
		try {
			// Reads the static int field of that name on the generated R.drawable class; an
			// unknown name or any reflection failure gives -1.
			return R.drawable.class.getField(name).getInt(null);
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * 字符串非空
	 */
	public static boolean chickStrings(String str) {
		// A string of only whitespace counts as empty.
		return str != null && str.trim().length() > 0;
	}

	/**
	 * 邮箱格式
	 */
	public static boolean chickMail(String mail) {
		return Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", mail);
	}

	/**
	 * 非wifi播放提示开启，且当前用的是移动网络
	 */
	public static boolean isWarnMobileNetwork(Context context) {
		ConnectivityManager cManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cManager.getActiveNetworkInfo();
		// Only the exact stored value "on" enables the warning, and an unset key reads as "". Any
		// active network that is not Wi-Fi triggers it, and no network gives false.
		return new SharedPreferencesHelper(context).getValue("ischecked_wifi").equals("on")
				&& info != null && info.getType() != ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * 非wifi播放提示开启且当前用的是移动网络时，先确认再播放
	 */
	public static void checkWifi(final Context context, final Intent intent,
			final CheckWifiListener listener) {
		if (isWarnMobileNetwork(context)) {
			new AlertDialog.Builder(context)
					.setTitle("提示")
					.setMessage("当前使用的是2G或3G网络，继续播放将消耗流量，是否继续？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							listener.startPlay(context, intent);
						}
					})
					.setNegativeButton("取消", null)
					.show();
		} else {
			// With no warning needed playback starts at once, without a dialog.
			listener.startPlay(context, intent);
		}
	}
}
