package com.huawei.PEPlayerInterface;

/**
 * Stand-in for the PEPlayer SDK's last error: code and text.
 */
public class PEError {
    public int code;
    public String spec;
}
