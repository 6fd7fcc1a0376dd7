/*
 * Attaches one row's data and its item view pool to a row view, on top of the row lifecycle
 * callbacks.
 */
package com.quadarix.rowreuse.base;

import com.quadarix.rowreuse.data.ItemData;
import com.quadarix.rowreuse.data.RowData;
import com.quadarix.rowreuse.recycler.ItemViewPool;

public interface RowItemBinder<T extends RowData, E extends ItemData> extends RowItemLifecycle{



    void setRecycler(ItemViewPool<T,E> itemViewPool);

    T getData();

    void setData(T rowData, ItemViewPool<T, E> itemViewPool);

}
