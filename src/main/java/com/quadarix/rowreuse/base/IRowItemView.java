/*
 * Contract for one item view in a row. It takes item data and a listener with its position, and
 * reports its row. It also handles position, image recycling and scroll state, and names its focus
 * view.
 */
package com.quadarix.rowreuse.base;

import android.graphics.Rect;
import android.view.View;

import com.quadarix.rowreuse.data.ItemData;
import com.quadarix.rowreuse.data.RowData;
import com.quadarix.rowreuse.listener.ContentListener;

public interface IRowItemView<E extends ItemData> {


    void setContentListener(ContentListener contentListener, int position);
    RowData getRowData();

    void setData(E data);
    E getData();

    void initPosition(Rect rect);

    void recycleImg();
    String getImgRecyleTag();
    void setImgRecyleTag(String imgRecyleTag);

    void onScrollState(int newState);

    View getFocusView();
}
