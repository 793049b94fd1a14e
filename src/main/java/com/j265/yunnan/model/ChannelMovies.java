/*
 * One page of a channel's movies: a contentCount plus the Recommend items on this page.
 */
package com.j265.yunnan.model;

import java.util.List;

/**
 * 频道影片列表的一页
 */
public class ChannelMovies {

    private int contentCount;
    private List<Recommend> resultList;

    public int getContentCount() {
        return contentCount;
    }

    public List<Recommend> getResultList() {
        return resultList;
    }
}
