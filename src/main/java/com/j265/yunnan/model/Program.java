/*
 * A playable item, title plus m3u8 address, read-only and Serializable with fixed version 1.
 */
package com.j265.yunnan.model;

import java.io.Serializable;

/**
 * 可播放的节目：标题和m3u8地址
 */
public class Program implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    private String m3u8;

    public String getTitle() {
        return title;
    }

    public String getM3u8() {
        return m3u8;
    }
}
