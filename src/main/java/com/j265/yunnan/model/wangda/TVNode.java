/*
 * A live channel with its id, name, image, play request address and programme list. Only the
 * content id of the current programme is stored, so finding the programme itself means searching
 * contents.
 */
package com.j265.yunnan.model.wangda;

import java.util.List;

/**
 * 直播频道：节目单contents中contId等于livingContId的是正在播出的节目
 */
public class TVNode {

    private String nodeId;
    private String name;
    private String image;
    private String livingContId;
    private String reqPlayUrl;
    private List<TVEPG> contents;

    public String getNodeId() {
        return nodeId;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getLivingContId() {
        return livingContId;
    }

    public String getReqPlayUrl() {
        return reqPlayUrl;
    }

    public List<TVEPG> getContents() {
        return contents;
    }
}
