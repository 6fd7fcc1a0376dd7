/*
 * Supplies subjects to a focus-aware recycler list, with one SubjectItemView per row bound through
 * SubjectViewHolder. The items and the focus listener are kept as given. The listener is attached
 * when each row is created, so later changes skip existing rows.
 */
package com.app.kids.learncourse.view.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.app.kids.learncourse.model.SubjectInfo;
import com.app.kids.learncourse.view.SubjectItemView;
import com.app.kids.learncourse.view.SubjectViewHolder;
import com.telvino.lib.uisdk.widget.FocusRecyclerView;

import java.util.ArrayList;

public class SubjectAdapter extends FocusRecyclerView.Adapter{
    private ArrayList<SubjectInfo> subjects;
    private View.OnFocusChangeListener focusChangeListener;

    public void setItems(ArrayList<SubjectInfo> arrayList){
        subjects = arrayList;
    }

    public void setOnFocusChangeListener(View.OnFocusChangeListener listener){
        focusChangeListener = listener;
    }

    @Override
    public FocusRecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        SubjectItemView itemView = new SubjectItemView(viewGroup.getContext());
        // Each row gets the listener held at its creation time.
        itemView.setOnFocusChangeListener(focusChangeListener);
        return new SubjectViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(FocusRecyclerView.ViewHolder viewHolder, int position) {
        if(viewHolder instanceof SubjectViewHolder){
            SubjectInfo subject = getItemAt(position);
            ((SubjectViewHolder)viewHolder).bind(subject);
        }
    }

    @Override
    public int getItemCount() {
        return (subjects == null) ? 0 : subjects.size();
    }

    public SubjectInfo getItemAt(int position) {
        // A null or empty list gives null; otherwise the position must be below the list size.
        return (subjects != null && subjects.size() > 0) ? subjects.get(position) : null;
    }

}
