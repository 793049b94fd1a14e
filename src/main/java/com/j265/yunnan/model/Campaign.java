/*
 * Read-only campaign entry holding image, title, type and link, with getters only.
 */
package com.j265.yunnan.model;

/**
 * 活动；type为"web"时link是网址，否则是活动id
 */
public class Campaign {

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
