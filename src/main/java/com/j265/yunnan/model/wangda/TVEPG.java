/*
 * One schedule line of a live channel; TVNode finds the current line by comparing contId with its
 * livingContId.
 */
package com.j265.yunnan.model.wangda;

/**
 * 直播节目单的一项
 */
public class TVEPG {

    private String contId;
    private String name;
    private String time;

    public String getContId() {
        return contId;
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }
}
