/*
 * Reads the current screen width and height in pixels from the resources' display metrics.
 */
package com.j265.yunnan.util;

import android.content.Context;

public class Utility {

	public static int getCurrentScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getCurrentScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
