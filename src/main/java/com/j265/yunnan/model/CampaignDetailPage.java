/*
 * Campaign detail page made of nine named CampaignBlock slots, each read through its own getter. A
 * slot that is never set stays null.
 */
package com.j265.yunnan.model;

/**
 * 活动详情页：九块固定位置的图片
 */
public class CampaignDetailPage {

    /**
     * The fields are private with no setters. Callers must null-check a slot before reading its
     * block.
     */
    private CampaignBlock bigImagBanner;
    private CampaignBlock exclusiveBanner;
    private CampaignBlock exclusiveInterviewBanner;
    private CampaignBlock firstRunBanner;
    private CampaignBlock inviteBanner;
    private CampaignBlock liveBanner;
    private CampaignBlock movieDescBanner;
    private CampaignBlock postBanner;
    private CampaignBlock stagePropertyBuyBanner;

    /**
     * Each getter returns the stored block itself, not a copy.
     */
    public CampaignBlock getBigImagBanner() {
        return bigImagBanner;
    }

    public CampaignBlock getExclusiveBanner() {
        return exclusiveBanner;
    }

    public CampaignBlock getExclusiveInterviewBanner() {
        return exclusiveInterviewBanner;
    }

    public CampaignBlock getFirstRunBanner() {
        return firstRunBanner;
    }

    public CampaignBlock getInviteBanner() {
        return inviteBanner;
    }

    public CampaignBlock getLiveBanner() {
        return liveBanner;
    }

    public CampaignBlock getMovieDescBanner() {
        return movieDescBanner;
    }

    public CampaignBlock getPostBanner() {
        return postBanner;
    }

    public CampaignBlock getStagePropertyBuyBanner() {
        return stagePropertyBuyBanner;
    }
}
