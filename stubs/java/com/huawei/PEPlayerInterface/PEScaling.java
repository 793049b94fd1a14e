package com.huawei.PEPlayerInterface;

/**
 * Stand-in for the PEPlayer SDK's scaling parameter.
 */
public class PEScaling {
    public float scaleX;
    public float scaleY;
}
