/*
 * A row list on a FocusRecyclerView that accepts only a RowRecycleAdapter. It draws the row
 * holding focus on top of its neighbours and tracks one selected view. It also pauses and resumes
 * row holders as a group. recycleAll or recycleOffscreen call onPause on attached holders, which
 * are remembered in detachedHolders, and on holders taken from the recycled view pool. resumeViews
 * then calls onResume on each attached child, visible ones first, and on each remembered holder,
 * and empties the set. Adapter positions are turned into child indices by subtracting the layout
 * position of child 0.
 */
package com.quadarix.rowreuse.baseview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;

import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusRecyclerView;
import com.telvino.lib.uisdk.widget.LinearLayoutManager;
import com.quadarix.rowreuse.adapter.RowRecycleAdapter;
import com.quadarix.rowreuse.holder.RowViewHolder;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class FocusRowRecycleView extends FocusRecyclerView {

    private String tag = "FocusRowRecycleView";

    private LinearLayoutManager layoutManager;
    /**
     * Holders paused by recycleViews are kept here until resumeViews resumes them and clears the
     * set. Being a set, a holder paused twice is resumed once.
     */
    private Set<RowViewHolder> detachedHolders = new HashSet<>();

    public FocusRowRecycleView(Context context) {
        super(context);
        initView();
    }

    public FocusRowRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();

    }

    public FocusRowRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }


    private void initView() {
        setFocusable(false);
        setClipChildren(false);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setRecycleChildrenOnDetach(true);
        setLayoutManager(layoutManager);

        setHasChildOverlappingRendering(true);
        getItemAnimator().setSupportsChangeAnimations(false);


        // Enabling a custom child drawing order makes the view group consult getChildDrawingOrder,
        // which draws the focused row last.
        setChildrenDrawingOrderEnabled(true);
    }

    public FocusManagerLayout getFocusManagerLayout() {
        ViewParent viewParent = this.getParent();
        // Walks up the ancestors until it finds a FocusManagerLayout. Reaching a null parent
        // returns null.
        while (!(viewParent instanceof FocusManagerLayout)) {
            if (viewParent == null) {
                return null;
            }
            viewParent = viewParent.getParent();
        }
        return (FocusManagerLayout) viewParent;
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        View pFocusChild = getFocusRow();

        int order;
        if (pFocusChild == null) {
            order = super.getChildDrawingOrder(childCount, i);
        } else {
            // Children before the focused one keep their order, and children after it are drawn in
            // reverse. The focused child takes the last slot, so it draws on top. With five
            // children and focus at index 1, the order for i = 0..4 is 0, 4, 3, 2, 1.
            int focusChildAt = this.indexOfChild(pFocusChild);
            // A focused view that is not a current child falls back to the default order.
            if (focusChildAt < 0) {
                order = super.getChildDrawingOrder(childCount, i);
            } else {
                if (i < focusChildAt) {
                    order = i;
                } else if (i < childCount - 1) {
                    order = childCount - 1 - i + focusChildAt;
                } else {
                    order = focusChildAt;
                }
            }

        }

        return order;
    }


    private View getFocusRow() {
        // Prefers the direct child that contains the focused child. Otherwise it asks the
        // enclosing FocusManagerLayout for its focused view and maps that to a direct child. It
        // returns null when either is missing.
        View pFocusChild = findDirectChild(this.getFocusedChild());
        if (pFocusChild == null) {
            if (this.getFocusManagerLayout() == null) {
                return null;
            }
            View focusView = this.getFocusManagerLayout().getFocusedView();
            if (focusView != null) {
                pFocusChild = findDirectChild(focusView);
            } else {
                return null;
            }
        }
        return pFocusChild;
    }

    /**
     * Climbs from the view through its parents and returns the ancestor whose parent is this list.
     * A non-View parent, or reaching the top of the tree, gives null.
     */
    private View findDirectChild(View view) {
        if (view != null) {
            while (view.getParent() != null) {
                if (view.getParent() == this) {
                    return view;
                }
                if (view.getParent() instanceof View) {
                    view = (View) view.getParent();
                } else {
                    return null;
                }
            }
            return null;
        }
        return null;
    }


    private View selectedView;
    @Override
    public View getLastSelectedView() {
        return selectedView;
    }

    @Override
    public void setLastSelectedView(View view) {
        // Clears the previous view's selected state before marking the new one, so the views
        // passed here never stay selected together. Passing null only clears.
        if (this.selectedView != null) {
            this.selectedView.setSelected(false);
        }

        this.selectedView = view;
        if (this.selectedView != null) {
            this.selectedView.setSelected(true);
        }
    }

    public int getFirstVisiblePosition() {
        return layoutManager.findFirstVisibleItemPosition();
    }

    public int getLastVisiblePosition() {
        return layoutManager.findLastVisibleItemPosition();
    }

    @Override
    public LinearLayoutManager getLayoutManager() {
        return layoutManager;
    }

    @Override
    public int getPreviewTopLength() {
        return super.getPreviewTopLength();
    }

    @Override
    public int getPreviewBottomLength() {
        return super.getPreviewBottomLength();
    }

    @Override
    public int getPreviewLeftLength() {
        return super.getPreviewLeftLength();
    }

    @Override
    public int getPreviewRightLength() {
        return super.getPreviewRightLength();
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Exceptions thrown while drawing children are printed and not rethrown.
        try {
            super.dispatchDraw(canvas);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void setAdapter(FocusRecyclerView.Adapter adapter) {
        // Non-null adapters must be a RowRecycleAdapter, because getAdapter casts to it and
        // recycleViews uses its header, footer and view type methods. Null is still accepted.
        if (adapter != null && !(adapter instanceof RowRecycleAdapter)){
            throw new RuntimeException("adapter must be RowRecycleAdapter");
        }
        super.setAdapter(adapter);
    }

    @Override
    public RowRecycleAdapter getAdapter() {
        return (RowRecycleAdapter) super.getAdapter();
    }



    /**
     * Pauses every attached row holder and every holder taken from the recycled pool.
     */
    public void recycleAll() {
        recycleViews(false);

    }

    /**
     * Works like recycleAll but leaves the visible children running.
     */
    public void recycleOffscreen() {
        recycleViews(true);
    }


    private void recycleViews(boolean offsreen) {

        int childCount = this.getChildCount();

        // With no attached children, neither the children nor the pool are paused.
        if (childCount > 0) {
            int firstPosition = this.getFirstVisiblePosition();
            int lastPosition = this.getLastVisiblePosition();

            View pView = getChildAt(0);
            // Child 0's layout position is the offset from adapter positions to child indices. If
            // child 0 sits at position 3 and positions 4 to 6 are visible, then indices 1 to 3 are
            // visible.
            int offset = ((FocusRecyclerView.LayoutParams) pView.getLayoutParams()).getViewLayoutPosition();

            int firstIndex = firstPosition - offset;
            int lastIndex = lastPosition - offset;

            Log.d(tag,"visiable is:"+firstIndex+"-"+lastIndex);

            for (int i = 0; i < childCount; i++) {
                // In offscreen mode, visible indices are skipped, and only the other children are
                // paused and remembered.
                if (offsreen && i >= firstIndex && i <= lastIndex) {
                    Log.d(tag, "keep view for position:" + i);
                    continue;
                }

                ViewHolder holder = this.getChildViewHolder(getChildAt(i));
                if (holder instanceof RowViewHolder) {
                    ((RowViewHolder) holder).onPause();

                    detachedHolders.add((RowViewHolder) holder);
                }
            }


            // For each row position, the view type is looked up in the pool. Holders of that type
            // are taken out until the pool returns null, and each RowViewHolder among them is
            // paused.
            RecycledViewPool cacheViews = this.getRecycledViewPool();
            if (cacheViews != null){
                for (int i = 0;i < getAdapter().getItemCount(); i++){

                    if (!getAdapter().isHeaderPosition(i) && !getAdapter().isFooterPosition(i)) {
                        int viewType = getAdapter().getItemViewType(i);

                        // 逐个取出缓存池中该类型的holder并暂停
                        while (true) {

                            FocusRecyclerView.ViewHolder pHolder  = cacheViews.getRecycledView(viewType);
                            if (pHolder == null) {
                                break;
                            } else if (pHolder instanceof RowViewHolder) {
                                ((RowViewHolder) pHolder).onPause();

                            }


                        }
                    }

                }
            }


        }

    }

    // 恢复全部，可见的优先，再向两侧扩展
    public void resumeViews() {

        int childCount = getChildCount();

        // With no children, nothing is resumed and detachedHolders keeps its holders.
        if (childCount > 0) {
            int firstPosition = this.getFirstVisiblePosition();
            int lastPosition = this.getLastVisiblePosition();

            View pView = getChildAt(0);
            int offset = ((FocusRecyclerView.LayoutParams) pView.getLayoutParams()).getViewLayoutPosition();

            // When no position is visible and the first position is negative, firstIndex 0 and
            // lastIndex -1 skip the visible loop. The outward loop below then starts at index 0
            // and covers all children.
            int firstIndex = firstPosition < 0 ? 0 : firstPosition - offset;
            int lastIndex = firstPosition < 0 ? -1 : lastPosition - offset;

            Log.d(tag,"resume from index :"+firstIndex);

            // Visible children are resumed first and removed from detachedHolders, so they are not
            // resumed again at the end.
            for (int i = firstIndex;i <= lastIndex; i++){
                ViewHolder pHolder = getChildViewHolder(getChildAt(i));

                if (pHolder instanceof RowViewHolder) {
                    ((RowViewHolder) pHolder).onResume();
                }

                detachedHolders.remove(pHolder);
            }
            Log.d(tag,"resume end index :"+lastIndex);

            int left = firstIndex - 1;
            int i = lastIndex + 1;
            Log.d(tag,"resume from "+left+" - 0");
            Log.d(tag,"resume from "+i+" - "+childCount);
            // Steps outward from the visible range, taking one child on each side per pass until
            // both ends are reached. With five children and only index 2 visible, the passes
            // resume 1 and 3, then 0 and 4.
            for (; left >= 0 || i < childCount;left--, i++) {
                if (left >= 0){
                    ViewHolder pHolder = getChildViewHolder(getChildAt(left));

                    if (pHolder instanceof RowViewHolder) {
                        ((RowViewHolder) pHolder).onResume();
                    }

                    detachedHolders.remove(pHolder);
                }

                if (i < childCount){
                    ViewHolder pHolder = getChildViewHolder(getChildAt(i));

                    if (pHolder instanceof RowViewHolder) {
                        ((RowViewHolder) pHolder).onResume();
                    }

                    detachedHolders.remove(pHolder);
                }

            }

            // The holders left here belong to no current child. They are resumed, then the set is
            // cleared so the next pause cycle starts empty.
            for (Iterator<RowViewHolder> iterator = detachedHolders.iterator();iterator.hasNext();) {
                RowViewHolder pHolder = iterator.next();
                Log.d(tag,"resume from holder:"+pHolder);
                if (pHolder != null){
                    pHolder.onResume();
                }
            }
            detachedHolders.clear();


        }



    }

}
