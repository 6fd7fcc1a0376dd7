/*
 * Holds one item of a detail-page module and presents it to the row-reuse list through ItemData,
 * tagged by its link type and sized by its margins.
 */
package com.app.basic.detail.model;

import android.graphics.Rect;

import com.quadarix.rowreuse.data.ItemData;

/**
 * 详情页模块中的一项内容
 */
public class DetailCard implements ItemData {
    public String title;
    public String imgUrl;
    public String tagIconCode;
    public String sid;
    public String score;
    public String contentType;
    public int linkType;
    public String linkValue;
    public String markCode;
    public String productCode;
    public String jumpParameter;
    public String packageName;
    public String parentSid;
    public String alg;
    public String biz;
    public int index;
    public String moduleTitle;
    public DetailBlock.Margins padding;
    public String parentCode;
    public String moduleCode;

    @Override
    public String getTag() {
        // The tag is the decimal text of linkType, so cards with the same link type share a tag;
        // linkType 0 gives "0".
        return String.valueOf(linkType);
    }

    @Override
    public Rect getBounds() {
        // With no padding the bounds are an empty Rect of zeros; otherwise left, top, right and
        // bottom are copied from the margins.
        return padding == null ? new Rect() : new Rect(padding.left, padding.top, padding.right, padding.bottom);
    }
}
