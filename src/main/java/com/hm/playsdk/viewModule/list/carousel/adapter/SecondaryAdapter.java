/*
 * Adapter for the second menu column, the channels of the selected group. setChannelGroup builds a
 * map from group title to channel list. selectGroup then swaps in the list for one title, and row
 * binding and the lookups by position or station code all read that current list. Rows are
 * SecondaryItemViews that share one click listener.
 */
package com.hm.playsdk.viewModule.list.carousel.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.telvino.lib.uisdk.widget.FocusRecyclerView;
import com.hm.playsdk.info.impl.cycle.define.CycleGroupInfo;
import com.hm.playsdk.info.impl.cycle.define.CycleItemInfo;
import com.hm.playsdk.viewModule.list.carousel.view.item.SecondaryItemView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SecondaryAdapter extends FocusRecyclerView.Adapter {

    public void setChannelGroup(CycleGroupInfo groups) {
        this.groups = groups;
        buildIndex();
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * 选择其中一组
     *
     * @param title 分组标题
     */
    public void selectGroup(String title) {
        // A title missing from the map sets the current list to null, so the column shows no rows.
        this.currentChannels = channelGroups.get(title);
    }

    public int indexOfStation(String code) {
        // Returns the first row whose stationCode equals code. It returns 0 when nothing matches,
        // so a miss looks the same as a match on row 0.
        int index = 0;

        if (currentChannels != null && currentChannels.size() > 0) {
            for (int i = 0; i < currentChannels.size(); ++i) {
                CycleItemInfo channelInfo = currentChannels.get(i);
                if (channelInfo != null && TextUtils.equals(code,
                        channelInfo.stationCode)) {
                    return i;
                }
            }
        }
        return index;
    }

    public CycleItemInfo getStation(int position) {
        // Null when no group list is selected; otherwise position must be within that list.
        return currentChannels != null ? currentChannels.get(position) : null;
    }

    public CycleItemInfo findStation(String stationCode) {
        if (currentChannels != null && currentChannels.size() > 0) {
            for (int i = 0; i < currentChannels.size(); ++i) {
                CycleItemInfo channel = currentChannels.get(i);
                // Returns the matching channel itself, or null when no row matches.
                if (channel != null && channel.stationCode.equals(stationCode)) {
                    return channel;
                }
            }
        }
        return null;
    }

    @Override
    public FocusRecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        SecondaryItemView itemView = new SecondaryItemView(viewGroup.getContext());
        itemView.setOnClickListener(clickListener);

        return new SecondaryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(FocusRecyclerView.ViewHolder viewHolder, int index) {
        CycleItemInfo item = currentChannels.get(index);
        ((SecondaryViewHolder) viewHolder).bind(item);
    }

    @Override
    public int getItemCount() {
        return currentChannels == null ? 0 : currentChannels.size();
    }

    private void buildIndex() {
        // Null or empty groups keep the previous map. A repeated title keeps only the last group's
        // channels, because put overwrites.
        if (groups != null && groups.groups != null && groups.groups.size() > 0) {
            channelGroups = new HashMap<>();

            List<CycleGroupInfo.CycleGroupItem> list = groups.groups;
            int size = list.size();

            for (int i = 0; i < size; ++i) {
                CycleGroupInfo.CycleGroupItem group = list.get(i);

                channelGroups.put(group.title, group.channels);
            }
        }
    }

    private List<CycleItemInfo> currentChannels;

    private CycleGroupInfo groups;

    private Map<String, List<CycleItemInfo>> channelGroups;

    private View.OnClickListener clickListener;
}
