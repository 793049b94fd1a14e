/*
 * ORMLite row for one download. It is keyed by its own id field rather than a generated one, so
 * one id holds only one row. Title, image, url, pubDate, rate and timeLength are set only through
 * the full constructor, while filePath, size, length and state have setters. It is Serializable,
 * so DetailActivity can broadcast the whole row to DownloadService in an Intent extra.
 */
package com.j265.yunnan.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 下载项：id取自影片id，size为已下载字节数，length为文件总字节数，timeLength为影片分钟数
 */
@DatabaseTable
public class Download implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 下载状态
     */
    public enum FileState {
        /**
         * ORMLite stores enum fields by constant name by default, so renaming a constant breaks
         * rows already saved.
         */
        UNKNOWN, STARTED, WAITING, STOPED, DONE, FAILED
    }

    /**
     * id = true makes this the primary key as given, so it must be set before the row is created.
     */
    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private String categorys;
    @DatabaseField
    private String title;
    @DatabaseField
    private String image;
    @DatabaseField
    private String url;
    @DatabaseField
    private String pubDate;
    @DatabaseField
    private String rate;
    @DatabaseField
    private String filePath;
    /**
     * An int holds byte counts up to 2,147,483,647, about 2 GB, for both size and length.
     */
    @DatabaseField
    private int size;
    @DatabaseField
    private int length;
    @DatabaseField
    private FileState state;
    @DatabaseField
    private int timeLength;

    /**
     * No-argument constructor for ORMLite, which builds rows this way when reading the table.
     */
    public Download() {
    }

    /**
     * categorys comes first and id second in this argument list, so positional calls must follow
     * that order.
     */
    public Download(String categorys, int id, String title, String image, String url,
            String pubDate, String rate, String filePath, int size, int length, FileState state,
            int timeLength) {
        this.categorys = categorys;
        this.id = id;
        this.title = title;
        this.image = image;
        this.url = url;
        this.pubDate = pubDate;
        this.rate = rate;
        this.filePath = filePath;
        this.size = size;
        this.length = length;
        this.state = state;
        this.timeLength = timeLength;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    public String getPubDate() {
        return pubDate;
    }

    public String getRate() {
        return rate;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public FileState getState() {
        return state;
    }

    public void setState(FileState state) {
        this.state = state;
    }

    public int getTimeLength() {
        return timeLength;
    }
}
