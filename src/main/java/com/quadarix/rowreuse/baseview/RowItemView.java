/*
 * A FocusRelativeLayout base for one item in a row. It stores its item data and an image recycle
 * tag, and reports itself as its focus view. Its row data is found through the parent chain rather
 * than stored. The listener, position, image recycling and scroll hooks are empty here.
 */
package com.quadarix.rowreuse.baseview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.quadarix.rowreuse.data.ItemData;
import com.quadarix.rowreuse.data.RowData;
import com.quadarix.rowreuse.base.IRowItemView;
import com.quadarix.rowreuse.base.RowItemBinder;
import com.quadarix.rowreuse.listener.ContentListener;

public class RowItemView<E extends ItemData> extends FocusRelativeLayout implements IRowItemView<E> {

    private E data;
    private String imgRecycleTag;

    public RowItemView(Context context) {
        super(context);
    }

    public RowItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RowItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void setContentListener(ContentListener contentListener, int position) {

    }

    @Override
    public void setData(E data) {
        this.data = data;
    }


    @Override
    public E getData() {
        return data;
    }


    @Override
    public RowData getRowData() {
        // Asks the parent for the row. A RowItemBinder parent supplies its row directly, and a
        // parent item view looks further up. Any other parent, or no parent, yields null.
        ViewParent parent = getParent();
        if (parent instanceof RowItemBinder){
            return ((RowItemBinder) parent).getData();
        }else if (parent instanceof IRowItemView){
            return ((IRowItemView) parent).getRowData();
        }
        return null;
    }

    @Override
    public void initPosition(Rect rect) {

    }

    @Override
    public void recycleImg() {

    }

    @Override
    public String getImgRecyleTag() {
        return imgRecycleTag;
    }

    @Override
    public void setImgRecyleTag(String imgRecyleTag) {
        this.imgRecycleTag = imgRecyleTag;
    }

    @Override
    public void onScrollState(int newState) {

    }

    @Override
    public View getFocusView() {
        // The whole item is its own focus target.
        return this;
    }


}
