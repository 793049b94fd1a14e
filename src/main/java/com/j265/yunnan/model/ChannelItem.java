/*
 * Read-only channel entry holding node id, title, cid and image, exposed through getters only.
 */
package com.j265.yunnan.model;

/**
 * 频道；cid对应内置图标ic_c_<cid>
 */
public class ChannelItem {

    private String nodeId;
    private String title;
    private String cid;
    private String image;

    public String getNodeId() {
        return nodeId;
    }

    public String getTitle() {
        return title;
    }

    public String getCid() {
        return cid;
    }

    public String getImage() {
        return image;
    }
}
