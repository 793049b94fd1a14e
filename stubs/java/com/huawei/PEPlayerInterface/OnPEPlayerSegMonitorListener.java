package com.huawei.PEPlayerInterface;

/**
 * Stand-in for the PEPlayer SDK's listener for stream segment downloads
 * (never called: the stand-in player downloads nothing).
 */
public interface OnPEPlayerSegMonitorListener {
    void onPEPlayerSegMonitor(PESegDownInfo info);
}
