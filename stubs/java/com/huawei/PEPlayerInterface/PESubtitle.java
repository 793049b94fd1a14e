package com.huawei.PEPlayerInterface;

/**
 * Stand-in for the PEPlayer SDK's subtitle cue: time span in ms, text and style.
 */
public class PESubtitle {
    public int startTS;
    public int endTS;
    public String subtitle;
    public int bold;
    public int italic;
    public int underline;
    public int strikeout;
    public int horAlign;
    public int verAlign;
    public int horMarginIsPercent;
    public int verMarginIsPercent;
    public float scaleX;
    public float scaleY;
    public float marginLeft;
    public float marginTop;
}
