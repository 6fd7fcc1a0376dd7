/*
 * Binds one channel to a SecondaryItemView: its stationCode becomes the view tag, and its index
 * and station fields are shown. A null channel shows two empty strings and leaves the tag
 * unchanged.
 */
package com.hm.playsdk.viewModule.list.carousel.adapter;

import android.view.View;

import com.telvino.lib.uisdk.widget.FocusRecyclerView;
import com.hm.playsdk.info.impl.cycle.define.CycleItemInfo;
import com.hm.playsdk.viewModule.list.carousel.view.item.SecondaryItemView;

/**
 * 频道ViewHolder
 */

public class SecondaryViewHolder extends FocusRecyclerView.ViewHolder {

    public SecondaryViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(CycleItemInfo channel) {
        if (channel != null) {
            itemView.setTag(channel.stationCode);
            ((SecondaryItemView) itemView).setData(channel.index, channel.station);
        } else {
            ((SecondaryItemView) itemView).setData("", "");
        }
    }
}
