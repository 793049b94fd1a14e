/*
 * One row of the home list, tagged by HomeItemType. The first constructor builds a title row and
 * leaves item null; the second builds a program or live row and leaves cname null, so a reader
 * must check the type before using either field.
 */
package com.j265.yunnan.model;

import java.util.List;

/**
 * 首页列表的一行：标题行带频道名，节目/直播行带至多三个节目
 */
public class HomeItem {

    private HomeItemType type;
    private int cid;
    private String cname;
    private List<MainPageItem> item;

    public HomeItem(HomeItemType type, int cid, String cname) {
        this.type = type;
        this.cid = cid;
        this.cname = cname;
    }

    public HomeItem(HomeItemType type, int cid, List<MainPageItem> item) {
        this.type = type;
        this.cid = cid;
        this.item = item;
    }

    public HomeItemType getType() {
        return type;
    }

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
