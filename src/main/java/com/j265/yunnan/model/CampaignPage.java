/*
 * Wrapper for the campaign list. getEvent returns null if the list was never set.
 */
package com.j265.yunnan.model;

import java.util.List;

/**
 * 活动列表
 */
public class CampaignPage {

    private List<Campaign> event;

    public List<Campaign> getEvent() {
        return event;
    }
}
