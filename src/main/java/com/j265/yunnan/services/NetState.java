package com.j265.yunnan.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.j265.yunnan.util.SharedPreferencesHelper;
import com.j265.yunnan.util.SystemUtil;

/**
 * 网络变化时检查：开启了非WIFI播放提示且当前不是WIFI时提示用户注意流量。
 * 播放页也会用 null 的 intent 直接调用一次。
 */
public class NetState extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (info != null && info.getType() != ConnectivityManager.TYPE_WIFI
				&& new SharedPreferencesHelper(context).getValue("ischecked_wifi").equals("on")) {
			SystemUtil.show_msg(context, "当前使用的是2G或3G网络！请注意流量！");
		}
	}
}
