package com.huawei.PEPlayerInterface;

/**
 * Stand-in for the PEPlayer SDK's subtitle display parameter.
 */
public class PESubtitleDisplayMode {
    public int enable;
    public Object notify;
    public Object param;
}
