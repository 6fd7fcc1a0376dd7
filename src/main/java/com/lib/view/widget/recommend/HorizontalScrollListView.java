/*
 * Lays out adapter items in a horizontally scrolling row driven by the D-pad, where items of
 * GROUP_VIEW_TYPE stack two to a column and the adapter splits items into pages. layoutChildren
 * rebuilds the children from three stores kept by ViewRecycler: a per-position cache, type-keyed
 * scrap and one pending focused view. scrollContents shifts children, recycles those pushed off
 * screen and fills the exposed side through fillFromEdge. dispatchKeyEvent moves focus with
 * FocusNavigator and asks getScrollAmount how far to scroll. FlingRunnable applies that frame by
 * frame, either as a timed OverScroller glide or as a fixed-step continuous scroll while a key is
 * held. firstPosition, the adapter position of child 0, is shared by all of these and must change
 * whenever children are added or removed at the front.
 */
package com.lib.view.widget.recommend;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.OverScroller;

import com.telvino.lib.uisdk.focus.FocusNavigator;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.lib.view.widget.recommend.adapter.RecommendAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the focus listener installed on every child and as its own page listener, so page
 * changes found during key handling scroll this view.
 */
public class HorizontalScrollListView extends ViewGroup implements OnFocusChangeListener, OnPageChangeListener {

    /**
     * Items whose adapter view type equals this value are paired vertically in one column; any
     * other type takes a whole column at top 0.
     */
    public static final int GROUP_VIEW_TYPE = 100;

    /**
     * Layout modes are read once by layoutChildren and then reset to LAYOUT_NORMAL, so each mode
     * affects a single layout pass.
     */
    private static final int LAYOUT_NORMAL = 1;
    private static final int LAYOUT_ADAPTER_CHANGED = 2;
    private static final int LAYOUT_SELECTION = 3;

    /**
     * Base for the continuous-scroll step when no edge child width is available: 0.75 × 50 gives
     * 37 px per frame.
     */
    private static final int DEFAULT_SCROLL_STEP = 50;

    private int horizontalGap = 20;
    private int verticalGap = 20;
    /**
     * Applied as both left and right padding in init; getPaddingRight is overridden and may report
     * maxRightPadding instead.
     */
    private int sidePadding = 108;

    /**
     * Child index, not adapter position; layoutChildren in LAYOUT_SELECTION uses it directly with
     * getChildAt.
     */
    private int selectedPosition;

    /**
     * Adapter position of child 0; adapter position of any child is firstPosition plus its child
     * index.
     */
    private int firstPosition = 0;
    private RecommendAdapter adapter;

    private ViewRecycler recycler;

    private FlingRunnable flingRunnable;

    /**
     * Starts at -1 so the first updateSelectPage always reports a page change.
     */
    private int currentPageIndex = -1;
    private OnPageChangeListener onPageChangeListener;
    private AdapterView.OnItemClickListener onItemClickListener;

    /**
     * Right padding used on the last page or when nothing is focused; recomputed on every data
     * change.
     */
    private int maxRightPadding = Integer.MAX_VALUE;

    private int layoutMode = LAYOUT_NORMAL;

    /**
     * Pending values from setSelectionFromLeft, consumed by the next LAYOUT_SELECTION pass.
     */
    private int selectionOffset;
    private int selectionPosition;

    /**
     * Key code of the last key event of any kind; 0 until the first key, which onFocusChange
     * treats like up or down.
     */
    private int lastKeyCode;

    /**
     * True once a held D-pad key reports a repeat count above 2; switches scrolling from per-step
     * glides to continuous edge scrolling.
     */
    private boolean keyRepeating;
    private boolean dataChanged = false;

    /**
     * Set by restoreFocus so that the next focus-gain callback leaves lastFocusedView unchanged.
     */
    private boolean skipNextFocusScroll = false;
    private View lastFocusedView;
    /**
     * Set in onPageChanged; when the resulting scroll finishes, FlingRunnable.finish records the
     * first visible child.
     */
    private boolean pageChanged = false;
    /**
     * Pixels per frame for continuous scrolling; any value of 0 or below makes FlingRunnable
     * derive the step from an edge child's width.
     */
    private int smoothScrollOneFrameDelta = -1;

    public HorizontalScrollListView(Context context) {
        super(context);
        init();
    }

    public HorizontalScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HorizontalScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        recycler = new ViewRecycler();

