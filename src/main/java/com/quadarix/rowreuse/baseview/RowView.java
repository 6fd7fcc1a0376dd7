/*
 * Lays out one row of item views, each placed by its item's bounds, reusing item views across
 * rebinds and handing released ones back to an ItemViewPool. setData first checks the existing
 * children against the new data and drops views whose bounds key or tag changed. It then binds
 * each item through bindItemView, which looks up a view by a key derived from the item's bounds
 * and otherwise takes one from the pool. Four SparseArrays share the bookkeeping (views by key,
 * key and tag by view hash, views by position), and every removal path updates them together.
 * Lifecycle calls release images, rebind from data or detach views, and key handling can stop left
 * or right focus from leaving the row.
 */
package com.quadarix.rowreuse.baseview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;

import com.telvino.lib.uisdk.util.KeyUtil;
import com.telvino.lib.uisdk.util.KeyUtils;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.quadarix.rowreuse.data.ItemData;
import com.quadarix.rowreuse.data.RowData;
import com.quadarix.rowreuse.base.IProxyItemView;
import com.quadarix.rowreuse.base.IRowItemView;
import com.quadarix.rowreuse.base.RowItemBinder;
import com.quadarix.rowreuse.listener.ContentListener;
import com.quadarix.rowreuse.recycler.ItemViewPool;

import java.util.List;

/**
 * T is the row model and E its item model; the row reads its item list from T and keys each child
 * by E's bounds.
 */
