/*
 * Adds an item-action callback, with an action code and value, to ContentListener.
 */
package com.quadarix.rowreuse.listener;

import com.quadarix.rowreuse.data.ItemData;

public interface ContentCallback extends ContentListener{

    void onItemAction(ItemData data, int action, Object value);
}
