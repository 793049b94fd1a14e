package com.alnonia.videotracker.util;

import android.util.Log;

/**
 * Stand-in for the alnonia video tracker's log (the SDK can't be had): the tracker's own messages go
 * to the host log.
 */
public class TrackerLog {
	private static final String TAG = "VideoTracker";

	public static void i(String tag, String msg) {
		Log.i(TAG, tag + ": " + msg);
	}
}
