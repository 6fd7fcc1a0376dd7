/*
 * Creates the row holder for each view type and gives every holder the same item pool. Type -1
 * gets a RecTitleHolder. Any other type gets a RowView with right-side parent focus search
 * disabled.
 */
package com.app.basic.rec.holder;

import android.view.ViewGroup;

import com.lib.card.model.CardViewItem;
import com.lib.card.model.ModuleInfo;
import com.quadarix.rowreuse.baseview.RowView;
import com.quadarix.rowreuse.holder.RowViewHolder;
import com.quadarix.rowreuse.recycler.ItemViewPool;

public class RecRowHolderFactory {
    public static RowViewHolder<ModuleInfo, CardViewItem> create(ViewGroup parent, int viewType, ItemViewPool<ModuleInfo, CardViewItem> itemPool) {
        // -1 is the row type that the manager's row spacing treats as a title row.
        if (viewType == -1) {
            RecTitleHolder row = new RecTitleHolder(parent.getContext());
            return new RowViewHolder<>(row, itemPool);
        }
        RowView<ModuleInfo, CardViewItem> row = new RowView<>(parent.getContext());
        row.setDisableRightParentFocusSearch(true);
        return new RowViewHolder<>(row, itemPool);
    }
}
