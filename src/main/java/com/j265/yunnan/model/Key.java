/*
 * Groups search keywords under a type name; both fields have getters and setters, and keys may
 * hold any number of words.
 */
package com.j265.yunnan.model;

import java.util.List;

/**
 * 搜索关键词分组：type为组名，keys为该组的关键词
 */
public class Key {

    private List<String> keys;
    private String type;

    public List<String> getKeys() {
        return keys;
    }

    public void setKeys(List<String> keys) {
        this.keys = keys;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
