/*
 * An ORMLite table whose only column is an id generated on insert.
 */
package com.j265.yunnan.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 影片评分表
 */
@DatabaseTable
public class Rating {

    @DatabaseField(generatedId = true)
    private int id;
}
