/*
 * Only the context is used, so any intent behaves the same; whether to warn is decided entirely by
 * SystemUtil.
 */
package com.j265.yunnan.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.j265.yunnan.util.SystemUtil;

/**
 * 网络变化时检查：开启了非WIFI播放提示且当前不是WIFI时提示用户注意流量。
 * 播放页也会用 null 的 intent 直接调用一次。
 */
public class NetState extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (SystemUtil.isWarnMobileNetwork(context)) {
			SystemUtil.show_msg(context, "当前使用的是2G或3G网络！请注意流量！");
		}
	}
}