public class RowView<T extends RowData, E extends ItemData> extends
        FocusRelativeLayout implements RowItemBinder<T, E>{

    private static final String TAG = "RowView";

    protected T data;
    private ItemViewPool<T, E> recycler;

    protected ContentListener contentListener;
    protected int contentMode;

    /**
     * Maps a bounds key from computeItemKey to the bound item view, so items with equal bounds
     * resolve to the same view.
     */
    private SparseArray<IRowItemView<E>> itemViews = new SparseArray<>();
    /**
     * Keyed by the view's hashCode, holding the bounds key the view was last bound under so
     * rebindItems can compare it with the new item's key.
     */
    private SparseArray<Integer> itemKeys = new SparseArray<>();
    /**
     * Maps a position in the row's item list to its view; refreshItems compares its size with the
     * child count and the new list size to choose between a partial rebind and a full unbind.
     */
    private SparseArray<IRowItemView<E>> positionViews = new SparseArray<>();

    /**
     * Maps a view's hashCode to its item's tag, which names the pool list the view goes back to.
     */
    private SparseArray<String> itemTags = new SparseArray<>();

    protected boolean disableLeftParentFocus;
    protected boolean disableRightParentFocus;
    /**
     * When true, drawing order follows the child that contains the focus manager's focused view;
     * when false, it follows Android's focused child.
     */
    private boolean useFocusItem = true;

    private int edgeGap = ScaleUtil.scale(20);

    public RowView(Context context) {
        super(context);
        init();
    }

    public RowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Turning off child clipping lets children draw beyond their bounds, and custom drawing order
     * lets getChildDrawingOrder put the focused item last.
     */
    protected void init(){
        setHasChildOverlappingRendering(true);
        setClipChildren(false);
        setChildrenDrawingOrderEnabled(true);
    }

    @Override
    public void setRecycler(ItemViewPool<T, E> recycler){
        this.recycler = recycler;
    }


    @Override
    public void setData(T data, ItemViewPool<T, E> recycler) {
        // When children already exist, refreshItems drops views whose item changed, or unbinds the
        // whole row when the counts differ, before the new data is stored.
        if(getChildCount() > 0){
            refreshItems(data);
        }

        // If the view map no longer matches the child count, everything is unbound so the loop
        // below starts from an empty row.
        if(itemViews!=null && itemViews.size() != getChildCount()){
            recycleRow(true);
        }

        this.data = data;
        this.recycler = recycler;
        // A null row leaves the row with no item views after the unbinds above.
        if(data == null){
            return;
        }

        IRowItemView<E> poster;
        int i = 0;
        // Items are bound in list order; i advances only after a successful bind, so a failed
        // item's position is taken by the next item.
        for(ItemData d : data.getItems()){
            try {
                poster = bindItemView((E) d, i);
                ((IRowItemView) poster).setData(d);
                // Items take the listener and mode current at bind time, so items bound before
                // setContentListener keep the earlier values until they are bound again.
                poster.setContentListener(contentListener, contentMode);
                i++;
            }catch (Exception e){
                Log.e(TAG, "001-004-0024- create posterview failed", e);
            }
        }

    }

    @Override
    public T getData() {
        return data;
    }

    /**
     * Returns null for a position with no bound view, such as one dropped in rebindItems or one
     * whose bind failed.
     */
    public IRowItemView<E> getItemAt(int position){
        if(positionViews != null){
            return positionViews.get(position);
        }
        return null;
    }

    /**
     * The lookup is by bounds key, so any item whose bounds equal those of a bound item returns
     * that item's view.
     */
    public IRowItemView<E> findItemView(E item){
        if(itemViews != null){
            return itemViews.get(computeItemKey(item));
        }
        return null;
    }

    /**
     * A partial rebind runs only when the position map, the child count and the new item list all
     * have the same size; on null data, a size mismatch or any exception, the whole row is unbound
     * instead.
     */
    private void refreshItems(T data){
        if(data == null){
            recycleRow(true);
            return;
        }

        List items = data.getItems();
        if(positionViews.size() != getChildCount()
                || positionViews.size() != items.size()){
            recycleRow(true);
            return;
        }

        //recycle action
        try{
            rebindItems(items);
        }catch (Exception e){
            Log.e(TAG, "001-004-0025- recycle posterview failed", e);
            recycleRow(true);
        }

    }


    /**
     * Walks positions in step with the new list and removes each view whose new item is null or
     * whose bounds key or tag differ from those stored for it; matching views stay attached for
     * bindItemView to find again. Example: an item that moves from bounds (0,0,10,10) to
     * (0,0,20,10) gets a new key, so its old view goes back to the pool.
     */
    private boolean rebindItems(List<? extends ItemData> items){
        ItemData data;
        IRowItemView poster;
        boolean recycle = true;
        for(int i=0; i<items.size(); i++){
            data = items.get(i);
            poster = positionViews.get(i);
            if(poster == null){
                continue;
            }

            int key = itemKeys.get(poster.hashCode());

            boolean same = true;
            if(data == null){
                recycleItemView(poster, key, i);
                same = false;
            }

            if(same){
                int newKey = computeItemKey((E) data);
                String tag = data.getTag();
                // Both the bounds key and the tag must match to keep a view, since the view was
                // taken from the pool list for its old tag.
                same = key == newKey
                        && tag.equals(itemTags.get(poster.hashCode()));

                if(!same){
                    recycleItemView(poster, key, i);
                }
            }

        }

        return recycle;
    }



    /**
     * Reuses the view already attached under this item's bounds key, otherwise takes one from the
     * pool and adds it as a child; either way it then records the key, tag and position for the
     * view, overwriting any earlier entries.
     */
    private IRowItemView<E> bindItemView(E data, int position){
        IRowItemView<E> poster = itemViews.get(computeItemKey(data));
        if(poster == null){
            poster = getPostItemView(data);
            addView(toView(poster));
        }

        int key = computeItemKey(data);
        String tag = data.getTag();

        itemViews.put(key, poster);
        itemKeys.put(poster.hashCode(), key);
        itemTags.put(poster.hashCode(), tag);

        positionViews.put(position, poster);

        return poster;
    }

    /**
     * Folds left, top, right and bottom with factor 31. Example: bounds (0,0,10,10) give 0, then
     * 0, then 10, then 31*10+10 = 320. Equal bounds always give equal keys, and different bounds
     * can also give the same key.
     */
    private int computeItemKey(E data){
        Rect position = data.getBounds();

        int result = position.left;
        result = 31 * result + position.top;
        result = 31 * result + position.right;
        result = 31 * result + position.bottom;

        return result;
    }

    /**
     * Subclasses can override this to create item views without the pool; the default needs a pool
     * supplied through setRecycler or setData.
     */
    protected IRowItemView<E> getPostItemView(E data){
        return recycler.obtainItemView(this, data);
    }

    @Override
    public void setContentListener(ContentListener listener, int contentMode){
        this.contentListener = listener;
        this.contentMode = contentMode;
    }

    @Override
    public void onRelease() {
        recycleRow(false);
    }

    /**
     * With unBind true, images are released, views are returned to the pool under their tags and
     * removed, and all maps are cleared, whatever the pool's mode; with unBind false, mode 0 does
     * nothing and mode 1 leaves the views attached.
     */
    private void recycleRow( boolean unBind){
        try{
            // mode above 0 releases images, mode 2 also returns the views to the pool
            if(unBind || recycler.getRecycleMode() > 0){
                IRowItemView<E> poster;
                int key;

                for(int i=0; i<itemViews.size(); i++){
                    key = itemViews.keyAt(i);
                    poster = itemViews.get(key);

                    poster.recycleImg();
                    if(unBind || recycler.getRecycleMode() == 2){
                        recycler.addToPool(itemTags.get(poster.hashCode()), poster);
                        removeView(toView(poster));
                    }
                }

                // The maps are cleared only when the views were removed, so after a mode 1 release
                // the attached views are still found by key on the next bind.
                if(unBind || recycler.getRecycleMode() == 2){
                    itemViews.clear();
                    itemTags.clear();
                    itemKeys.clear();
                    positionViews.clear();
                }
            }
        }catch (Exception e){
            Log.e(TAG, "001-004-0026- recycle row failed", e);
        }

    }

    /**
     * Removes one view from the row and from all four maps and returns it to the pool under its
     * stored tag; the tag is read before its itemTags entry is removed.
     */
    private void recycleItemView(IRowItemView poster, int key, int position){
        if(poster != null){
            poster.recycleImg();
            recycler.addToPool(itemTags.get(poster.hashCode()), poster);

            itemViews.remove(key);
            positionViews.remove(position);
            itemTags.remove(poster.hashCode());
            itemKeys.remove(poster.hashCode());

            removeView(toView(poster));
        }
    }

    @Override
    public void onStop() {

    }

    /**
     * Releases images only; the views and maps stay, so onResume can rebind the same views by key.
     */
    @Override
    public void onPause() {
        IRowItemView poster;
        int key;
        for(int i=0; i<itemViews.size(); i++){
            key = itemViews.keyAt(i);
            poster = itemViews.get(key);
            poster.recycleImg();
        }
    }

    /**
     * Rebinds every item of the current row: views still attached are found by key, and missing
     * ones, such as after onStart, are taken from the pool.
     */
    @Override
    public void onResume() {
        if(data != null){
            IRowItemView<E> poster;
            int i = 0;
            for(ItemData d : data.getItems()){
                try {
                    poster = bindItemView((E) d, i);
                    ((IRowItemView) poster).setData(d);
                    poster.setContentListener(contentListener, contentMode);
                    i++;
                }catch (Exception e){
                    Log.e(TAG, "001-004-0027- resume posterview failed", e);
                }
            }
        }

    }

    /**
     * Releases images, detaches every item view and clears all maps; the views are not passed to
     * the pool, so a later bind takes pooled views or creates new ones.
     */
    @Override
    public void onStart() {
        IRowItemView poster;
        int key;
        for(int i=0; i<itemViews.size(); i++){
            key = itemViews.keyAt(i);
            poster = itemViews.get(key);
            poster.recycleImg();
            removeView(toView(poster));
        }

        itemViews.clear();
        itemTags.clear();
        itemKeys.clear();
        positionViews.clear();
    }

    /**
     * Proxy items supply a separate view; any other item must itself be a View or the cast throws.
     */
    private View toView(IRowItemView poster){
        return poster instanceof IProxyItemView?
                ((IProxyItemView) poster).getView() : (View) poster;
    }

    @Override
    public void onScrollStateChanged(int scrollState) {
        IRowItemView poster;
        int key;
        for(int i=0; i<itemViews.size(); i++){
            key = itemViews.keyAt(i);
            poster = itemViews.get(key);
            poster.onScrollState(scrollState);
        }
    }


    /**
     * Draws the children before the focused one in normal order and the rest in reverse, with the
     * focused child last so it appears on top. Example: with 5 children and focus at index 1, i =
     * 0,1,2,3,4 map to 0,4,3,2,1.
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        View focusItem = useFocusItem ? getFocusItem() : getFocusedChild();
        if(focusItem == null){
            return super.getChildDrawingOrder(childCount, i);
        }else {
            int index = indexOfChild(focusItem);
            if(i < index){
                return i;
            }else if(i >= childCount - 1){
                return index;
            }else {
                return childCount - 1 - i + index;
            }
        }
    }

    /**
     * Climbs from the focus manager's focused view to the ancestor that is a direct child of this
     * row; returns null when there is no manager, no focused view, or the focus lies outside this
     * row.
     */
    protected View getFocusItem(){
        if(getFocusManager() == null){
            return null;
        }
        View focusedView = getFocusManager().getFocusedView();
        if (focusedView != null) {
            while (focusedView.getParent() != null) {
                if (focusedView.getParent() == this) {
                    return focusedView;
                } else {
                    if (focusedView.getParent() instanceof View) {
                        focusedView = (View) focusedView.getParent();
                    } else {
                        break;
                    }
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Gives the focused view's drawing rect in this row's coordinates, or null when there is no
     * manager or focused view, or when the offset call throws.
     */
    protected Rect getFocusRect(){
        Rect rect = null;
        FocusManagerLayout manager = getFocusManager();
        if(manager != null){
            View focusItem = manager.getFocusedView();
            if(focusItem != null){
                try {
                    Rect drawingRect = new Rect();
                    focusItem.getDrawingRect(drawingRect);
                    offsetDescendantRectToMyCoords(focusItem, drawingRect);
                    rect = drawingRect;
                } catch (Exception ex) {
                    // focused view is not inside this row
                }
            }
        }
        return rect;
    }

    /**
     * Walks up the parents to the nearest FocusManagerLayout and returns null if the chain ends
     * first.
     */
    public FocusManagerLayout getFocusManager(){
        ViewParent parent = getParent();

        while(!(parent instanceof FocusManagerLayout)){
            if(parent == null){
                return null;
            }
            parent = parent.getParent();
        }

        return parent instanceof FocusManagerLayout?
                (FocusManagerLayout) parent : null;
    }

    public void setUseFocusItem(boolean useFocusItem){
        this.useFocusItem = useFocusItem;
    }

    /**
     * A left or right key that disParentSearch blocks is consumed here, before children see it;
     * all other keys dispatch normally.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = KeyUtil.getKeyCode(event);
        return disParentSearch(getFocusRect(), keyCode)
                || super.dispatchKeyEvent(event);


    }

    /**
     * True only when the focus is inside this row, the key is right or left with its disable flag
     * set, and FocusFinder finds no next focus inside this row from the focused rect; returning
     * true swallows the key so focus stays at the row's edge.
     */
    protected boolean disParentSearch(Rect rect, int direction){
        return rect != null
                && ((direction == KeyEvent.KEYCODE_DPAD_RIGHT && disableRightParentFocus)
                    || (direction == KeyEvent.KEYCODE_DPAD_LEFT && disableLeftParentFocus))
                && FocusFinder.getInstance().findNextFocusFromRect(this, rect, KeyUtils.keyCodeToDirection(direction)) == null;
    }

    public void setDisableRightParentFocusSearch(boolean isDisable) {
        this.disableRightParentFocus = isDisable;
    }

    public void setDisableLeftParentFocusSearch(boolean isDisable) {
        this.disableLeftParentFocus = isDisable;
    }

    public void setEdgeGap(int edgeGap){
        this.edgeGap = edgeGap;
    }


}
