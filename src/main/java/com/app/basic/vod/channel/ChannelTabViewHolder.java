/*
 * Holds one ChannelLeftTabItemView and binds a channel entry to it: the title text, the shared
 * focus listener, and the divided-status rule that only row 0 gets.
 */
package com.app.basic.vod.channel;

import android.text.TextUtils;
import android.view.View;

import com.app.basic.vod.VodLeftViewManager;
import com.telvino.lib.uisdk.widget.FocusRecyclerView;
import com.lib.app.model.AppConstants;

public class ChannelTabViewHolder extends FocusRecyclerView.ViewHolder {
    ChannelLeftTabItemView tabItem;
    public ChannelTabViewHolder(View itemView) {
        super(itemView);
        tabItem = (ChannelLeftTabItemView) itemView;
    }

    public void bindData(AppConstants.ChannelRecord.ChannelEntry data, int position, VodLeftViewManager.PositionFocusListener focusListener){

        // Only the first row keeps its selected look when focus leaves it upward; every other row
        // is bound with false, so a recycled view drops an earlier setting.
        tabItem.setStatusDivided(position == 0, View.FOCUS_UP);
        tabItem.titleView.setText(TextUtils.isEmpty(data.title)?"":data.title);
        tabItem.setOnFocusChangeListener(focusListener);
    }
}
