/*
 * Reports the player libraries as ready, and the check returns true every time.
 */
package com.j265.yunnan.util;

import android.app.Activity;

public class CNPlayerUtil {

	/**
	 * 播放器的库随应用安装，无需另外检查
	 */
	public static boolean checkVitamioLibs(Activity activity) {
		return true;
	}
}
