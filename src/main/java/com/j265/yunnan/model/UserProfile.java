/*
 * A user profile read from the server and also stored as an ORMLite row. Editable personal and
 * contact fields have setters. Identity, avatar, the verification flag and the counters have
 * getters only.
 */
package com.j265.yunnan.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 用户资料：服务器返回的用户信息，也按uid存在本地表中（按uname查找）
 */
@DatabaseTable
public class UserProfile {

    /**
     * The server's uid is itself the primary key, not a generated one, so two profiles with the
     * same uid refer to the same row.
     */
    @DatabaseField(id = true)
    private int uid;
    @DatabaseField
    private String uname;
    @DatabaseField
    private String nickname;
    @DatabaseField
    private String email;
    @DatabaseField
    private boolean emailVerify;
    @DatabaseField
    private String mobile;
    @DatabaseField
    private String avatar;
    @DatabaseField
    private String location;
    @DatabaseField
    private String gender;
    /**
     * The gift counts and the coin balance are int columns; a freshly built object holds 0 in
     * each.
     */
    @DatabaseField
    private int gift_sent;
    @DatabaseField
    private int gift_rec;
    @DatabaseField
    private int china_coin;

    public int getUid() {
        return uid;
    }

    public String getUname() {
        return uname;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isEmailVerify() {
        return emailVerify;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public int getGift_sent() {
        return gift_sent;
    }

    public int getGift_rec() {
        return gift_rec;
    }

    public int getChina_coin() {
        return china_coin;
    }
}
