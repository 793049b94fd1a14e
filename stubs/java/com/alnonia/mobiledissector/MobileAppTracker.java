package com.alnonia.mobiledissector;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the alnonia app analytics SDK (it can't be had). It sends nothing; it logs what it is
 * given.
 */
public class MobileAppTracker {

    private static final String TAG = "MobileAppTracker";

    public static void initialize(Context context) {
        Log.i(TAG, "initialize " + context.getPackageName());
    }

    public static void onResume(Context context) {
        Log.i(TAG, "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause " + context.getClass().getSimpleName());
    }

    public static void trackEvent(String name, String label, String category, int count, Context context) {
        Log.i(TAG, "event " + category + "/" + name + "/" + label + " x" + count + " in "
                + context.getClass().getSimpleName());
    }
}
