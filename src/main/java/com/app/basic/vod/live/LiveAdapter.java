/*
 * Feeds a focusable list that mixes day title rows and program rows. Each LiveItem reports its own
 * row type, and that type picks both the view built in onCreateViewHolder and the binding path in
 * onBindViewHolder. Program rows also receive the channel entry and their list position, which
 * they use for click reporting. Recycled holders are reset before reuse.
 */
package com.app.basic.vod.live;

import android.view.ViewGroup;

import com.telvino.lib.uisdk.widget.FocusRecyclerView;
import com.lib.app.model.AppConstants.ChannelRecord.ChannelEntry;

import java.util.ArrayList;
import java.util.List;

public class LiveAdapter extends FocusRecyclerView.Adapter<LiveViewHolder> {
    public static final int TYPE_TITLE = 1;
    public static final int TYPE_TIME = 2;
    /**
     * The constructor stores the caller's list itself, so this empty list only matters until
     * construction finishes.
     */
    private List<LiveItem> items = new ArrayList<>();
    private ChannelEntry site;

    public LiveAdapter(List<LiveItem> items, ChannelEntry site) {
        this.items = items;
        this.site = site;
    }

    @Override
    public void onBindViewHolder(LiveViewHolder holder, int position) {
        // The casts below hold for the shown item classes because type and class match: a
        // TYPE_TITLE item is a LiveTitleItem bound to a LiveTitleViewHolder.
        LiveItem item = items.get(position);
        switch (getItemViewType(position)) {
            case TYPE_TIME:
                ((LiveTimeViewHolder) holder).bindData(item, site, position);
                break;
            case TYPE_TITLE:
                ((LiveTitleViewHolder) holder).bindTitle(((LiveTitleItem) item).title);
                break;
        }
    }

    @Override
    public LiveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LiveViewHolder holder = null;
        switch (viewType) {
            case TYPE_TIME:
                holder = new LiveTimeViewHolder(new LiveTimeItemView(parent.getContext()));
                break;
            case TYPE_TITLE:
                holder = new LiveTitleViewHolder(new LiveTitleItemView(parent.getContext()));
                break;
        }
        return holder;
    }

    @Override
    public void onViewRecycled(LiveViewHolder holder) {
        super.onViewRecycled(holder);
        // Clears per-row state such as the reservation icon offsets, so a reused holder does not
        // show the previous row's icons.
        holder.reset();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getItemType();
    }
}
