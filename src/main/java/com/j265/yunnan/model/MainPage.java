/*
 * Home page data: banners, a list of channels and the hot search string. Being Serializable, it
 * needs every element it holds to be serializable at serialization time.
 */
package com.j265.yunnan.model;

import java.io.Serializable;
import java.util.List;

/**
 * 首页推荐数据：大图推荐和各频道节目
 */
public class MainPage implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<Banner> banner;
    private List<HomeChannelItem> channels;
    /** 热门搜索，逗号分隔 */
    private String hotkeys;

    public List<Banner> getBanner() {
        return banner;
    }

    public List<HomeChannelItem> getChannels() {
        return channels;
    }

    public String getHotkeys() {
        return hotkeys;
    }
}
