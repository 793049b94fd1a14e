/*
 * Wraps the list of schedule entries from the live SDK.
 */
package com.j265.yunnan.model;

import java.util.List;

/**
 * 直播SDK返回的节目单
 */
public class MvSdkLiveList {

    private List<MvSdkLiveItem> programs;

    public List<MvSdkLiveItem> getPrograms() {
        return programs;
    }
}
