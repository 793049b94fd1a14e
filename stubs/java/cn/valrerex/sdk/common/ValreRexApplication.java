package cn.valrerex.sdk.common;

import android.app.Application;
import android.util.Log;

import cn.valrerex.sdk.common.config.MetaData;

/**
 * Stand-in for the valrerex SDK's application base class (the SDK itself can't be had). Its onCreate
 * reads the SDK configuration through the app's MetaData and logs it; it does nothing else.
 */
public class ValreRexApplication extends Application {

    private static final String TAG = "ValreRexApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "client " + MetaData.getValue(this, MetaData.VALREREX_CLIENT_ID)
                + ", sdk " + MetaData.getValue(this, MetaData.VALREREX_SDK_NAME)
                + " " + MetaData.getValue(this, MetaData.VALREREX_SDK_VERSION)
                + ", channel " + MetaData.getValue(this, MetaData.SUNNY_CHANNEL_ID)
                + ", device " + MetaData.getValue(this, MetaData.VALREREX_DEVICE_ID)
                + ", instance " + MetaData.getValue(this, MetaData.VALREREX_INSTANCE_ID));
    }
}
