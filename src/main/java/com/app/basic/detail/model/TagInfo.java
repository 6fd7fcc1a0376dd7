/*
 * Holds one detail-page tag: its id, display name and view type.
 */
package com.app.basic.detail.model;

/**
 * 详情页标签
 */
public class TagInfo {
    public String tagId;
    public String tagName;
    public int viewType;
}
