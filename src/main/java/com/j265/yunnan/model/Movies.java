/*
 * One page of movie results: the Recommend entries and the total page count.
 */
package com.j265.yunnan.model;

import java.util.List;

/**
 * 影片搜索结果的一页
 */
public class Movies {

    private int pageCount;
    private List<Recommend> movies;

    public int getPageCount() {
        return pageCount;
    }

    public List<Recommend> getMovies() {
        return movies;
    }
}
