/*
 * One block of a campaign detail page, holding image, title, type and link, read through getters
 * only.
 */
package com.j265.yunnan.model;

/**
 * 活动详情页的一块；type为"blank"、"web"或"room"
 */
public class CampaignBlock {

    private String image;
    private String title;
    private String type;
    private String link;

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getLink() {
        return link;
    }
}
