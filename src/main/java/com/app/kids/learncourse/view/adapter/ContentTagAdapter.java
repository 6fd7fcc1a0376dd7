/*
 * Backs a focus-aware recycler list of content tags and marks at most one position as selected.
 * Callers set the items, the selected index and the listeners; the recycler then calls
 * onCreateViewHolder and onBindViewHolder. The focus listener is attached once per created row. A
 * fresh click listener carrying the bound position is attached on every bind, so selection changes
 * reach the screen only when rows are rebound.
 */
package com.app.kids.learncourse.view.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.app.kids.learncourse.model.ContentTag;
import com.app.kids.learncourse.view.ContentTagItemView;
import com.app.kids.learncourse.view.ContentTagViewHolder;
import com.telvino.lib.uisdk.widget.FocusRecyclerView;

import java.util.ArrayList;

public class ContentTagAdapter extends FocusRecyclerView.Adapter {
    private ArrayList<? extends ContentTag> items;
    /**
     * Starts at 0, so the first tag shows as selected until set otherwise; -1 means no selection.
     */
    private int selectedPosition; // 被选中的position
    protected View.OnFocusChangeListener focusChangeListener;

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnFocusChangeListener(View.OnFocusChangeListener focusChangeListener){
        this.focusChangeListener = focusChangeListener;
    }

    public void setSelectedPosition(int selectedPosition){
        this.selectedPosition = selectedPosition;
    }

    /**
     * Drops the selection if it is still at the given position.
     */
    public void clearSelectedPosition(int position) {
        // Example: with position 3 selected, clearing 3 sets -1, while clearing 2 leaves 3
        // selected.
        if (this.selectedPosition == position) {
            this.selectedPosition = -1;
        }
    }

    public void setItems(ArrayList<? extends ContentTag> arrayList) {
        this.items = arrayList;
    }

    @Override
    public FocusRecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        ContentTagItemView itemView = new ContentTagItemView(viewGroup.getContext());
        // The focus listener is read only here, when a row is created, so it must be set before
        // the first holders are made.
        itemView.setOnFocusChangeListener(focusChangeListener);
        return new ContentTagViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(FocusRecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof ContentTagViewHolder) {
            ((ContentTagViewHolder) viewHolder).bind(getItemAt(position), position == selectedPosition);
            ((ContentTagViewHolder) viewHolder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onItemClickListener!=null){
                        onItemClickListener.onItemClick(position,v);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    private ContentTag getItemAt(int position) {
        // A position at or beyond the list size yields null, which bind ignores.
        return (items != null && items.size() > 0 && position < items.size()) ? items.get(position) : null;
    }
}
