/*
 * Feeds CommentInfo entries to a FocusRecyclerView by creating one CommentItemView per holder and
 * passing it the entry at each bound position through setData.
 */
package com.app.basic.detail.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.app.basic.detail.model.CommentInfo;
import com.app.basic.detail.module.summaryComment.CommentItemView;
import com.telvino.lib.uisdk.widget.FocusRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class CommentRecyclerAdapter extends FocusRecyclerView.Adapter {
    /**
     * The constructor assignment replaces this initial list, so the field is null if the
     * constructor receives null.
     */
    private ArrayList<CommentInfo> comments = new ArrayList<>();

    /**
     * The argument is cast, so it must be an ArrayList or null; it is held by reference, not
     * copied.
     */
    public CommentRecyclerAdapter(List<CommentInfo> data) {
        comments = (ArrayList<CommentInfo>) data;
    }

    @Override
    public FocusRecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        CommentItemView itemView = new CommentItemView(viewGroup.getContext());
        return new CommentViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(FocusRecyclerView.ViewHolder viewHolder, int position) {
        // A position outside the list leaves the reused view showing whatever it was last bound
        // to.
        if (comments != null && comments.size() > 0 && position < comments.size()) {
            CommentItemView itemView = (CommentItemView) viewHolder.itemView;
            CommentInfo commentInfo = comments.get(position);
            itemView.setData(commentInfo);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return comments != null ? comments.size() : 0;
    }

    /**
     * Adds nothing to the base holder; the row view is reached through itemView.
     */
    static class CommentViewHolder extends FocusRecyclerView.ViewHolder {

        public CommentViewHolder(View itemView) {
            super(itemView);
        }
    }
}
