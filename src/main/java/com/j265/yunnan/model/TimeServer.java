/*
 * Wraps the server time string; callers must handle both formats.
 */
package com.j265.yunnan.model;

/**
 * 服务器时间，形如"HH:mm"或"HH:mm:ss"
 */
public class TimeServer {

    private String time;

    public String getTime() {
        return time;
    }
}
