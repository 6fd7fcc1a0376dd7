/*
 * Supplies course entries to a focus-aware recycler list, showing each in a LearnCourseItemView
 * whose clicks go to the listener held here. The listener is handed to each holder when it is
 * created, so it must be set before the list first builds its rows.
 */
package com.app.kids.learncourse.view.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.app.kids.learncourse.model.CourseInfo;
import com.app.kids.learncourse.view.LearnCourseItemView;
import com.app.kids.learncourse.view.LearnCourseViewHolder;
import com.telvino.lib.uisdk.widget.FocusRecyclerView;

import java.util.ArrayList;

public class LearnCourseAdapter extends FocusRecyclerView.Adapter {
    private ArrayList<CourseInfo> items;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setItems(ArrayList<CourseInfo> arrayList) {
        items = arrayList;
    }

    @Override
    public FocusRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LearnCourseItemView contentView = new LearnCourseItemView(parent.getContext());
        // Holders keep this reference, so a later setOnItemClickListener call does not reach
        // existing rows.
        return new LearnCourseViewHolder(contentView, onItemClickListener);
    }

    @Override
    public void onBindViewHolder(FocusRecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof LearnCourseViewHolder) {
            ((LearnCourseViewHolder) viewHolder).bind(getItemAt(position));
        }
    }

    @Override
    public int getItemCount() {
        return (items == null) ? 0 : items.size();
    }

    public CourseInfo getItemAt(int position) {
        // There is no upper bound check, unlike the tag adapter, so the position must be below
        // getItemCount.
        return (items != null && items.size() > 0) ? items.get(position) : null;
    }
}
