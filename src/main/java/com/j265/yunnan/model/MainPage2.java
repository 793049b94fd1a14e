/*
 * Same banner data as MainPage but with one channel instead of a list, and not Serializable.
 */
package com.j265.yunnan.model;

import java.util.List;

/**
 * 首页国内/国际/要闻数据：大图推荐和单个频道的节目
 */
public class MainPage2 {

    private List<Banner> banner;
    private HomeChannelItem channels;

    public List<Banner> getBanner() {
        return banner;
    }

    public HomeChannelItem getChannels() {
        return channels;
    }
}
