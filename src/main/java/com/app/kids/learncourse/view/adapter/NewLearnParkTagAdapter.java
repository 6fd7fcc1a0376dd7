/*
 * Reuses ContentTagAdapter's items, selection, click handling and binding, changing only the row
 * view to NewLearnParkTagItemView.
 */
package com.app.kids.learncourse.view.adapter;

import android.view.ViewGroup;

import com.app.kids.learncourse.view.ContentTagItemView;
import com.app.kids.learncourse.view.ContentTagViewHolder;
import com.app.kids.learncourse.view.NewLearnParkTagItemView;
import com.telvino.lib.uisdk.widget.FocusRecyclerView;

public class NewLearnParkTagAdapter extends ContentTagAdapter {
    public NewLearnParkTagAdapter(){
        super();
    }
    @Override
    public FocusRecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        ContentTagItemView itemView = new NewLearnParkTagItemView(viewGroup.getContext());
        // The inherited focus listener is read only here, when a row is created, so it must be set
        // before rows are built.
        itemView.setOnFocusChangeListener(focusChangeListener);
        return new ContentTagViewHolder(itemView);
    }
}
