/*
 * Binds one channel group to a PrimaryItemView: the title goes into the view tag and the group
 * code is shown. A null group shows an empty string and leaves the tag unchanged.
 */
package com.hm.playsdk.viewModule.list.carousel.adapter;

import android.view.View;

import com.telvino.lib.uisdk.widget.FocusRecyclerView;
import com.hm.playsdk.info.impl.cycle.define.CycleGroupInfo;
import com.hm.playsdk.viewModule.list.carousel.view.item.PrimaryItemView;

/**
 * 分组ViewHolder
 */

public class PrimaryViewHolder extends FocusRecyclerView.ViewHolder {

    public PrimaryViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(CycleGroupInfo.CycleGroupItem item) {
        if (item != null) {
            itemView.setTag(item.title);
            ((PrimaryItemView) itemView).setData(item.code);
        } else {
            ((PrimaryItemView) itemView).setData("");
        }
    }
}
