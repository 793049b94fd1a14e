/*
 * Holds one page of TVNode channels with the paging data; the page flags are ints rather than
 * booleans, and nextUrl is a plain address string.
 */
package com.j265.yunnan.model.wangda;

import java.util.List;

/**
 * 直播频道列表的一页；isFirstPage/isLastPage为1表示首页/末页，nextUrl取下一页
 */
public class TVListPage {

    private int isFirstPage;
    private int isLastPage;
    private List<TVNode> nodes;
    private String nextUrl;

    public int getIsFirstPage() {
        return isFirstPage;
    }

    public int getIsLastPage() {
        return isLastPage;
    }

    public List<TVNode> getNodes() {
        return nodes;
    }

    public String getNextUrl() {
        return nextUrl;
    }
}
