/*
 * Supplies course banners to a focus-aware recycler list, drawing each in a
 * NewLearnParkCourseItemView but binding it through SubjectViewHolder. That holder takes a
 * SubjectInfo and casts its view to SubjectItemView, so this pairing depends on the banner and
 * view types fitting those. The focus listener is attached when each row is created, so it must be
 * set before the list builds its rows.
 */
package com.app.kids.learncourse.view.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.app.kids.learncourse.model.LearnParkModels;
import com.app.kids.learncourse.view.NewLearnParkCourseItemView;
import com.app.kids.learncourse.view.SubjectViewHolder;
import com.telvino.lib.uisdk.widget.FocusRecyclerView;

import java.util.ArrayList;

public class NewLearnParkSubjectAdapter extends FocusRecyclerView.Adapter {
    private ArrayList<LearnParkModels.CourseBanner> items;
    private View.OnFocusChangeListener focusChangeListener;

    public void setItems(ArrayList<LearnParkModels.CourseBanner> arrayList) {
        items = arrayList;
    }

    public void setOnFocusChangeListener(View.OnFocusChangeListener listener){
        focusChangeListener = listener;
    }

    @Override
    public FocusRecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        NewLearnParkCourseItemView itemView = new NewLearnParkCourseItemView(viewGroup.getContext());
        itemView.setOnFocusChangeListener(focusChangeListener);
        return new SubjectViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(FocusRecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof SubjectViewHolder) {
            ((SubjectViewHolder) viewHolder).bind(getItemAt(position));
        }
    }

    @Override
    public int getItemCount() {
        return (items == null) ? 0 : items.size();
    }

    public LearnParkModels.CourseBanner getItemAt(int position) {
        // There is no upper bound check, so the position must be below getItemCount.
        return (items != null && items.size() > 0) ? items.get(position) : null;
    }

}
