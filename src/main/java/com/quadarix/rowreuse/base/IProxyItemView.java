/*
 * An item view contract that can also return a backing View.
 */
package com.quadarix.rowreuse.base;

import android.view.View;

import com.quadarix.rowreuse.data.ItemData;

public interface IProxyItemView<E extends ItemData> extends IRowItemView<E> {
    View getView();
}
