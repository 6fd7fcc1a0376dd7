/*
 * Adapts a list of rows plus optional header and footer binders to a FocusRecyclerView. Positions
 * run headers first, then data rows, then footers. Header and footer binders are stored under
 * offset keys that also serve as their view types. Row holders come from the ItemViewPool, while
 * header and footer binders are wrapped in an EmptyRowHolder. Only row positions are bound, and
 * recycled holders are released through onRelease.
 */
package com.quadarix.rowreuse.adapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import com.telvino.lib.uisdk.widget.FocusRecyclerView;
import com.quadarix.rowreuse.data.ItemData;
import com.quadarix.rowreuse.data.RowData;
import com.quadarix.rowreuse.base.RowItemBinder;
import com.quadarix.rowreuse.listener.ContentListener;
import com.quadarix.rowreuse.recycler.ItemViewPool;
import com.quadarix.rowreuse.holder.EmptyRowHolder;
import com.quadarix.rowreuse.holder.RowViewHolder;

import java.util.List;

public class RowRecycleAdapter<T extends RowData, E extends ItemData> extends FocusRecyclerView.Adapter {

    private List<T> data;
    private final ContentListener listener;
    private final ItemViewPool<T, E> factory;

    /**
     * Header view types start at 100000 and footer view types at 200000. Row types from getRowType
     * must stay clear of these ranges, or a row would be taken for a header or footer.
     */
    private static final int HEADER_KEY_OFFSET = 100000;
    private static final int FOOTER_KEY_OFFSET = 200000;

    private SparseArray<RowItemBinder> headerViews = new SparseArray<>();
    private SparseArray<RowItemBinder> footerViews = new SparseArray<>();


    public RowRecycleAdapter(List<T> data, ContentListener listener, ItemViewPool<T, E> mFactory) {
        this.data = data;
        this.listener = listener;
        this.factory = mFactory;
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + getFooterCount() + getDataCount();
    }

    /**
     * Skips the headers to get a data index: with one header, position 2 reads data.get(1).
     */
    public T getItem(int position) {
        return data.get(position - getHeaderCount());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public ItemViewPool<T, E> getFactory() {
        return factory;
    }

    /**
     * A view type found in the header or footer map gets its stored binder wrapped in a holder.
     * Any other type is a row type and goes to the factory.
     */
    public RowViewHolder<T, E> createItemView(ViewGroup parent, int viewType) {
        if (headerViews.get(viewType) != null){
            return EmptyRowHolder.wrap(headerViews.get(viewType));
        }else if (footerViews.get(viewType) != null){
            return EmptyRowHolder.wrap(footerViews.get(viewType));
        }else
        return factory.obtainHolder(parent, viewType);
    }

    /**
     * Header and footer holders are never bound. Row holders get the listener with their adapter
     * position before the row itself.
     */
    public void bindItemView(RowViewHolder<T, E> holder, int position) {
        if (!isHeaderPosition(position) && !isFooterPosition(position)){
            holder.setContentListener(listener, position);
            holder.setRow(getItem(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)){
            // Header keys are added in increasing order from 100000, so the key at index position
            // is that header's view type.
            return headerViews.keyAt(position);
        }else if (isFooterPosition(position)){
            // Subtracts headers and rows to get the footer index: with one header and three rows,
            // position 4 is footer 0, which has view type 200000.
            return footerViews.keyAt(position - getHeaderCount() - getDataCount());
        }else {
            return getItem(position).getRowType();
        }
    }

    @Override
    public FocusRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemView(parent, viewType);
    }

    @Override
    public void onViewRecycled(FocusRecyclerView.ViewHolder holder) {
        recycleItemView((RowViewHolder<T, E>)holder);
    }

    public void recycleItemView(RowViewHolder<T, E> holder) {
        holder.onRelease();
    }

    @Override
    public void onBindViewHolder(FocusRecyclerView.ViewHolder holder, int position) {
        bindItemView((RowViewHolder) holder, position);
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    public boolean isHeaderPosition(int position){
        return position < getHeaderCount();
    }

    public boolean isFooterPosition(int position){
        return position >= getHeaderCount() + getDataCount();
    }

    private int getDataCount() {
        // A null list counts as zero rows.
        return null==data?0:data.size();
    }
    public void addHeaderView(RowItemBinder view){
        // The key is the current count plus the offset, so the first header gets 100000 and the
        // second gets 100001.
        headerViews.put(headerViews.size() + HEADER_KEY_OFFSET, view);
    }

    public void addFooterView(RowItemBinder view){
        footerViews.put(footerViews.size() + FOOTER_KEY_OFFSET, view);
    }

    public int getHeaderCount() {
        return headerViews.size();
    }
    public int getFooterCount() {
        return footerViews.size();
    }
}
