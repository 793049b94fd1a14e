package com.huawei.PEPlayerInterface;

/**
 * Stand-in for the PEPlayer SDK's rotation parameter.
 */
public class PERotation {
    public float rotZ;
}