        // Drawing order is enabled so getChildDrawingOrder can draw the focused child last;
        // children in the padding stay visible because clipping to padding is off.
        setChildrenDrawingOrderEnabled(true);
        setPadding(sidePadding, 0, sidePadding, 0);
        setClipToPadding(false);
    }

    public int getFirstPosition() {
        return firstPosition;
    }

    public int getFirstPositionLeft() {
        // Requires at least one child; getChildAt(0) is null when the view is empty.
        return getChildAt(0).getLeft();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * position becomes the new firstPosition, x becomes that child's left, and currentPagePosition
     * is the child index that gets focus. dataChanged forces every child to be rebound on the next
     * layout. Negative positions or a missing adapter are ignored.
     */
    public void setSelectionFromLeft(int position, int currentPagePosition, int x) {
        if (adapter != null && position >= 0) {
            layoutMode = LAYOUT_SELECTION;

            this.selectionPosition = position;
            this.selectedPosition = currentPagePosition;
            selectionOffset = x;

            dataChanged = true;

            requestLayout();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChildren();
    }

    /**
     * Rebuilds every child for the current layoutMode, keeping the scroll offset by starting at
     * the old first child's left instead of the left padding.
     */
    protected void layoutChildren() {
        if (adapter == null) {
            return;
        }

        int left = getPaddingLeft();

        int childCount = getChildCount();

        View focusedChild = getFocusedChild();

        if (childCount != 0) {
            left = getChildAt(0).getLeft();
        }

        // Remembered as an adapter position because child indices change once all views are
        // detached below.
        int pendingFocusPosition = -1;
        if (focusedChild != null) {
            pendingFocusPosition = firstPosition + indexOfChild(focusedChild);
        }

        // On a data change every child goes to scrap, except the focused one in
        // LAYOUT_ADAPTER_CHANGED. The focused view is kept out there so that it can be handed
        // back to the adapter at its old position.
        if (dataChanged) {

            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (child != focusedChild || layoutMode != LAYOUT_ADAPTER_CHANGED) {
                    if (child instanceof RecycleListener)
                    	((RecycleListener) child).onRecycle();
                    recycler.addScrap(child, adapter.getItemViewType(firstPosition + i));
                }
            }

            // maxRightPadding leaves enough space on the right for the whole last page to sit
            // against the left padding. Example: width 1920, last page columns before the last
            // item 1000, sidePadding 108 and last item 300 give 512, and max(108, 512) = 512.
            int count = adapter.getCount();
            int groupWidth = getGroupWidth(count - adapter.getPageItemCount(adapter.getPageCount() - 1), count - 1);
            int rightPadding = getMeasuredWidth()
                    - groupWidth
                    - sidePadding
                    - getItemSize(count - 1).x;

            maxRightPadding = Math.max(sidePadding, rightPadding);

        } else {
            // Without a data change, current children are snapshotted by position so
            // makeAndAddView can reattach them as they are, without rebinding or relayout.
            recycler.fillScrapCache(firstPosition);
        }

        // After this every child must come back through the position cache, the pending view,
        // scrap or a new adapter view.
        detachAllViewsFromParent();

        switch (layoutMode) {
            case LAYOUT_NORMAL:
                fillToRight(firstPosition, left, 0);
                break;
            case LAYOUT_ADAPTER_CHANGED:
                // The focused view kept out of scrap is handed back to the adapter when its old
                // position is filled.
                if (pendingFocusPosition != -1) {
                    recycler.setPendingFocus(pendingFocusPosition, focusedChild);
                }
                fillToRight(firstPosition, left, 0);
                break;
            case LAYOUT_SELECTION:
                // Selection layout restarts the row at selectionPosition and selectionOffset, then
                // focuses child selectedPosition through restoreFocus.
                firstPosition = selectionPosition;
                fillToRight(firstPosition, selectionOffset, 0);
                lastFocusedView = getChildAt(selectedPosition);
                restoreFocus();
                break;
        }

        dataChanged = false;
        layoutMode = LAYOUT_NORMAL;

        invalidate();

    }

    /**
     * left is the right edge of the item at position; each item is placed at left minus its width
     * and inserted at child index 0. Placement stops once left reaches 0 or the list start, where
     * getNextChildPosition returns null before getItemSize can see -1.
     */
    private void fillToLeft(int position, int left, int top) {
        int itemWidth = getItemSize(position).x;
        while (left > 0 && position >= 0) {
            makeAndAddView(position, left - itemWidth, top, false);
            Point nextChildPosition = getNextChildPosition(position, left, top, false);
            position--;
            if (nextChildPosition != null) {
                left = nextChildPosition.x;
                top = nextChildPosition.y;
                itemWidth = getItemSize(position).x;
            } else {
                break;
            }
        }
        // position was decremented after the last placed item, so the first placed item is at
        // position + 1.
        this.firstPosition = position+1;
    }

    /**
     * Appends items at the end until the next left passes the view width or the list ends; the
     * loop leaves firstPosition untouched.
     */
    private void fillToRight(int position, int left, int top) {
        int end = getRight() - getLeft();
        while (left < end && position < adapter.getCount()) {
            makeAndAddView(position, left, top, true);
            Point nextChildPosition = getNextChildPosition(position, left, top, true);
            position++;
            if (nextChildPosition != null) {
                left = nextChildPosition.x;
                top = nextChildPosition.y;
            } else {
                break;
            }
        }
    }

    /**
     * Fills the side exposed by a scroll: fromRight appends after the last child, otherwise
     * prepends before firstPosition starting at the first child's left.
     */
    void fillFromEdge(boolean fromRight) {
        int childCount = getChildCount();
        if (fromRight) {
            int right = 0;
            if (childCount > 0) {
                right = getChildAt(childCount - 1).getRight();
            }
            fillToRight(firstPosition + childCount, right + horizontalGap, 0);
        } else {
            int left = getWidth();
            if (childCount > 0) {
                left = getChildAt(0).getLeft();
            }

            if (firstPosition - 1 >= 0) {
                // A group item before firstPosition goes in the lower row by default. Across a
                // page boundary, an even count of consecutive groups before it means it opens a
                // column, so it goes on top. Example: groups at 3, 4 and 5, item 2 not a group and
                // firstPosition 6 on a new page give count 2 for item 5, so top is 0.
                if (adapter.getItemViewType((firstPosition - 1)) == GROUP_VIEW_TYPE) {
                    int top = getItemSize(firstPosition - 1).y + verticalGap;
                    if (getPageForPosition(firstPosition) != getPageForPosition(firstPosition - 1)) {
                        int groupItemCount = 0;
                        int currentIndex = firstPosition - 2;
                        while (currentIndex >= 0 && (adapter.getItemViewType(currentIndex) == GROUP_VIEW_TYPE)) {
                            groupItemCount++;
                            currentIndex--;
                        }
                        if (groupItemCount % 2 == 0) {
                            top = 0;
                        }
                    }
                    fillToLeft(firstPosition - 1, left - horizontalGap, top);
                } else {
                    fillToLeft(firstPosition - 1, left - horizontalGap, 0);
                }
            }
        }
    }

    /**
     * flow true appends the view at the end, false inserts it at index 0. Sources are tried in
     * order: position cache, pending focused view, type scrap, then a fresh adapter view.
     */
    private void makeAndAddView(int position, int left, int top, boolean flow) {

        Point size = getItemSize(position);

        View child = recycler.getCachedView(position);

        int childIndex = flow ? -1 : 0;

        if (child != null) {
            // Cached views keep their bounds from the previous pass, which scrolling has already
            // shifted, so they skip measure and layout.
            attachViewToParent(child, childIndex, new LayoutParams(size.x, size.y));
        } else {
            if (position == recycler.pendingPosition
                    && recycler.pendingView != null) {
                // if the view is re-displayed, it may lose the focus.
                // we pass the last holding view to the adapter to re-add it.
                child = recycler.pendingView;
                recycler.clearPending();
            } else {
                child = recycler.getScrapView(adapter.getItemViewType(position));
            }
            if (null != child) {
                View newView = adapter.getView(position, child, this);
                // The recycled view was detached, so it is reattached; if the adapter returned a
                // different view, the unused one goes back to scrap and the new one is added.
                if (newView == child) {
                    attachViewToParent(newView, childIndex, new LayoutParams(size.x, size.y));
                } else {
                    recycler.addScrap(child, adapter.getItemViewType(position));
                    addViewInLayout(newView, childIndex, new LayoutParams(size.x, size.y));
                    child = newView;
                }
            } else {
                child = adapter.getView(position, null, this);
                addViewInLayout(child, childIndex, new LayoutParams(size.x, size.y));
            }

            // Items are sized exactly to the adapter's getItemSize, ignoring anything the child
            // would request.
            child.measure(
                    MeasureSpec.makeMeasureSpec(size.x, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(size.y, MeasureSpec.EXACTLY));
            child.layout(
                    left,
                    top,
                    left + size.x,
                    top + size.y);
        }

        // Installed on each placed child so onFocusChange runs for focus moves inside the row.
        child.setOnFocusChangeListener(this);

        if (child instanceof RecycleListener) {
            ((RecycleListener) child).onShow();
        }
    }

    private Point getItemSize(int position) {
        return adapter.getItemSize(position);
    }

    /**
     * Going right, returns the top-left of the next item. Going left, returns the right edge and
     * top of the previous item, with left taken as the current item's right edge. Returns null at
     * either end of the list.
     */
    private Point getNextChildPosition(int position, int left, int top, boolean fromLeft) {
        int viewType = adapter.getItemViewType(position);
        Point size = getItemSize(position);
        Point nextPosition = null;

        if (fromLeft) {

            int nextViewType = -1;
            if ((position + 1) < adapter.getCount()) {
                nextViewType = adapter.getItemViewType(position + 1);
            }

            if (nextViewType == -1) {
                // End of list reached
                nextPosition = null;
            } else if (viewType == GROUP_VIEW_TYPE) {
                // Two groups on the same page pair up: from the top row the next goes below at the
                // same left, from the bottom row it starts a new column. Example: top group height
                // 200 and gap 20 put the next one at top 220.
                if (nextViewType == GROUP_VIEW_TYPE) {
                    if (getPageForPosition(position) != getPageForPosition(position + 1)) {
                        // Page changed
                        nextPosition = new Point(left + size.x + horizontalGap, 0);
                    } else if (top == 0) {
                        nextPosition = new Point(left, top + size.y + verticalGap);
                    } else {
                        nextPosition = new Point(left + size.x + horizontalGap, 0);
                    }

                } else {
                    // A group followed by a non-group closes its column, so the next item starts a
                    // new column at the top.
                    nextPosition = new Point(left + size.x + horizontalGap, 0);
                }

            } else {
                // Non group item.
                nextPosition = new Point(left + size.x + horizontalGap, 0);
            }

        } else { // right to left

            int upItemViewType = -1;
            if ((position - 1) >= 0) {
                upItemViewType = adapter.getItemViewType(position - 1);
            }

            // A previous non-group item fills the previous column at top 0; every branch below
            // deals with a previous group item.
            if (upItemViewType == -1) {
                // Start of list reached
                nextPosition = null;

            } else if (upItemViewType != GROUP_VIEW_TYPE) {
                // Previous item is not a group item.
                nextPosition = new Point(left - size.x - horizontalGap, 0);

            } else if (getPageForPosition(position) != getPageForPosition(position - 1)) {
                // Page changed
                int upGroupItemCount = 0;
                // Counts the run of groups before position - 1. An even count means position - 1
                // opens a column alone on its page, so it goes on top; an odd count puts it in the
                // lower row.
                int currentIndex = position - 2;
                while (currentIndex >= 0 && (adapter.getItemViewType(currentIndex) == GROUP_VIEW_TYPE)) {
                    upGroupItemCount++;
                    currentIndex--;
                }

                if (upGroupItemCount % 2 == 0) {
                    nextPosition = new Point(left - size.x - horizontalGap, 0);

                } else {
                    nextPosition = new Point(left - size.x - horizontalGap, getItemSize(position - 1).y + verticalGap);
                }
            } else if (viewType != GROUP_VIEW_TYPE || top == 0) {
                // From a non-group or a top-row group, the previous group is the lower item of the
                // previous column.
                nextPosition = new Point(left - size.x - horizontalGap, getItemSize(position - 1).y + verticalGap);
            } else {
                // From a lower-row group, the previous group is the top item of the same column,
                // which shares its right edge.
                nextPosition = new Point(left, 0);
            }
        }
        return nextPosition;
    }

    /**
     * Every caller, including scroll limits, sees maxRightPadding on the last page or with no
     * focused child, and sidePadding otherwise.
     */
    @Override
    public int getPaddingRight() {
        if (getFocusedChild() == null || getSelectPageIndex() == adapter.getPageCount() - 1) {
            return maxRightPadding;
        } else {
            return sidePadding;
        }
    }

    /**
     * Null or the current adapter is ignored. Switching clears all scrap and uses
     * LAYOUT_ADAPTER_CHANGED so the focused child survives through the pending slot.
     */
    public void setAdapter(RecommendAdapter adapter) {
        if (adapter != null && adapter != this.adapter) {
            if (this.adapter != null) {
                this.adapter.unregisterDataSetObserver(dataSetObserver);
            }

            recycler.clearScrapViews();
            this.adapter = adapter;
            this.adapter.registerDataSetObserver(dataSetObserver);

            dataChanged = true;
            layoutMode = LAYOUT_ADAPTER_CHANGED;
            requestLayout();
        }
    }

    public RecommendAdapter getAdapter() {
        return adapter;
    }

    /**
     * D-pad events never reach super, so children do not see them. Returning false reports the
     * event unhandled to ancestors.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = true;
        int keyCode = event.getKeyCode();
        lastKeyCode = keyCode;
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT ||
                keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ||
                keyCode == KeyEvent.KEYCODE_DPAD_UP ||
                keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // Repeat counts 0 to 2 scroll one step per press; from the fourth down event on,
                // scrolling turns continuous.
                if (event.getRepeatCount() > 2) {
                    keyRepeating = true;
                } else {
                    keyRepeating = false;
                }

                View nextFocus = findNextFocus(keyCode);
                if (nextFocus == null) {
                    if (!isAtEdge(event)) {
                        handled = false;
                    } else {
                        // at the edge of the list, don't scroll anymore.
                        // hijack the event and discard it.
                    }
                } else {
                    // selectedPosition stores a child index, not an adapter position.
                    selectedPosition = indexOfChild(nextFocus);
                    FocusManagerLayout focusRoot = findFocusManagerLayout();
                    if (focusRoot != null) {
                        // A FocusManagerLayout ancestor, when present, moves focus together with
                        // the key's direction; otherwise focus is requested directly.
                        focusRoot.setFocusedView(nextFocus, this.keyToDirection(event.getKeyCode()));
                    } else {
                        nextFocus.requestFocus();
                    }
                    // Measured after the focus request, so the amount applies to the view that
                    // should now be focused.
                    int scrollAmount = getScrollAmount(event.getKeyCode());
                    if (scrollAmount != 0) {
                        if (!keyRepeating) {
                            smoothScrollBy(scrollAmount);
                        } else {
                            // LEFT maps to forward, which scrolls contents right to reveal earlier
                            // items.
                            boolean fromRight = keyCode == KeyEvent.KEYCODE_DPAD_LEFT;
                            startScrollFromEdge(fromRight);
                        }
                    }
                    invalidate();
                }
            } else if (keyRepeating) {
                keyRepeating = false;
                stopScroll();
                handleKeyScroll(lastKeyCode);
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                View focused = getFocusedChild();
                if (focused != null) {
                    // Click reports the adapter position, a null parent and id 0, and fires on key
                    // up only.
                    int position = firstPosition + indexOfChild(focused);
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(null, focused, position, 0);
                    }
                }
            }
        } else {
            handled = super.dispatchKeyEvent(event);
        }

        return handled;
    }

    /**
     * Edge means the first or last attached child, not necessarily the adapter's ends; an event at
     * the edge is consumed without scrolling.
     */
    private boolean isAtEdge(KeyEvent event) {
        View focused = getFocusedChild();
        if (focused != null) {
            int position = indexOfChild(focused);
            int lastPosition = getChildCount();
            lastPosition--;
            if (position == 0 && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                return true;
            } else if (position == lastPosition
                    && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                return true;
            }
        }
        return false;
    }

    /**
     * Aligns the focused child after a continuous scroll ends or a fling finishes. Returns false
     * with no children or when the list start already sits at the left padding.
     */
    private boolean handleKeyScroll(int keyCode) {
        boolean handled = false;
        if (getChildCount() > 0) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                View firstChild = getChildAt(0);
                if (firstPosition == 0 && firstChild.getLeft() >= getPaddingLeft()) {
                    // it's the first view, and it's already at the very left.
                    return handled;
                }

                int scrollAmount = getScrollAmount(keyCode);
                if (scrollAmount != 0) {
                    smoothScrollBy(scrollAmount);
                }

            } else {
                View lastChild = getChildAt(getChildCount() - 1);
                int lastPosition = firstPosition + indexOfChild(lastChild);
                if (lastPosition == adapter.getCount()
                        && (lastChild.getRight() <= getWidth() - getPaddingRight())) {
                    // it's the last view, and it's already at the very right.
                    return handled;
                }

                int scrollAmount = getScrollAmount(keyCode);
                if (scrollAmount != 0) {
                    smoothScrollBy(scrollAmount);
                }
            }
            handled = true;
        }
        return handled;
    }

    /**
     * Keys other than the four D-pad directions map to 0.
     */
    private int keyToDirection(int keyCode) {
        int direction = 0;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                direction = View.FOCUS_LEFT;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                direction = View.FOCUS_RIGHT;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                direction = View.FOCUS_DOWN;
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                direction = View.FOCUS_UP;
                break;
        }
        return direction;
    }

    /**
     * Returns null when no child has focus; the search is limited to this view.
     */
    private View findNextFocus(int keyCode) {
        View focused = getFocusedChild();
        if (focused == null) {
            return null;
        }
        int direction = keyToDirection(keyCode);
        FocusNavigator navigator = FocusNavigator.getInstance();
        return navigator.findNextFocus(this, focused, direction);
    }

    /**
     * Also updates page state through updateSelectPage, which may notify the page listener. LEFT
     * returns a negative amount that brings the focused left edge to the padding: left 60 with
     * padding 108 gives -48. RIGHT either scrolls to the new page and returns 0, or returns the
     * overshoot past width minus right padding: right 1900, width 1920 and padding 108 give 88.
     * Requires a focused child.
     */
    private int getScrollAmount(int keyCode) {
        int scrollAmount = 0;
        View focused = getFocusedChild();

        boolean isNewPage = updateSelectPage();

        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            int left = focused.getLeft();
            if (left < getPaddingLeft()) {
                scrollAmount = left - getPaddingLeft();
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (isNewPage) {
                onPageChanged(currentPageIndex - 1, currentPageIndex);
            } else {
                int right = focused.getRight();
                if (right > getWidth() - getPaddingRight()) {
                    scrollAmount = right - getWidth() + getPaddingRight();
                }
            }
        }
        return scrollAmount;
    }

    /**
     * Compares the focused child's page with currentPageIndex, notifies the external listener with
     * old and new indices, then stores the new index.
     */
    private boolean updateSelectPage() {
        boolean isNewPage = false;
        int selectPageIndex = getSelectPageIndex();
        if (selectPageIndex != currentPageIndex) {
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageChanged(currentPageIndex, selectPageIndex);
            }
            currentPageIndex = selectPageIndex;
            isNewPage = true;
        }
        return isNewPage;
    }

    private int getSelectPageIndex() {
        View focused = getFocusedChild();
        int position = indexOfChild(focused) + firstPosition;
        int selectPageIndex = getPageForPosition(position);
        return selectPageIndex;
    }

    /**
     * Subtracts each page's item count until the remainder goes negative. Counts 6, 8, 4 and
     * position 10 give 10 − 6 = 4, then 4 − 8 < 0, so page 1. Positions past the total return the
     * page count.
     */
    private int getPageForPosition(int position) {
        int pagePos = position;
        int page = 0;
        int totalCount = adapter.getPageCount();
        while (page < totalCount) {
            pagePos = pagePos - adapter.getPageItemCount(page);
            if (pagePos < 0) {
                break;
            }
            page++;
        }
        return page;
    }

    private void startScrollFromEdge(boolean fromRight) {
        if (flingRunnable == null) {
            flingRunnable = new FlingRunnable();
        }
        flingRunnable.start(fromRight);
    }

    /**
     * Fixed 300 ms glide; positive distances move contents left.
     */
    private void smoothScrollBy(int distance) {
        if (flingRunnable == null) {
            flingRunnable = new FlingRunnable();
        }

        int duration = 300;
        flingRunnable.startFling(distance, duration);
    }

    private void startScrollBy(int distance, int duration) {
        if (flingRunnable == null) {
            flingRunnable = new FlingRunnable();
        }
        flingRunnable.startFling(distance, duration);
    }

    /**
     * Stops continuous scrolling by clearing its flag and removing the pending frame callback.
     */
    private void stopScroll() {
        if (flingRunnable != null) {
            flingRunnable.cancelSmoothScroll();
        }
    }

    /**
     * Walks up the parent chain and returns the nearest FocusManagerLayout, or null at the root.
     */
    private FocusManagerLayout findFocusManagerLayout() {
        ViewParent parent = getParent();
        while (!(parent instanceof FocusManagerLayout)) {
            if (parent == null) {
                return null;
            }
            parent = parent.getParent();
        }
        return (FocusManagerLayout) parent;
    }

    /**
     * Positive offsets move every child right.
     */
    protected void offsetChildrenLeftAndRight(int offset) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            getChildAt(i).offsetLeftAndRight(offset);
        }
    }

    /**
     * During continuous scrolling, focus follows the revealed side. From the right it takes the
     * last child whose top equals the top padding, falling back to child 0 when none matches. From
     * the left it takes child 0. Nothing happens without a FocusManagerLayout.
     */
    void focusEdgeChild(boolean fromRight) {
        View child = null;
        if (fromRight) {
            for (int i = getChildCount() - 1; i >= 0; i--) {
                child = getChildAt(i);
                if (child.getTop() == getPaddingTop()) {
                    break;
                }
            }
        } else {
            child = getChildAt(0);
        }

        FocusManagerLayout focusRoot = findFocusManagerLayout();
        if (focusRoot != null) {
            focusRoot.setFocusedView(child, fromRight ? FOCUS_RIGHT : FOCUS_LEFT);
        }
    }

    /**
     * Returns true when already at an edge and nothing was moved, false after moving. leftEdge
     * means the last attached child is the adapter's last item, and rightEdge means the first
     * attached child is item 0.
     */
    private boolean scrollContents(int scrollAmount) {
        int childCount = getChildCount();
        boolean atEdge = true;
        int lastPosition = firstPosition + childCount;
        boolean leftEdge = lastPosition == adapter.getCount();
        boolean rightEdge = firstPosition == 0;
        if (childCount == 0) {
            return atEdge;
        }

        boolean fillFromRight = scrollAmount < 0;
        int removed = 0;
        if (fillFromRight) {
            int lastRight = getChildAt(getChildCount() - 1).getRight();
            int end = getWidth() - getPaddingRight();
            if (leftEdge) {
                // Clamps so the last item stops at width minus right padding: end 1812, last right
                // 1900 and amount -200 give max(-200, -88) = -88.
                scrollAmount = Math.max(scrollAmount, end - lastRight);
            }
            // Leading children whose right edge is below -scrollAmount lie fully left of 0 after
            // the shift; they are scrapped in order until one stays.
            int dwindle = -scrollAmount;
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (child.getRight() < dwindle) {
                    removed++;
                    if (child instanceof RecycleListener)
                    	((RecycleListener) child).onRecycle();
                    recycler.addScrap(child, adapter.getItemViewType(firstPosition + i));
                } else {
                    break;
                }
            }

            if (removed > 0) {
                detachViewsFromParent(0, removed);
            }

            if (leftEdge && lastRight <= end) {
                return atEdge;
            }
        } else {
            // Clamps so item 0 stops at the left padding: start 108, first left 50 and amount 200
            // give min(200, 58) = 58.
            int leftEdge_3 = getChildAt(0).getLeft();
            int start = getPaddingLeft();
            if (rightEdge) {
                scrollAmount = Math.min(scrollAmount, start - leftEdge_3);
            }

            // Scanning from the end, children whose left exceeds width minus scrollAmount leave on
            // the right. start_2 ends as the lowest removed index, so the detached block is a
            // contiguous tail.
            int dwindle = getWidth() - scrollAmount;
            int start_2 = 0;
            for (int i = childCount - 1; i >= 0; i--) {
                View child = getChildAt(i);
                if (child.getLeft() > dwindle) {
                    removed++;

                    start_2 = i;
                    if (child instanceof RecycleListener)
                    	((RecycleListener) child).onRecycle();
                    recycler.addScrap(child, adapter.getItemViewType(firstPosition + i));
                } else {
                    break;
                }
            }

            if (removed > 0) {
                detachViewsFromParent(start_2, removed);
            }

            if (firstPosition == 0 && getChildAt(0).getLeft() >= getPaddingLeft()) {
                return atEdge;
            }
        }

        if (fillFromRight) {
            // Only removals at the front change the adapter position of child 0.
            firstPosition += removed;
        }

        // Shift first so fillFromEdge measures the gap from the moved children.
        offsetChildrenLeftAndRight(scrollAmount);

        invalidate();

        fillFromEdge(fillFromRight);

        if (isSmoothScrolling()) {
            focusEdgeChild(fillFromRight);
        }

        return false;
    }

    /**
     * Two modes share one runnable. Fling mode follows an OverScroller where each frame's delta is
     * previous X minus current X. Continuous mode moves a fixed step each frame until cancelled.
     */
    private class FlingRunnable implements Runnable {
        private final OverScroller scroller;
        private int lastPosition;
        private int scrollStartX;
        private int scrollStep = -1;
        private boolean smoothScrolling = false;
        private boolean forward = true;

        FlingRunnable() {
            scroller = new OverScroller(getContext(), new DecelerateInterpolator());
        }

        boolean isAnimating() {
            return smoothScrolling;
        }

        void cancelSmoothScroll() {
            smoothScrolling = false;
            removeCallbacks(this);
        }

        boolean isFlingActive() {
            return !scroller.isFinished();
        }

        /**
         * Step is smoothScrollOneFrameDelta when positive, else 0.75 × the edge child's width:
         * child 0 when forward, the last child otherwise. A 400 px child gives 300 px per frame.
         */
        void start(boolean forward) {
            this.forward = forward;
            if (smoothScrollOneFrameDelta > 0) {
                scrollStep = HorizontalScrollListView.this.smoothScrollOneFrameDelta;
            } else {
                View firstChild = null;
                int count = HorizontalScrollListView.this.getChildCount();
                if (count > 0) {
                    if (forward) {
                        firstChild = HorizontalScrollListView.this.getChildAt(0);
                    } else {
                        count--;
                        firstChild = HorizontalScrollListView.this.getChildAt(count);
                    }
                }
                count = firstChild == null ? 0 : firstChild.getWidth();
                scrollStep = (int) (0.75f * (count == 0 ? DEFAULT_SCROLL_STEP : count));
            }
            this.smoothScrolling = true;
            removeCallbacks(this);
            if (Build.VERSION.SDK_INT >= 16) {
                postOnAnimation(this);
            } else {
                post(this);
            }
        }

        void startFling(int x, int duration) {
            // Negative distances start at Integer.MAX_VALUE and count down, positive ones start at
            // 0 and count up, so X never overflows. Since the delta is previous X minus current X,
            // a distance of 88 moves children by -88 in total.
            this.scrollStartX = x < 0 ? Integer.MAX_VALUE : 0;
            removeCallbacks(this);
            this.scroller.startScroll(scrollStartX, 0, x, 0, duration);
            if (Build.VERSION.SDK_INT >= 16) {
                postOnAnimation(this);
            } else {
                post(this);
            }
        }

        /**
         * After a page scroll, records the first visible child so restoreFocus can return to it.
         */
        void finish() {
            removeCallbacks(this);
            scroller.abortAnimation();
            if (pageChanged) {
                rememberVisibleChild();
                pageChanged = false;
            }
        }

        @Override
        public void run() {
            if (HorizontalScrollListView.this.getChildCount() == 0) {
                finish();
                return;
            }
            OverScroller scroller = this.scroller;
            boolean flingRunning = scroller.computeScrollOffset();

            int currentX = scroller.getCurrX();
            int firstPosition;
            int leftPadding;
            int deltaX = scrollStartX - currentX;
            int availableRange = forward ? Integer.MAX_VALUE : -Integer.MAX_VALUE;

            // Moving right: at item 0, the delta is capped so the first child stops at the left
            // padding. The branch is taken for any positive delta and whenever forward is set.
            if (deltaX > 0 || forward) {
                firstPosition = HorizontalScrollListView.this.firstPosition;
                leftPadding = HorizontalScrollListView.this.getChildAt(0).getLeft();
                if (firstPosition == 0 && leftPadding < getPaddingLeft()) {
                    availableRange = getPaddingLeft() - leftPadding;
                    deltaX = Math.min(availableRange, deltaX);
                }
            } else if (deltaX < 0 || !forward) {
                // Moving left: when the last adapter item overhangs the right padding, the delta
                // is capped at the negative distance to that edge.
                int lastPosition = HorizontalScrollListView.this.getChildCount() - 1;
                this.lastPosition = HorizontalScrollListView.this.firstPosition + lastPosition;
                View lastChild = HorizontalScrollListView.this.getChildAt(lastPosition);
                int rightPadding = lastChild.getRight();
                if (this.lastPosition == HorizontalScrollListView.this.adapter.getCount() - 1
                        && getWidth() < getPaddingRight() + rightPadding) {
                    availableRange = getWidth() - getPaddingRight() - rightPadding;
                    deltaX = Math.max(availableRange, deltaX);
                }
            }

            // Continuous mode ignores the scroller and moves one step toward its direction,
            // clipped by availableRange: step 300 with range 58 gives 58.
            if (smoothScrolling) {
                if (forward) {
                    deltaX = Math.min(scrollStep, availableRange);
                } else {
                    deltaX = Math.max(-scrollStep, availableRange);
                }
            }

            boolean edge = HorizontalScrollListView.this.scrollContents(deltaX);
            // Continuous mode keeps posting frames even at an edge, until cancelSmoothScroll runs
            // on key release.
            if ((flingRunning && !edge) || smoothScrolling) {
                HorizontalScrollListView.this.invalidate();
                scrollStartX = currentX;
                if (Build.VERSION.SDK_INT >= 16) {
                    postOnAnimation(this);
                } else {
                    post(this);
                }
            } else {
                finish();

                // Once motion ends, the focused child is aligned using the last key, which may
                // start another short glide.
                if (getFocusedChild() != null) {
                    HorizontalScrollListView.this.handleKeyScroll(HorizontalScrollListView.this.lastKeyCode);
                }
            }
        }
    }

    /**
     * Empties the list from its end, removing each view as a detached child.
     */
    private void recycleList(List<View> list) {
        int len = list.size();
        int i;

        for (i = 0; i < len; i++) {
            removeScrap(list.remove(len - 1 - i), false);
        }
    }

    private void removeScrap(View view, boolean addToFactory) {
        view.setAccessibilityDelegate(null);
        removeDetachedView(view, addToFactory);
    }

    /**
     * Keeps a positional snapshot of the children for reuse as-is, type-keyed scrap lists whose
     * views the adapter rebinds, and at most one pending focused view.
     */
    class ViewRecycler {
        private View[] scrapViews = new View[0];
        int firstChildPosition;
        int pendingPosition = -1;
        View pendingView;

        SparseArray<List<View>> scrapByType = new SparseArray<List<View>>();

        /**
         * Takes the most recently added scrap view of the type, or null.
         */
        View getScrapView(int type) {
            List<View> list = scrapByType.get(type);
            if (list != null && list.size() > 0) {
                return list.remove(list.size() - 1);
            }
            return null;
        }

        /**
         * Slot index is position minus firstChildPosition; each slot is handed out once and then
         * nulled. firstChildPosition 10 and position 12 give slot 2.
         */
        View getCachedView(int position) {
            View view = null;
            position -= this.firstChildPosition;
            View[] viewArr = this.scrapViews;
            if (position >= 0 && position < viewArr.length) {
                view = viewArr[position];
                viewArr[position] = null;
            }
            return view;
        }

        /**
         * The array only grows, and each pass writes slots 0 to count - 1.
         */
        void fillScrapCache(int first) {
            int count = HorizontalScrollListView.this.getChildCount();
            if (this.scrapViews.length < count) {
                this.scrapViews = new View[count];
            }
            this.firstChildPosition = first;
            View[] viewArr = this.scrapViews;
            for (int i = 0; i < count; i++) {
                viewArr[i] = HorizontalScrollListView.this.getChildAt(i);
            }
        }

        void addScrap(View child, int type) {
            List<View> list = scrapByType.get(type);
            if (list == null) {
                list = new ArrayList<View>();
                list.add(child);
                scrapByType.put(type, list);
            } else {
                list.add(child);
            }
        }

        void setPendingFocus(int position, View view) {
            this.pendingPosition = position;
            this.pendingView = view;
        }

        void clearPending() {
            this.pendingPosition = -1;
            this.pendingView = null;
        }

        /**
         * Removes every scrapped view from the parent and drops the pending view; the emptied type
         * lists stay in place.
         */
        void clearScrapViews() {
            int size = scrapByType.size();
            for (int i = 0; i < size; i++) {
                List<View> list = scrapByType.get(scrapByType.keyAt(i));
                recycleList(list);
            }

            clearPending();
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Any exception from drawing children is caught and dropped, ending that draw call without
     * propagating.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            super.dispatchDraw(canvas);
        } catch (Exception e) {
        }
    }

    /**
     * Draws the focused child last and the children after it in reverse. Five children with focus
     * at 1 give the order 0, 4, 3, 2, 1.
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {

        if (getFocusedChild() == null) {
            return super.getChildDrawingOrder(childCount, i);
        } else {
            int indexToDraw = indexOfChild(getFocusedChild());
            int order = i;

            if (order < indexToDraw) {
                // Return default order
            } else if (order < childCount - 1) {
                order = indexToDraw + (childCount - 1) - order;
            } else {
                order = indexToDraw;
            }

            return order;
        }
    }

    /**
     * A new gap applies to views laid out afterwards; views reattached from the position cache
     * keep their old bounds.
     */
    public void setHorizontalGap(int gapX) {
        if (gapX != horizontalGap) {
            horizontalGap = gapX;
            requestLayout();
        }
    }

    public void setVerticalGap(int gapY) {
        if (gapY != verticalGap) {
            verticalGap = gapY;
            requestLayout();
        }
    }

    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Keeps the current layoutMode, normally LAYOUT_NORMAL, so the focused child is
            // scrapped too and rebound on the next layout.
            dataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
        }
    };

    public void setOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
        this.onPageChangeListener = onPageChangeListener;
    }

    /**
     * Reached from getScrollAmount when RIGHT enters a new page; scrolls to that page's first item
     * and marks the page change for FlingRunnable.finish.
     */
    @Override
    public void onPageChanged(int oldPage, int newPage) {
        scrollToPage(newPage);

        pageChanged = true;
    }

    /**
     * Stores the first child whose left edge is above 0 as the view restoreFocus returns to.
     */
    public void rememberVisibleChild() {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getLeft() > 0) {
                lastFocusedView = child;
                break;
            }
        }
    }

    private void scrollToPage(int page) {
        currentPageIndex = page;
        int scrollOffset = getPageOffset(page);
        // Longer distances get longer glides: 2400 px gives round(2.4) × 100 = 200, so 300 ms
        // applies; 5600 px gives 600 ms. Negative offsets always get 300 ms.
        int duration = Math.max(300, Math.round(scrollOffset / 1000f) * 100);
        startScrollBy(scrollOffset, duration);
    }

    /**
     * splitItemCounts is the page's first adapter position. The offset is the first child's
     * distance from the left padding plus or minus the column width between firstPosition and that
     * position. Example: first child at the padding with the page three 380 px columns to the
     * right gives 0 + 1140, moving contents left 1140.
     */
    private int getPageOffset(int page) {
        int splitItemCounts = 0;
        for (int i = 0; i < page; i++) {
            splitItemCounts += adapter.getPageItemCount(i);
        }

        int gap = getGroupWidth(Math.min(splitItemCounts, firstPosition), Math.max(splitItemCounts, firstPosition));

        int left = getChildAt(0).getLeft();
        int offset = left - getPaddingLeft();
        if (firstPosition > splitItemCounts) {
            offset -= gap;
        } else {
            offset += gap;
        }
        return offset;
    }

    /**
     * Sums column widths plus gaps for positions start to end - 1. Non-groups add one column each;
     * groups add one column per pair, or one for the group closing a page. Example: groups 0 to 2
     * with the page ending at 2, width 300 and gap 20 give 320 at i = 1 and 320 at i = 2, so 640.
     */
    private int getGroupWidth(int start, int end) {
        int groupItemCounts = 0;
        int gap = 0;
        for (int i = start; i < end; i++) {
            int itemViewType = adapter.getItemViewType(i);
            Point size = getItemSize(i);
            if (itemViewType == GROUP_VIEW_TYPE) {
                groupItemCounts++;
                if (getPageForPosition(i) != getPageForPosition(i + 1)) {
                    gap += size.x + horizontalGap;
                    groupItemCounts = 0;
                }
            } else {
                gap += size.x + horizontalGap;
            }
            if (groupItemCounts == 2) {
                gap += size.x + horizontalGap;
                groupItemCounts = 0;
            }
        }
        return gap;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Every child focus event is also forwarded to the listener set on this view itself.
        if (getOnFocusChangeListener() != null) {
            getOnFocusChangeListener().onFocusChange(v, hasFocus);
        }
        if (!hasFocus) {
            return;
        }
        // During a held key, focus moves without getScrollAmount, so the page index is updated
        // here.
        if (keyRepeating) {
            updateSelectPage();
        }

        if (skipNextFocusScroll) {
            skipNextFocusScroll = false;
        } else if (lastFocusedView != v) {
            lastFocusedView = v;
        }

        // Focus that arrived vertically, or before any key, is scrolled into view: left alignment
        // is tried first, then right.
        if (lastKeyCode == KeyEvent.KEYCODE_DPAD_DOWN
                || lastKeyCode == KeyEvent.KEYCODE_DPAD_UP
                || lastKeyCode == 0) {
            int scrollAmount = 0;
            scrollAmount = getScrollAmount(KeyEvent.KEYCODE_DPAD_LEFT);
            if (scrollAmount == 0) {
                scrollAmount = getScrollAmount(KeyEvent.KEYCODE_DPAD_RIGHT);
            }
            if (scrollAmount != 0) {
                smoothScrollBy(scrollAmount);
            }
        }

        invalidate();
    }

    /**
     * Values of 0 or below restore the width-based step.
     */
    public void setSmoothScrollOneFrameDelta(int delta) {
        this.smoothScrollOneFrameDelta = delta;
    }

    /**
     * Refocuses lastFocusedView with direction 0; does nothing without a FocusManagerLayout or a
     * remembered view.
     */
    public void restoreFocus() {
        FocusManagerLayout focusLayout = findFocusManagerLayout();
        if (focusLayout == null || lastFocusedView == null) {
            return;
        }
        focusLayout.setFocusedView(lastFocusedView, 0);
        skipNextFocusScroll = true;
    }

    /**
     * True only during continuous key-hold scrolling, not during timed glides.
     */
    public boolean isSmoothScrolling() {
        return flingRunnable == null ? false : flingRunnable.isAnimating();
    }

    /**
     * True while the OverScroller has not finished, including after cancelSmoothScroll, which does
     * not abort it.
     */
    public boolean isFlinging() {
        return flingRunnable == null ? false : flingRunnable.isFlingActive();
    }

}
