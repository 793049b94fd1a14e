package com.huawei.PEPlayerInterface;

/**
 * Stand-in for the PEPlayer SDK's picture: pixel data, its size and format, and dimensions.
 */
public class PEPicture {
    public byte[] pixel;
    public int size;
    public int pixFormat;
    public int width;
    public int height;
}
