package com.huawei.PEPlayerInterface;

/**
 * Stand-in for the PEPlayer SDK's translation parameter.
 */
public class PETranslation {
    public float transX;
    public float transY;
}
