/*
 * Read-only movie detail record whose fields are all text. DetailActivity shows title, image and
 * desc, and passes mp4 to the player. It also copies id, title, image, rate, length, pubDate and
 * categorys into the Recommend rows it saves.
 */
package com.j265.yunnan.model;

/**
 * 影片详情；id和length（分钟）为数字文本
 */
public class Detailed {

    /**
     * Kept as text. DetailActivity stores it unparsed as the contentId of history and favorite
     * rows.
     */
    private String id;
    private String title;
    private String image;
    private String mp4;
    private String categorys;
    private String pubDate;
    private String rate;
    private String length;
    private String summary;
    private String director;
    private String actor;
    private String region;
    private String desc;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getMp4() {
        return mp4;
    }

    public String getCategorys() {
        return categorys;
    }

    public String getPubDate() {
        return pubDate;
    }

    public String getRate() {
        return rate;
    }

    public String getLength() {
        return length;
    }

    public String getSummary() {
        return summary;
    }

    public String getDirector() {
        return director;
    }

    public String getActor() {
        return actor;
    }

    public String getRegion() {
        return region;
    }

    public String getDesc() {
        return desc;
    }
}
