/*
 * Adapter for the first menu column, the channel groups. setGroups takes the group list out of a
 * CycleGroupInfo, and each row is a PrimaryItemView bound through PrimaryViewHolder. selectGroup
 * records the chosen position and returns that group's title, the same key
 * SecondaryAdapter.selectGroup looks up.
 */
package com.hm.playsdk.viewModule.list.carousel.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.telvino.lib.uisdk.widget.FocusRecyclerView;
import com.hm.playsdk.info.impl.cycle.define.CycleGroupInfo;
import com.hm.playsdk.viewModule.list.carousel.view.item.PrimaryItemView;

import java.util.List;

public class GroupAdapter extends FocusRecyclerView.Adapter {

    private CycleGroupInfo groups;

    private List<CycleGroupInfo.CycleGroupItem> items;

    public void setGroups(CycleGroupInfo groups) {
        this.groups = groups;

        // A null info keeps the previous items, so the row count does not drop to zero.
        if (this.groups != null) {
            items = groups.groups;
        }
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * 选择某个分组
     *
     * @param index 分组下标
     * @return 分组的标题
     */
    public String selectGroup(int index) {
        this.selectedPosition = index;
        // Returns an empty string when there are no items or the entry is null. index must be
        // within the list.
        return items == null || items.get(index) == null ? "" : items.get(index)
                .title;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public FocusRecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return new PrimaryViewHolder(new PrimaryItemView(viewGroup.getContext()));
    }

    @Override
    public void onBindViewHolder(FocusRecyclerView.ViewHolder viewHolder, int index) {
        CycleGroupInfo.CycleGroupItem item = items.get(index);
        ((PrimaryViewHolder) viewHolder).bind(item);
    }

    @Override
    public int getItemCount() {
        // No groups means zero rows.
        return items == null ? 0 : items.size();
    }

    private View.OnClickListener clickListener;

    private int selectedPosition;
}
