/*
 * One gift entry with its image address, count and unit price, all three read-only through
 * getters.
 */
package com.j265.yunnan.model;

/**
 * 礼物记录：礼物图片、数量和单价（中国币）
 */
public class GiftRecord {

    private String gift_url;
    private int gift_num;
    private int gift_price;

    public String getGift_url() {
        return gift_url;
    }

    public int getGift_num() {
        return gift_num;
    }

    public int getGift_price() {
        return gift_price;
    }
}
