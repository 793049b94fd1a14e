/*
 * Read-only banner record with getters only. Because it is Serializable, it can travel whole in an
 * Intent or Bundle extra.
 */
package com.j265.yunnan.model;

import java.io.Serializable;

/**
 * 大图推荐；type为"web"、"movie"或"live"
 */
public class Banner implements Serializable {

    /**
     * A fixed version id keeps serialized instances readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private String image;
    private String type;
    private String link;
    private String title;
    private String contId;
    private String nodeId;
    private String des;

    public String getImage() {
        return image;
    }

    public String getType() {
        return type;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }

    public String getContId() {
        return contId;
    }

    public String getNodeId() {
        return nodeId;
    }

    public String getDes() {
        return des;
    }
}
