/*
 * One row of detail page data. Its row type decides which item list getItems returns to the
 * row-reuse framework.
 */
package com.app.basic.detail.model;

import com.hm.playsdk.info.impl.vod.VodPlayInfoBuilder;
import com.quadarix.rowreuse.data.ItemData;
import com.quadarix.rowreuse.data.RowData;

import java.util.List;

/**
 * 详情页各个模块数据
 */
public class DetailInfo implements RowData {

    public String id;
    public int type;
    public String title;//标题
    public String image;
    public String subtitle;
    public String description;

    public List<DetailBlock> tags;
    public List<DetailCard> rows;
    public List<ActorInfo> actors;
    public boolean hasMore;

    public List<VodPlayInfoBuilder> programs;//花絮视屏列表

    public List<AdModuleInfo> ads;//广告列表

    private int viewType;

    /**
     * The index passed in is stored as the row type that getRowType and getItems read.
     */
    @Override
    public void setFocusIndex(int focusIndex) {
        this.viewType = focusIndex;
    }

    @Override
    public int getRowType() {
        return viewType;
    }

    @Override
    public List<? extends ItemData> getItems() {
        // For example, type 200 returns programs and 400 returns ads, while 100 and any other
        // value return rows; tags and actors are never returned here.
        switch (getRowType()) {
            case 100:
                return rows;
            case 200:
                return programs;
            case 400:
                return ads;
            default:
                return rows;
        }
    }
}
