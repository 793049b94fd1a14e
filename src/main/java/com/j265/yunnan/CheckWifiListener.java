/*
 * Callback for starting playback from a given context and intent.
 */
package com.j265.yunnan;

import android.content.Context;
import android.content.Intent;

/**
 * 3g提示接口
 */
public interface CheckWifiListener {
	public void startPlay(Context context, Intent intent); 
}
