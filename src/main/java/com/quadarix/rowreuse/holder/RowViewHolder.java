/*
 * Adapts a row binder view to a FocusRecyclerView holder. The constructor passes the shared item
 * pool to the binder, setRow stores the row and binds it with that pool, and each lifecycle,
 * listener and scroll call is forwarded to the held view. The binder must also be a View, since
 * the base holder receives it cast to one.
 */
package com.quadarix.rowreuse.holder;

import android.view.View;

import com.telvino.lib.uisdk.widget.FocusRecyclerView;
import com.quadarix.rowreuse.data.ItemData;
import com.quadarix.rowreuse.data.RowData;
import com.quadarix.rowreuse.base.RowItemBinder;
import com.quadarix.rowreuse.base.RowItemLifecycle;
import com.quadarix.rowreuse.listener.ContentListener;
import com.quadarix.rowreuse.recycler.ItemViewPool;

public class RowViewHolder<T extends RowData, E extends ItemData>
        extends FocusRecyclerView.ViewHolder implements RowItemLifecycle {

    private T row;
    private final ItemViewPool<T, E> recycler;

    /**
     * The binder gets the pool at construction, so it can obtain item views before its first
     * setData.
     */
    public RowViewHolder(RowItemBinder<T, E> binder, ItemViewPool<T, E> recycler) {
        super((View) binder);
        this.recycler = recycler;
        binder.setRecycler(recycler);
    }

    /**
     * Stores the row for getRow, then binds it, which reuses or replaces the view's item children.
     */
    public void setRow(T row){
        this.row = row;
        ((RowItemBinder) itemView).setData(row, recycler);
    }

    public T getRow(){
        return row;
    }

    public ItemViewPool getRecycler(){
        return recycler;
    }

    @Override
    public void onRelease() {
        ((RowItemBinder) itemView).onRelease();
    }

    @Override
    public void onStop() {
        ((RowItemBinder) itemView).onStop();
    }

    @Override
    public void onPause() {
        ((RowItemBinder) itemView).onPause();
    }

    @Override
    public void onResume() {
        ((RowItemBinder) itemView).onResume();
    }

    @Override
    public void onStart() {
        ((RowItemBinder) itemView).onStart();
    }

    @Override
    public void setContentListener(ContentListener listener, int contentMode) {
        ((RowItemBinder) itemView).setContentListener(listener, contentMode);
    }

    @Override
    public void onScrollStateChanged(int scrollState) {
        ((RowItemBinder) itemView).onScrollStateChanged(scrollState);
    }
}
