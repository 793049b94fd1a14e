/*
 * One recharge option; both title and price are strings, not numbers.
 */
package com.j265.yunnan.model;

/**
 * 充值项：title为中国币数量，price为价格（元）
 */
public class Topup {

    private String title;
    private String price;

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }
}
