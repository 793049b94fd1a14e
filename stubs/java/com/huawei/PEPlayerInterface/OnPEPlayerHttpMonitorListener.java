package com.huawei.PEPlayerInterface;

/**
 * Stand-in for the PEPlayer SDK's listener for HTTP downloads
 * (never called: the stand-in player downloads nothing).
 */
public interface OnPEPlayerHttpMonitorListener {
    void onPEPlayerHttpMonitor(PEHttpDownInfo info);
}
