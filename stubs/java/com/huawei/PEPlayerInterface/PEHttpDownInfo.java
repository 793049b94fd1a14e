package com.huawei.PEPlayerInterface;

/**
 * Stand-in for the PEPlayer SDK's report of one HTTP download.
 */
public class PEHttpDownInfo {
    public String url;
    public int result;
    public int respCode;
    public int respDelay;
}
