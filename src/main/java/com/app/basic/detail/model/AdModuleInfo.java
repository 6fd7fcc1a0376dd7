/*
 * Ad module data for a row-reuse list: it holds the ad position info and reports an empty tag and
 * a zero-size Rect as its bounds.
 */
package com.app.basic.detail.model;

import android.graphics.Rect;

import com.lib.ad.define.AdDefine;
import com.quadarix.rowreuse.data.ItemData;

/**
 * 广告数据
 */
public class AdModuleInfo implements ItemData {

    // 广告位信息
    public AdDefine.AdTypePositionInfo adPosition;

    @Override
    public String getTag() {
        return "";
    }

    @Override
    public Rect getBounds() {
        return new Rect(0, 0, 0, 0);
    }
}
