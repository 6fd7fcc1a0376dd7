/*
 * Abstract source of row holders and item views that keeps released item views in lists keyed by
 * tag for reuse. obtainItemView takes the oldest pooled view for the item's tag or asks the
 * subclass to create one, then sets its position and image tag. addToPool puts a view back unless
 * that tag's list is full. RowView reads recycleMode to decide what a release does, and the
 * default mode 2 also returns views to the pool.
 */
package com.quadarix.rowreuse.recycler;

import android.util.SparseArray;
import android.view.ViewGroup;

import com.quadarix.rowreuse.data.ItemData;
import com.quadarix.rowreuse.data.RowData;
import com.quadarix.rowreuse.base.IRowItemView;
import com.quadarix.rowreuse.holder.RowViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ItemViewPool<T extends RowData, E extends ItemData> {

    private int recycleMode = 2;

    private SparseArray<RowViewHolder<T, E>> holderPools = new SparseArray<>();
    private Map<String, List<IRowItemView<E>>> viewPool = new HashMap<>();
    /**
     * The default cap of Integer.MAX_VALUE leaves pool lists effectively unbounded.
     */
    private int maxRecycledSize = Integer.MAX_VALUE;

    public ItemViewPool(){

    }

    /**
     * Returns the holder stored for viewType, otherwise a new one from createHolder; a newly
     * created holder is not stored here.
     */
    public RowViewHolder<T, E> obtainHolder(ViewGroup parent, int viewType){
        RowViewHolder<T, E> holder = holderPools.get(viewType);
        if(holder == null){
            holder = createHolder(parent, viewType);
        }
        return holder;
    }

    public IRowItemView<E> obtainItemView(ViewGroup parent, E data){
        List<IRowItemView<E>> pool = getPool(data.getTag());

        IRowItemView<E> view = null;

        // Removing index 0 reuses views in the order they were released.
        view = pool.size() > 0 ? pool.remove(0) : null;

        if(view == null){
            view = createItemView(parent, data);
        }

        // Every returned view, pooled or new, is moved to the item's bounds and given the image
        // tag.
        view.initPosition(data.getBounds());
        view.setImgRecyleTag(getImgRecycleTag());

        return view;
    }

    /**
     * Example: with a cap of 2 and two views already pooled for a tag, a third is not kept. A null
     * tag is a valid HashMap key, so such views share one list.
     */
    public void addToPool(String tag, IRowItemView view){
        List<IRowItemView<E>> pool = getPool(tag);
        if (pool.size() < maxRecycledSize) {
            pool.add(view);
        }
    }

    /** At most size views are kept for each tag; views released beyond that are dropped. */
    public void setMaxRecycledSize(int size) {
        maxRecycledSize = size;
    }

    /**
     * Creates and registers an empty list the first time a tag is used, so callers always get a
     * list back.
     */
    private List<IRowItemView<E>> getPool(String tag){
        List<IRowItemView<E>> pool = viewPool.get(tag);
        if(pool == null){
            pool = new ArrayList<>();
            viewPool.put(tag, pool);
        }
        return pool;
    }

    public int getRecycleMode() {
        return recycleMode;
    }

    public void setRecycleMode(int recycleMode) {
        this.recycleMode = recycleMode;
    }

    protected abstract RowViewHolder<T, E> createHolder(ViewGroup parent, int viewType);
    protected abstract IRowItemView<E> createItemView(ViewGroup parent, E data);

    /**
     * Returns null by default; subclasses override it to give every obtained view an image recycle
     * tag.
     */
    protected String getImgRecycleTag(){
        return null;
    }

}
