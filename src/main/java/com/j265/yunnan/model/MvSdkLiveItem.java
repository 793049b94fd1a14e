/*
 * One schedule entry whose start and end times are kept as strings, so callers must parse them
 * themselves.
 */
package com.j265.yunnan.model;

/**
 * 节目单的一项；起止时间形如"yyyy-MM-dd HH:mm:ss"
 */
public class MvSdkLiveItem {

    private String contId;
    private String startTime;
    private String endTime;

    public String getContId() {
        return contId;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
