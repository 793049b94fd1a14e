package com.huawei.PEPlayerInterface;

/**
 * Stand-in for the PEPlayer SDK's report of one stream segment download.
 */
public class PESegDownInfo {
    public String url;
    public int result;
    public int respCode;
    public int downSpeed;
}
