/*
 * Binds one content tag to its recycled row, passing along whether that tag is the adapter's
 * selected one.
 */
package com.app.kids.learncourse.view;

import android.view.View;

import com.app.kids.learncourse.model.ContentTag;
import com.telvino.lib.uisdk.widget.FocusRecyclerView;

/**
 * @see com.app.kids.learncourse.view.adapter.ContentTagAdapter
 */
public class ContentTagViewHolder extends FocusRecyclerView.ViewHolder {
    private static final String TAG = ContentTagViewHolder.class.getSimpleName();

    public ContentTagViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(ContentTag data, boolean selected) {
        // A null tag leaves the row showing its previous content. A non-null tag requires itemView
        // to be a ContentTagItemView, or the cast throws.
        if (data != null) {
            ((ContentTagItemView) itemView).setData(data, selected);
        }
    }
}
