package com.huawei.PEPlayerInterface;

/**
 * Stand-in for the PEPlayer SDK's audio visualization parameter.
 */
public class PEVisualization {
    public boolean enabled;
    public boolean fullRange;
    public boolean bgUpdated;
    public int interval;
    public int numColor;
    public int[] color;
    public PEPicture background;
    public Object extParam;
}
