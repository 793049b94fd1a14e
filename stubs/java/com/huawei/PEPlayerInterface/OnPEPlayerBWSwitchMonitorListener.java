package com.huawei.PEPlayerInterface;

/**
 * Stand-in for the PEPlayer SDK's listener for bandwidth switches
 * (never called: the stand-in player downloads nothing).
 */
public interface OnPEPlayerBWSwitchMonitorListener {
    void onPEPlayerBWSwitchMonitor(PEBWSwitchInfo info);
}
