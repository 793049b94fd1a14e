/*
 * ORMLite table row holding one search keyword.
 */
package com.j265.yunnan.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 搜索历史表的一行
 */
@DatabaseTable
public class SearchHistory {

    /**
     * The database generates the id on insert, so new rows leave it unset.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String keyword;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
