package com.huawei.PEPlayerInterface;

/**
 * Stand-in for the PEPlayer SDK's display parameter: pixel format, area and DPI.
 */
public class PEDisplay {
    public int pixFormat;
    public int x;
    public int y;
    public int width;
    public int height;
    public int horDPI;
    public int verDPI;
}
