/*
 * One movie entry used both for server lists and as a row of a local ORMLite table, so one class
 * serves parsing and storage. Rows of different lists are told apart by type, which has a setter
 * but no getter. title and m3u8 have getters only, so no code here can change them after the
 * object is filled.
 */
package com.j265.yunnan.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 影片条目：服务器列表中的一项，也是本地历史和收藏表的一行（type为"HISTORY"或"FAVORITES"）
 */
@DatabaseTable
public class Recommend {

    /**
     * Set by ORMLite when the row is inserted; an object not yet stored keeps the int default 0.
     */
    @DatabaseField(generatedId = true)
    private int _id;
    @DatabaseField
    private String type;
    @DatabaseField
    private String contentId;
    @DatabaseField
    private String nodeId;
    @DatabaseField
    private String name;
    @DatabaseField
    private String title;
    @DatabaseField
    private String imgUrl;
    /**
     * score and the two date fields are plain strings, so no number or date parsing happens in
     * this class.
     */
    @DatabaseField
    private String score;
    @DatabaseField
    private String showTime;
    @DatabaseField
    private String pubDate;
    @DatabaseField
    private String categorys;
    /**
     * Stored with the row, so a saved entry keeps its play address; only a getter exists.
     */
    @DatabaseField
    private String m3u8;

    public int get_id() {
        return _id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getShowTime() {
        return showTime;
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }

    public String getPubDate() {
        return pubDate;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public String getCategorys() {
        return categorys;
    }

    public void setCategorys(String categorys) {
        this.categorys = categorys;
    }

    public String getM3u8() {
        return m3u8;
    }
}
