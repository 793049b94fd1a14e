package com.cmcc.cmvsdk.main;

import android.content.Context;

/**
 * Stand-in for the CMCC video SDK (the jar can't be had). The CMCC platform it talks to is played by
 * the stub server.
 */
public class MvSdkJar {

    private static Context appContext;

    /** Keeps the application context; 0 means the SDK is ready. */
    public static int init(Context context, int mode, Object config) {
        appContext = context.getApplicationContext();
        return 0;
    }
}
