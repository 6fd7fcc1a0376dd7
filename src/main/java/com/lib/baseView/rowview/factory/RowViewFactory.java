/*
 * Builds the row holder for a view type: -1 gets a RowItemTitleView, and every other value gets a
 * plain RowView. Each view is created from the parent's context and paired with the passed pool.
 */
package com.lib.baseView.rowview.factory;

import android.view.ViewGroup;

import com.lib.baseView.rowview.templete.title.RowItemTitleView;
import com.lib.card.model.CardViewItem;
import com.lib.card.model.ModuleInfo;
import com.quadarix.rowreuse.baseview.RowView;
import com.quadarix.rowreuse.holder.RowViewHolder;
import com.quadarix.rowreuse.recycler.ItemViewPool;

public class RowViewFactory {

    /**
     * The parent only supplies the context, and the new view is not added to it here.
     */
    public static <E extends ModuleInfo> RowViewHolder<E, CardViewItem> createRowView(ViewGroup parent,
                                                                                      int viewType,
                                                                                      ItemViewPool<E, CardViewItem> template) {
        // viewType -1 gets a row with a title view
        if (viewType == -1) {
            return new RowViewHolder<>(new RowItemTitleView<>(parent.getContext()), template);
        }
        return new RowViewHolder<>(new RowView<>(parent.getContext()), template);
    }
}
