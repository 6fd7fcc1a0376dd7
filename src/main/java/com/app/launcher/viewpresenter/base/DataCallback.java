/*
 * Declares callbacks for a loaded card model and for binding one row item, with its data, at a
 * position.
 */
package com.app.launcher.viewpresenter.base;

import com.lib.card.model.CardItem;
import com.quadarix.rowreuse.data.ItemData;

public interface DataCallback {
    void onDataLoaded(CardItem model);

    void onBindItem(ItemData itemData, int position, Object data);
}
