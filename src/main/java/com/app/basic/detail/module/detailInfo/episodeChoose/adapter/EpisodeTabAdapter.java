/*
 * Shows the episode group tabs from the shared detail info in a FocusRecyclerView, one
 * EpisodeChooseTabItem per DetailDisplayConfig. The adapter stays empty until loadTabs is called.
 * loadTabs picks the descending or ascending group list from the detail info's reversed flag, so
 * calling it again after that flag changes swaps the tab order. Holders pass clicks and focus
 * changes, with their stored position and its config, to the one ItemListener.
 */
package com.app.basic.detail.module.detailInfo.episodeChoose.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.app.basic.detail.manager.DetailDataManager;
import com.app.basic.detail.model.DetailDisplayConfig;
import com.app.basic.detail.module.detailInfo.episodeChoose.view.EpisodeChooseTabItem;
import com.telvino.lib.uisdk.widget.FocusRecyclerView;
import com.lib.baseView.item.ItemListener;

import java.util.List;

public class EpisodeTabAdapter extends FocusRecyclerView.Adapter {

    private ItemListener<DetailDisplayConfig> itemListener;

    private List<DetailDisplayConfig> tabs;

    public void setItemListener(ItemListener<DetailDisplayConfig> itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * 读取tab
     */
    public void loadTabs() {
        // getDetailInfo() is dereferenced without a null check, so the detail info must be loaded
        // before loadTabs runs.
        if (DetailDataManager.getInstance().getDetailInfo().reversed) {
            // The list is used by reference, so the tabs show whatever the detail info holds at
            // the next redraw.
            tabs = DetailDataManager.getInstance().getDetailInfo().descendingGroups;
        } else {
            tabs = DetailDataManager.getInstance().getDetailInfo().ascendingGroups;
        }
        notifyDataSetChanged();
    }

    @Override
    public FocusRecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int i) {
        return createHolder(group, i);
    }

    @Override
    public void onBindViewHolder(FocusRecyclerView.ViewHolder holder, int position) {
        bindHolder((TabHolder) holder, position);
    }

    /**
     * 创建Item
     */
    public TabHolder createHolder(ViewGroup group, int viewType) {
        // Every row uses the same tab view; viewType plays no part.
        return new TabHolder(new EpisodeChooseTabItem(group.getContext()));
    }

    /**
     * 绑定Item
     */
    public void bindHolder(TabHolder holder, int position) {
        if (holder instanceof TabHolder) {
            holder.bind(position);
        }
    }

    @Override
    public int getItemCount() {
        // A null list, before loadTabs runs, counts as zero rows.
        return tabs == null ? 0 : tabs.size();
    }

    public DetailDisplayConfig getItem(int position) {
        int size = getItemCount();
        return (position >= 0 && position < size) ? tabs.get(position) : null;
    }

    public class TabHolder extends FocusRecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener {

        private int position;

        public TabHolder(View view) {
            super(view);
            view.setOnFocusChangeListener(this);
            view.setOnClickListener(this);
        }

        public void bind(int position) {
            this.position = position;
            // layoutName becomes the tab title and visible becomes its highlighted flag; item is
            // used without a null check, so the position must be inside the tab list.
            DetailDisplayConfig item = getItem(position);
            ((EpisodeChooseTabItem) itemView).setData(item.layoutName, item.visible);
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (itemListener != null) {
                // Focus gain and loss both come through onItemClickWithFlag, with hasFocus as the
                // flag.
                itemListener.onItemClickWithFlag(v, position, hasFocus, getItem(position));
            }
        }

        @Override
        public void onClick(View v) {
            if (itemListener != null) {
                // Receives the position stored at the last bind.
                itemListener.onItemClick(v, position, getItem(position));
            }
        }
    }

}
