package com.huawei.PEPlayerInterface;

/**
 * Stand-in for the PEPlayer SDK's listener for player events (codes: see PEPlayer).
 */
public interface OnPEPlayerEventListener {
    void onPEPlayerEvent(int code);
}
