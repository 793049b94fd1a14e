package com.huawei.PEPlayerInterface;

/**
 * Stand-in for the PEPlayer SDK's report of a bandwidth switch.
 */
public class PEBWSwitchInfo {
    public int prevBW;
    public int currBW;
}
