/*
 * Data for the recharge screen: user name, coin balance as an int, avatar address and the offered
 * top-up options, all read-only.
 */
package com.j265.yunnan.model;

import java.util.List;

/**
 * 充值页：帐号、中国币余额、头像和可选的充值项
 */
public class RechargePage {

    private String uname;
    private int account;
    private String avatar;
    private List<Topup> topups;

    public String getUname() {
        return uname;
    }

    public int getAccount() {
        return account;
    }

    public String getAvatar() {
        return avatar;
    }

    public List<Topup> getTopups() {
        return topups;
    }
}
