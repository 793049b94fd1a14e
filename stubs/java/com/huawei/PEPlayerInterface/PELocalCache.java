package com.huawei.PEPlayerInterface;

/**
 * Stand-in for the PEPlayer SDK's local cache parameter: seconds kept and folder.
 */
public class PELocalCache {
    public int cacheTime;
    public String cacheDir;
}
