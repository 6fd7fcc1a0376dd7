/*
 * A row's items, its view type and a settable focus index.
 */
package com.quadarix.rowreuse.data;

import java.util.List;

public interface RowData {
    List<? extends ItemData> getItems();
    int getRowType();

    void setFocusIndex(int focusIndex);
}
