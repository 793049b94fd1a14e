/*
 * One home page entry, Serializable like the HomeChannelItem that lists it. The content fields
 * have getters only, while cid and cname have setters only; they are still written out when the
 * item is serialized, since no field is transient.
 */
package com.j265.yunnan.model;

import java.io.Serializable;

/**
 * 首页的一个节目或直播频道；cid、cname由客户端填入
 */
public class MainPageItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cont_id;
    private String node_id;
    private String title;
    private String image;
    private String length;
    private String des;
    private int cid;
    private String cname;

    public String getCont_id() {
        return cont_id;
    }

    public String getNode_id() {
        return node_id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getLength() {
        return length;
    }

    public String getDes() {
        return des;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }
}
