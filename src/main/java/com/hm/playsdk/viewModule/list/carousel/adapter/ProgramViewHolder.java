/*
 * Binds one program to a ThirdItemView: its sid becomes the view tag, and the begin time, end time
 * and title are shown. A null item shows three empty strings and leaves the tag unchanged.
 */
package com.hm.playsdk.viewModule.list.carousel.adapter;

import android.view.View;

import com.telvino.lib.uisdk.widget.FocusRecyclerView;
import com.hm.playsdk.info.impl.cycle.define.CycleItemInfo;
import com.hm.playsdk.viewModule.list.carousel.view.item.ThirdItemView;

/**
 * 节目单ViewHolder
 */

public class ProgramViewHolder extends FocusRecyclerView.ViewHolder {

    public ProgramViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(CycleItemInfo.PROGRAM_LIST.PROGRAM_ITEM item) {
        if (item != null) {
            itemView.setTag(item.sid);
            ((ThirdItemView) itemView).setData(item.beginTime, item.endTime, item.title);
        } else {
            ((ThirdItemView) itemView).setData("", "", "");
        }
    }

}
