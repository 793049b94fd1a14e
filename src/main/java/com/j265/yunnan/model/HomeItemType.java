/*
 * Names the three row kinds a HomeItem can be.
 */
package com.j265.yunnan.model;

/**
 * 首页列表行的类型：频道标题、节目行、直播行
 */
public enum HomeItemType {
    Title, Program, Live
}
