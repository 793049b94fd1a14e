package com.huawei.PEPlayerInterface;

/**
 * Stand-in for the PEPlayer SDK's aspect ratio parameter.
 */
public class PEAspectRatio {
    public int mode;
    public int widthRatio;
    public int heightRatio;
}
