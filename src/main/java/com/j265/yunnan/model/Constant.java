/*
 * Fixed ids the live SDK needs, shared as public static constants.
 */
package com.j265.yunnan.model;

/**
 * 直播SDK分配给本应用的渠道号和应用号
 */
public class Constant {

    public static final String channelID = "YOUR_CMCC_CHANNEL_ID";

    public static final String appID = "YOUR_CMCC_APP_ID";
}
