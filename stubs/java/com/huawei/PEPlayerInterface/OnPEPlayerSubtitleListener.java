package com.huawei.PEPlayerInterface;

/**
 * Stand-in for the PEPlayer SDK's listener told that the media has subtitles
 * (never called by the stand-in player).
 */
public interface OnPEPlayerSubtitleListener {
    void onPEPlayerSubtitle();
}
