/*
 * Feeds the left-hand category column of the live-channel popup: each row is a
 * LiveChannelCategoryItemView showing one ChannelEntry's name. Focus changes on a row are passed
 * to the ItemFocusListener with that row's position. setCategories replaces the list and rebinds
 * every row, and each holder keeps the position it was last bound to so its focus callback reports
 * the row it currently shows.
 */
package com.app.basic.play.liveChannel.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.app.basic.play.liveChannel.LiveChannelCallbacks;
import com.app.basic.play.liveChannel.view.LiveChannelCategoryItemView;
import com.telvino.lib.uisdk.widget.FocusRecyclerView;
import com.lib.app.model.AppConstants;
import com.lib.util.CollectionUtils;

import java.util.List;

/**
 * Popup左侧分类适配器
 */
public class ChannelCategoryAdapter extends FocusRecyclerView.Adapter {

    /**
     * May be null; getItemCount and getItem treat null the same as an empty list.
     */
    private List<AppConstants.ChannelRecord.ChannelEntry> categories;
    private LiveChannelCallbacks.ItemFocusListener listener;

    @Override
    public FocusRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCategoryHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(FocusRecyclerView.ViewHolder holder, int position) {
        bindCategoryHolder((CategoryViewHolder) holder, position);
    }

    public ChannelCategoryAdapter(LiveChannelCallbacks.ItemFocusListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the given list itself and rebinds every row, so passing null or an empty list clears
     * the column.
     */
    public void setCategories(List<AppConstants.ChannelRecord.ChannelEntry> categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (CollectionUtils.isEmpty(categories)) {
            return 0;
        } else {
            return categories.size();
        }
    }

    /**
     * Returns null for a null or empty list and for any position outside 0..size-1; with three
     * categories, position 3 or -1 gives null.
     */
    public AppConstants.ChannelRecord.ChannelEntry getItem(int position) {
        if (CollectionUtils.isEmpty(categories)
                || position >= categories.size()
                || position < 0) {
            return null;
        } else {
            return categories.get(position);
        }
    }

    public CategoryViewHolder createCategoryHolder(ViewGroup parent, int viewType) {
        return new CategoryViewHolder(new LiveChannelCategoryItemView(parent.getContext()));
    }

    public void bindCategoryHolder(CategoryViewHolder holder, int position) {
        holder.bindData(position);
    }

    /**
     * PopView左侧分类ViewHolder
     */
    class CategoryViewHolder extends FocusRecyclerView.ViewHolder {

        /**
         * Last bound position; the focus listener is created once per holder, so this field must
         * be refreshed on every bind for recycled views to report the right row.
         */
        private int position;

        public CategoryViewHolder(LiveChannelCategoryItemView view) {
            super(view);

            // Only focus is forwarded here; category rows set no click listener.
            itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {

                    if (null != listener) {
                        listener.onItemFocusChanged(itemView, position, hasFocus);
                    }
                }
            });
        }

        void bindData(int position) {
            this.position = position;

            ((LiveChannelCategoryItemView) itemView)
                    .setText(getItem(position).name);
        }
    }

}
