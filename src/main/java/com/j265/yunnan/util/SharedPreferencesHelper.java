/*
 * Reads and writes string settings in one private preferences file. Every instance opens the same
 * file, so separate instances see each other's writes.
 */
package com.j265.yunnan.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置（ischecked_wifi、ischecked_push、hotkeys）
 */
public class SharedPreferencesHelper {

	private static final String NAME = "settings";
	private SharedPreferences sp;

	public SharedPreferencesHelper(Context context) {
		sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 没有保存过时返回 ""
	 */
	public String getValue(String key) {
		return sp.getString(key, "");
	}

	public void setValue(String key, String value) {
		// commit writes synchronously on the calling thread and returns once the value is stored.
		sp.edit().putString(key, value).commit();
	}
}
