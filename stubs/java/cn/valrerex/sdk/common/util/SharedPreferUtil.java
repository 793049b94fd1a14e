package cn.valrerex.sdk.common.util;

import android.content.Context;

/**
 * Stand-in for the valrerex SDK's preference reader: the SDK's own preference file, read by key.
 */
public class SharedPreferUtil {

    static final String FILE = "valrerex_sdk";

    /** The stored value, or "" when the key was never written; never null. */
    public static String read(Context context, String key) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(key, "");
    }
}
