/*
 * Groups the items of one home channel under its cid and name; being Serializable lets a MainPage
 * that holds a list of these serialize as well.
 */
package com.j265.yunnan.model;

import java.io.Serializable;
import java.util.List;

/**
 * 首页的一个频道及其节目
 */
public class HomeChannelItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private int cid;
    private String cname;
    private List<MainPageItem> item;

    public int getCid() {
        return cid;
    }

    public String getCname() {
        return cname;
    }

    public List<MainPageItem> getItem() {
        return item;
    }
}
