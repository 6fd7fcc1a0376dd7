/*
 * The selection follows focus in both directions. When focus enters the list, onGridFocusChanged
 * makes the focused item the selection; after a key moves the selection, updateFocus gives the
 * item's focus view to the page's FocusManagerLayout. Smooth scrolls run an OverScroller whose
 * per-frame change is fed to scrollByOffset, so animated and instant scrolls share one offset,
 * recycle and fill path. Adapter changes arrive through AdapterDataSetObserver, which records the
 * new count and requests a layout, and the subclass's layout then brings the selection back into
 * the data with handleDataChanged. Headers and footers are positions at each end of the data, and
 * focus inside them is tracked in mFocusedFixedView.
 */
package com.telvino.lib.uisdk.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ListAdapter;
import android.widget.OverScroller;
import android.widget.PopupWindow;

import com.telvino.lib.uisdk.focus.FocusItem;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.focus.animation.BaseFocusDrawer;
import com.telvino.lib.uisdk.util.KeyUtils;

import java.util.ArrayList;

/**
 * Base of the focus lists and grids: keeps the views of the visible positions as children (the
 * positions mFirstPosition .. mFirstPosition + childCount - 1), reuses views through a RecycleBin,
 * tracks the selected position that follows D-pad focus, holds header and footer views, and
 * scrolls its children by offset (smoothly when asked). Subclasses lay the children out in
 * layoutChildren and fill gaps left by scrolling in fillGap.
 */
public abstract class AbsListView extends AdapterView<ListAdapter> implements com.telvino.lib.uisdk.focus.Focusable {

    /** View type of header and footer views; they are never recycled. */
    public static final int ITEM_VIEW_TYPE_HEADER_OR_FOOTER = -2;
    /**
     * Like every negative type, this one is never put in the scrap lists (see
     * RecycleBin.shouldRecycleViewType).
     */
    public static final int ITEM_VIEW_TYPE_IGNORE = -1;
    /** Value of the ignore-edge lengths that means "not set". */
    public static final int EDGE_LENGTH_UNSET = -10000;

    /**
     * Layout modes stored in mLayoutMode for the subclass's layoutChildren; this class itself only
     * sets LAYOUT_SYNC, in handleDataChanged when a sync is pending and in scrollToPosition.
     */
    static final int LAYOUT_NORMAL = 0;
    static final int LAYOUT_FORCE_TOP = 1;
    static final int LAYOUT_SET_SELECTION = 2;
    static final int LAYOUT_FORCE_BOTTOM = 3;
    static final int LAYOUT_SPECIFIC = 4;
    static final int LAYOUT_SYNC = 5;
    static final int LAYOUT_MOVE_SELECTION = 6;

    /**
     * Smooth-scroll length in milliseconds, used when no per-frame delta is set.
     */
    private static final int SMOOTH_SCROLL_DURATION = 250;

    protected ListAdapter mAdapter;
    protected int mItemCount;
    protected int mOldItemCount;
    protected int mFirstPosition;
    /**
     * mSelectedPosition is the position laid out as selected; mNextSelectedPosition is the one
     * asked for, which getSelectedItemPosition reports.
     */
    protected int mSelectedPosition = INVALID_POSITION;
    protected long mSelectedRowId = INVALID_ROW_ID;
    protected int mNextSelectedPosition = INVALID_POSITION;
    protected int mOldSelectedPosition = INVALID_POSITION;
    protected long mOldSelectedRowId = INVALID_ROW_ID;
    protected int mSelectedTop;
    protected int mSpecificTop;
    /**
     * The position a LAYOUT_SYNC layout is asked to show; while mNeedSync is set in LAYOUT_NORMAL,
     * setNextSelectedPositionInt keeps it following the selection.
     */
    protected int mSyncPosition;
    protected long mSyncRowId = INVALID_ROW_ID;
    protected boolean mNeedSync;
    protected int mLayoutMode = LAYOUT_NORMAL;
    protected boolean mDataChanged;
    protected boolean mAreAllItemsSelectable = true;
    protected boolean mStackFromBottom;
    /**
     * While this is true, requestLayout calls are dropped rather than deferred.
     */
    protected boolean mBlockLayoutRequests;
    protected final Rect mListPadding = new Rect();
    protected final Rect mSelectorRect = new Rect();
    protected int mWidthMeasureSpec;
    /**
     * One-slot out parameter handed to obtainView and reused for every call.
     */
    protected final boolean[] mIsScrap = new boolean[1];
    protected final RecycleBin mRecycler = new RecycleBin();
    protected ArrayList<FixedViewInfo> mHeaderViewInfos = new ArrayList<>();
    protected ArrayList<FixedViewInfo> mFooterViewInfos = new ArrayList<>();
    protected AdapterDataSetObserver mDataSetObserver;
    /** Touch is not used on the TV; -1 means no touch gesture is in progress. */
    protected int mTouchMode = -1;
    protected int mMotionPosition = INVALID_POSITION;
    protected int mChoiceMode;
    protected SparseBooleanArray mCheckStates;
    protected PopupWindow mPopup;
    protected boolean mCachingStarted;
    protected boolean mSkipChildMeasure;

    /* TV behaviour */
    protected boolean mSmoothScrollEnabled = true;
    protected boolean mIgnoreEdgeEnabled;
    protected boolean mFocusLockedAtEdge;
    protected boolean mPreviewCorrectionEnabled;
    protected boolean mSkipPreviewCorrection;
    protected boolean mSkipEdgeCorrection;
    protected int mPreviewTopOffset;
    protected boolean mRequestFirstFocus;
    protected boolean mLongPressScrolling;
    protected boolean mLongPressScrollDisabled;
    /** The focused view inside a header or footer, while one of those holds focus. */
    protected View mFocusedFixedView;

    protected FocusParams mFocusParams;
    private final Rect paddingRect = new Rect();
    private OnScrollListener onScrollListener;
    private View lastSelectedView;
    private int smoothScrollFrameDelta;
    private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
    private final OverScroller scroller;
    private int lastScrollerY;
    /**
     * The focusable value callers asked for; the list's real focusable flag is this value combined
     * with the list having items.
     */
    private boolean desiredFocusable;
    /**
     * Posted once per animation frame while a smooth scroll runs; each run advances the scroll by
     * one step.
     */
    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            stepScroll();
        }
    };

    public AbsListView(Context context) {
        this(context, null);
    }

    public AbsListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new OverScroller(context);
        // Children are not clipped to the padding, so items that scroll into the padding stay
        // visible.
        setClipToPadding(false);
        setWillNotDraw(false);
        // FOCUS_AFTER_DESCENDANTS lets an item take focus before the list itself does.
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        // Read after the super constructor has applied the XML attributes, so the focusable
        // attribute becomes the desired value.
        desiredFocusable = isFocusable();
    }

    // ---- adapter, headers, footers ----

    /**
     * Subclasses wrap and keep the adapter; this clears the checked states of the old data.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mCheckStates != null) {
            mCheckStates.clear();
        }
    }

    /**
     * Adds a selectable header view before the items.
     */
    public void addHeaderView(View v) {
        addHeaderView(v, null, true);
    }

    /** Adds a header view with the data the adapter returns for it, selectable or not. */
    public void addHeaderView(View v, Object data, boolean isSelectable) {
        FixedViewInfo info = new FixedViewInfo();
        info.view = v;
        info.data = data;
        info.isSelectable = isSelectable;
        mHeaderViewInfos.add(info);
        rewrapAdapter();
    }

    /** A header added after the adapter makes the list wrap its adapter again. */
    private void rewrapAdapter() {
        if (mAdapter != null) {
            // The plain adapter is taken out of the HeaderFooterAdapter first, so setAdapter
            // receives it and not a wrapper.
            ListAdapter adapter = mAdapter instanceof HeaderFooterAdapter
                    ? ((HeaderFooterAdapter) mAdapter).getWrappedAdapter() : mAdapter;
            setAdapter(adapter);
        }
    }

    public int getHeaderViewsCount() {
        return mHeaderViewInfos.size();
    }

    public int getFooterViewsCount() {
        return mFooterViewInfos.size();
    }

    /**
     * Clears the children and the selection, as before new data.
     */
    void resetList() {
        // Removes the children without requesting a layout; the caller decides when to lay out
        // again.
        removeAllViewsInLayout();
        mFirstPosition = 0;
        mDataChanged = false;
        mNeedSync = false;
        mOldSelectedPosition = INVALID_POSITION;
        mOldSelectedRowId = INVALID_ROW_ID;
        // Both selections are cleared through the setters, so their row ids become INVALID_ROW_ID
        // as well.
        setSelectedPositionInt(INVALID_POSITION);
        setNextSelectedPositionInt(INVALID_POSITION);
        mSelectedTop = 0;
        mSelectorRect.setEmpty();
        invalidate();
    }

    /**
     * The list may take focus only while it has items.
     */
    void checkFocus() {
        boolean empty = mAdapter == null || mAdapter.getCount() == 0;
        // Example: desiredFocusable true with 0 items leaves the list unfocusable; once the
        // observer reports items, checkFocus makes it focusable again.
        super.setFocusable(!empty && desiredFocusable);
    }

    @Override
    public void setFocusable(boolean focusable) {
        // The request is remembered even while the list is empty, so it takes effect when items
        // arrive.
        desiredFocusable = focusable;
        boolean empty = mAdapter == null || mAdapter.getCount() == 0;
        super.setFocusable(focusable && !empty);
    }

    protected void requestLayoutIfNecessary() {
        // Does nothing while there are no children, since an empty list has no layout to redo.
        if (getChildCount() > 0) {
            resetList();
            requestLayout();
            invalidate();
        }
    }

    @Override
    public void requestLayout() {
        if (!mBlockLayoutRequests) {
            super.requestLayout();
        }
    }

    // ---- selection ----

    protected void setSelectedPositionInt(int position) {
        mSelectedPosition = position;
        mSelectedRowId = getItemIdAtPosition(position);
    }

    protected void setNextSelectedPositionInt(int position) {
        mNextSelectedPosition = position;
        // The sync target follows the selection only in LAYOUT_NORMAL and only for a real
        // position, so a sync target set together with LAYOUT_SYNC is not overwritten.
        if (mNeedSync && mLayoutMode == LAYOUT_NORMAL && position >= 0) {
            mSyncPosition = position;
            mSyncRowId = getItemIdAtPosition(position);
        }
    }

    long getItemIdAtPosition(int position) {
        // With no adapter, or a position out of range, the answer is INVALID_ROW_ID and the
        // adapter is not asked.
        return mAdapter == null || position < 0 || position >= mAdapter.getCount()
                ? INVALID_ROW_ID : mAdapter.getItemId(position);
    }

    /**
     * Tells the selection listener when the selected position or row changed.
     */
    void checkSelectionChanged() {
        // Compares with the values reported last time, so repeated calls without a change fire the
        // listener only once; a new row id at the same position also fires it.
        if (mSelectedPosition != mOldSelectedPosition || mSelectedRowId != mOldSelectedRowId) {
            fireOnSelected(getSelectedView(), mSelectedPosition);
            mOldSelectedPosition = mSelectedPosition;
            mOldSelectedRowId = mSelectedRowId;
        }
    }

    /**
     * The selected position, or the nearest enabled one in the search direction; -1 if none.
     */
    int findSelectablePosition(int position, boolean searchDown) {
        ListAdapter adapter = mAdapter;
        if (adapter == null || position < 0 || position >= adapter.getCount()) {
            return INVALID_POSITION;
        }
        int count = adapter.getCount();
        // When every item is selectable, the position is returned unchanged and isEnabled is never
        // called.
        if (!mAreAllItemsSelectable) {
            int step = searchDown ? 1 : -1;
            // Example: count 6 with positions 3 and 4 disabled; searching down from 3 gives 5,
            // searching up from 3 gives 2, and if 0 to 3 were all disabled the upward search gives
            // -1.
            while (position >= 0 && position < count && !adapter.isEnabled(position)) {
                position += step;
            }
            if (position < 0 || position >= count) {
                return INVALID_POSITION;
            }
        }
        return position;
    }

    /** The selected position kept inside the data. */
    int reconcileSelectedPosition() {
        int position = mSelectedPosition >= 0 ? mSelectedPosition : mNextSelectedPosition;
        // Example: with 10 items a selection of 12 becomes 9, and with both selections at -1 the
        // result is 0; with no items min gives -1 and max turns it into 0.
        return Math.max(0, Math.min(position, mItemCount - 1));
    }

    /**
     * With no selection while there are children, the first visible selectable item is selected
     * again; true when that happened.
     */
    boolean resurrectSelectionIfNeeded() {
        if (mSelectedPosition >= 0 || getChildCount() == 0 || mItemCount == 0) {
            return false;
        }
        // The search starts at the first visible position and goes down, so the position found may
        // lie beyond the last child.
        int position = findSelectablePosition(mFirstPosition, true);
        if (position < 0) {
            return false;
        }
        setSelectedPositionInt(position);
        setNextSelectedPositionInt(position);
        checkSelectionChanged();
        invalidate();
        return true;
    }

    public int getSelectedItemPosition() {
        return mNextSelectedPosition;
    }

    @Override
    public View getSelectedView() {
        if (mItemCount > 0 && mSelectedPosition >= 0) {
            // The index is relative to mFirstPosition; for a selection outside the visible window
            // it is out of range and getChildAt returns null.
            return getChildAt(mSelectedPosition - mFirstPosition);
        }
        return null;
    }

    @Override
    public View getFocusedView() {
        return getSelectedView();
    }

    public int getFirstVisiblePosition() {
        return mFirstPosition;
    }

    public int getLastVisiblePosition() {
        // With no children this is mFirstPosition - 1.
        return mFirstPosition + getChildCount() - 1;
    }

    /** Selects position and lays the list out around it. */
    public abstract void setSelectionInt(int position);

    /**
     * Called after setSelection asked for a new selection; a list holding focus moves focus to it
     * after the layout.
     */
    void onSelectionRequested() {
        if (isGridFocused()) {
            mRequestFirstFocus = true;
        }
    }

    /** Keeps the selector bounds on the selected view. */
    void positionSelector(int position, View sel) {
        mSelectorRect.set(sel.getLeft(), sel.getTop(), sel.getRight(), sel.getBottom());
    }

    boolean shouldShowSelector() {
        return hasFocus() && !isInTouchMode();
    }

    /**
     * The OK key clicks the selected item.
     */
    void keyPressed() {
        View sel = getSelectedView();
        // The position is also checked against the adapter's count, because the selection may
        // still point past data that has shrunk since the last layout.
        if (sel != null && mSelectedPosition >= 0 && mAdapter != null && mSelectedPosition < mAdapter.getCount()) {
            performItemClick(sel, mSelectedPosition, mAdapter.getItemId(mSelectedPosition));
        }
    }

    /**
     * No text filter is attached to these lists, so no key is taken by one.
     */
    boolean dispatchKeyToFilter(int keyCode, int repeatCount, KeyEvent event) {
        return false;
    }

    /** After a data change, brings the item count and the selection back inside the data. */
    void handleDataChanged() {
        mItemCount = mAdapter == null ? 0 : mAdapter.getCount();
        if (mItemCount == 0) {
            setSelectedPositionInt(INVALID_POSITION);
            setNextSelectedPositionInt(INVALID_POSITION);
            return;
        }
        // A pending sync takes priority over the selection: the sync position is clamped into the
        // data and the next layout is told to use LAYOUT_SYNC.
        if (mNeedSync) {
            mNeedSync = false;
            // Example: sync position 15 with 10 items becomes 9.
            mSyncPosition = Math.max(0, Math.min(mSyncPosition, mItemCount - 1));
            mLayoutMode = LAYOUT_SYNC;
            return;
        }
        // Example: with 10 items a next selection of 12 becomes 9; if 9 is disabled, the downward
        // search finds nothing and the upward search picks the nearest enabled position before it.
        int selected = mNextSelectedPosition >= mItemCount ? mItemCount - 1 : mNextSelectedPosition;
        if (selected < 0) {
            selected = findSelectablePosition(0, true);
        } else {
            int found = findSelectablePosition(selected, true);
            selected = found >= 0 ? found : findSelectablePosition(selected, false);
        }
        setNextSelectedPositionInt(selected);
        // The laid-out selection is replaced only when it has fallen off the end; otherwise the
        // layout changes it.
        if (mSelectedPosition >= mItemCount) {
            setSelectedPositionInt(selected);
        }
    }

    // ---- focus ----

    public FocusManagerLayout getFocusManagerLayout() {
        return KeyUtils.findFocusManagerLayout(this);
    }

    /** The view the page's focus layout has focused, or this list's own focused view. */
    protected View peekFocusedViewFromFocusManagerLayout() {
        FocusManagerLayout layout = getFocusManagerLayout();
        View focused = layout != null ? layout.getFocusedView() : null;
        // Falls back to the focus under this list when there is no FocusManagerLayout or it has no
        // focused view.
        return focused != null ? focused : findFocus();
    }

    int keyCodeToDirection(int keyCode) {
        return KeyUtils.keyCodeToDirection(keyCode);
    }

    /** The direct child of this list (the item) that holds view, or null. */
    protected View findFocusedChild(View view) {
        // Climbs from the view until a parent is this list, so a view deep inside an item maps to
        // that item; a view outside the list, or the list itself, gives null.
        while (view != null) {
            ViewParent parent = view.getParent();
            if (parent == this) {
                return view;
            }
            view = parent instanceof View ? (View) parent : null;
        }
        return null;
    }

    boolean isGridFocused() {
        // hasFocus covers plain Android focus, and the second test covers focus held only by the
        // page's FocusManagerLayout.
        return hasFocus() || findFocusedChild(peekFocusedViewFromFocusManagerLayout()) != null;
    }

    boolean isHeaderFocused() {
        return isFixedViewFocused(mHeaderViewInfos, mSelectedPosition);
    }

    boolean isFooterFocused() {
        // Footers take the last getFooterViewsCount positions. Example: 20 positions and 2
        // footers, selection 19 gives footer index 1; any selection below 18 gives a negative
        // index and false.
        int footerIndex = mSelectedPosition - (mItemCount - getFooterViewsCount());
        return isFixedViewFocused(mFooterViewInfos, footerIndex);
    }

    /**
     * True when the focused view lies in the header or footer at index; it is then kept as
     * mFocusedFixedView.
     */
    private boolean isFixedViewFocused(ArrayList<FixedViewInfo> infos, int index) {
        if (index < 0 || index >= infos.size()) {
            return false;
        }
        View root = infos.get(index).view;
        View focused = peekFocusedViewFromFocusManagerLayout();
        // Climbs from the focused view through its parents; reaching the fixed view's root means
        // focus is inside it.
        for (View v = focused; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == root) {
                // The stored view is the focused descendant, not the header or footer root, so
                // findNextFocusInFixedView searches from where focus really is.
                mFocusedFixedView = focused;
                return true;
            }
        }
        return false;
    }

    /** The next focus target from the focused header or footer view, inside this list. */
    View findNextFocusInFixedView(int direction) {
        if (mFocusedFixedView == null) {
            return null;
        }
        // The search covers the whole list, so only a result that lies inside one of this list's
        // children is returned.
        View next = FocusFinder.getInstance().findNextFocus(this, mFocusedFixedView, direction);
        return findFocusedChild(next) != null ? next : null;
    }

    /**
     * The view inside this list that focus reaches next from the focused view in direction, or
     * null when focus would leave the list.
     */
    View findEdgeFocusView(int direction) {
        View focused = peekFocusedViewFromFocusManagerLayout();
        // When focus is not inside one of the list's items, the answer is null and no search is
        // made.
        if (findFocusedChild(focused) == null) {
            return null;
        }
        View next = FocusFinder.getInstance().findNextFocus(this, focused, direction);
        return findFocusedChild(next) != null ? next : null;
    }

    /**
     * True when the list moves focus for the key itself although the selection is at an edge:
     * a subclass intercepts the key, or the focused item has another focusable in that direction.
     */
    boolean canChildMoveFocus(int keyCode, boolean checkDataSet) {
        // With checkDataSet, a data change not yet laid out makes the answer false without looking
        // at the children.
        if (checkDataSet && mDataChanged) {
            return false;
        }
        // A synthetic key-down is built from the code so that both hooks, which take events, can
        // be asked.
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        return interceptKeyEvent(mSelectedPosition, event) || handleMoveKeyEvent(mSelectedPosition, event);
    }

    /**
     * Lets a subclass take a D-pad key for the item at position; false by default.
     */
    public boolean interceptKeyEvent(int position, KeyEvent keyEvent) {
        return false;
    }

    /**
     * True when focus can move, for the key, to another focusable inside the focused item.
     */
    public boolean handleMoveKeyEvent(int position, KeyEvent keyEvent) {
        View focused = peekFocusedViewFromFocusManagerLayout();
        View item = findFocusedChild(focused);
        // An item that is not a ViewGroup, or that is itself the focused view, has no inner
        // focusables to move between.
        if (!(item instanceof ViewGroup) || item == focused) {
            return false;
        }
        int direction = keyCodeToDirection(keyEvent.getKeyCode());
        // The search is confined to the item, so a result means focus can stay inside the item;
        // the position argument is not used here.
        return direction != View.NO_ID
                && FocusFinder.getInstance().findNextFocus((ViewGroup) item, focused, direction) != null;
    }

    /**
     * With focus locked at the edges, a right key on the last item is consumed.
     */
    public boolean consumeRightEdgeKey(int keyCode, KeyEvent event) {
        // Example: with 12 items and the selection at 11, DPAD_RIGHT is consumed and focus stays;
        // other keys and other positions go on to the superclass.
        return mFocusLockedAtEdge && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && mSelectedPosition == mItemCount - 1;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return consumeRightEdgeKey(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    /** True when the page's focus layout has a focused view. */
    public boolean hasFocusedViewInManagerLayout() {
        FocusManagerLayout layout = getFocusManagerLayout();
        return layout != null && layout.getFocusedView() != null;
    }

    /**
     * Keys that would move focus past the list's first or last item are consumed.
     */
    public void setDisableParentFocusSearch(boolean disable) {
        mFocusLockedAtEdge = disable;
    }

    /**
     * With ignore-edge on, the first and last items may rest at the ignore-edge lengths (or the
     * preview lengths) from the list's edges instead of at its padding.
     */
    public void setIgnoreEdge(boolean ignoreEdge) {
        mIgnoreEdgeEnabled = ignoreEdge;
    }

    public void setOffsetPreViewLength(boolean enabled) {
        setOffsetPreViewLength(enabled, 0);
    }

    /**
     * When enabled, the layout leaves the start preview space before the first item: offset
     * pixels, or the preview length when offset is 0.
     */
    public void setOffsetPreViewLength(boolean enabled, int offset) {
        mPreviewCorrectionEnabled = enabled;
        mPreviewTopOffset = offset;
    }

    public View getLastSelectedView() {
        return lastSelectedView;
    }

    public void setLastSelectedView(View view) {
        lastSelectedView = view;
    }

    /** True when the first item is laid out at the top of the list. */
    public boolean isAtTopEdge() {
        return mFirstPosition == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= mListPadding.top);
    }

    /**
     * While a header or footer holds focus, a D-pad key moves focus inside it or from it to the
     * next item of the list; true when the list moved focus.
     */
    protected boolean handleFocusedInHeaderOrFooter(int keyCode) {
        // isHeaderFocused and isFooterFocused also record mFocusedFixedView, which
        // findNextFocusInFixedView reads next.
        if (!isHeaderFocused() && !isFooterFocused()) {
            return false;
        }
        int direction = keyCodeToDirection(keyCode);
        if (direction == View.NO_ID) {
            return false;
        }
        View next = findNextFocusInFixedView(direction);
        if (next == null) {
            return false;
        }
        // The new position comes from the child that holds the view found. Example: mFirstPosition
        // 5 and the view inside child 2 gives position 7.
        int position = indexOfChild(findFocusedChild(next)) + mFirstPosition;
        setSelectedPositionInt(position);
        setNextSelectedPositionInt(position);
        // mFocusedFixedView stays set only when the new position is itself a header or footer, so
        // moving into a regular item leaves fixed-view handling.
        mFocusedFixedView = position < getHeaderViewsCount() || position >= mItemCount - getFooterViewsCount()
                ? next : null;
        checkSelectionChanged();
        return true;
    }

    /**
     * Moves the page's focus to the list's focused view after a key moved the selection.
     */
    void updateFocus(int keyCode) {
        // Returns without moving focus when the selected item is off screen or has nothing that
        // can take focus.
        View target = findItemFocusView(getFocusedView());
        if (target == null) {
            return;
        }
        // The first getHeaderViewsCount positions and the last getFooterViewsCount positions are
        // headers and footers; only for those is the target remembered.
        if (mSelectedPosition < getHeaderViewsCount() || mSelectedPosition >= mItemCount - getFooterViewsCount()) {
            mFocusedFixedView = target;
        } else {
            mFocusedFixedView = null;
        }
        int direction = keyCodeToDirection(keyCode);
        FocusManagerLayout layout = getFocusManagerLayout();
        // Targets that implement the SDK's Focusable go through the FocusManagerLayout; other
        // targets, or lists with no such layout, get plain Android focus, requested only when they
        // do not already have it.
        if (layout != null && target instanceof com.telvino.lib.uisdk.focus.Focusable) {
            // The four FOCUS_ direction constants are positive, so only the -1 of a key that is
            // not a direction falls back to FOCUS_DOWN.
            layout.setFocusedView(target, direction > 0 ? direction : FOCUS_DOWN);
        } else if (!target.hasFocus()) {
            target.requestFocus(direction > 0 ? direction : FOCUS_DOWN);
        }
    }

    /** The view itself when it can take focus, else its first focusable descendant. */
    public View findItemFocusView(View view) {
        if (view == null || view.getVisibility() != VISIBLE) {
            return null;
        }
        // A focusable view is returned as it is, unless it is a Focusable ViewGroup whose
        // canInside is true; such a container is searched first so that focus goes inside it.
        if (view.isFocusable() && (!(view instanceof ViewGroup) || !(view instanceof com.telvino.lib.uisdk.focus.Focusable)
                || !((com.telvino.lib.uisdk.focus.Focusable) view).canInside())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth first in child order, so the first focusable found in that order wins.
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findItemFocusView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        // A focusable container with no focusable child falls back to itself.
        return view.isFocusable() ? view : null;
    }

    @Override
    public void notifyFocusChanged(boolean hasFocus, int keyCode) {
        onGridFocusChanged(hasFocus, keyCode);
    }

    /**
     * When focus enters the list, the item that took it becomes the selection.
     */
    public void onGridFocusChanged(boolean hasFocus, int keyCode) {
        // Losing focus leaves the selection as it is.
        if (!hasFocus) {
            return;
        }
        View item = findFocusedChild(peekFocusedViewFromFocusManagerLayout());
        if (item != null) {
            // Example: focus inside child 3 with mFirstPosition 10 selects position 13.
            int position = indexOfChild(item) + mFirstPosition;
            setSelectedPositionInt(position);
            setNextSelectedPositionInt(position);
            checkSelectionChanged();
            invalidate();
        }
    }

    /**
     * Asked before a D-pad key down is handled by the list: true when the list moves focus for it
     * itself, false to let focus leave the list.
     */
    public boolean beforeKeyDown(int keyCode, KeyEvent event) {
        return true;
    }

    public boolean beforeKeyUp(int keyCode, KeyEvent event) {
        return true;
    }

    // ---- scrolling ----

    /**
     * Moves the children by offset pixels (positive moves the content up), recycles the ones
     * that left the list and fills the gap.
     */
    public void scrollByOffset(int offset) {
        int count = getChildCount();
        if (count == 0 || offset == 0) {
            return;
        }
        // Children move by -offset: an offset of 40 moves every child 40 pixels up (or left) to
        // show content further on.
        offsetChildrenAlongScroll(-offset);
        // Recycling runs before filling, so the views that just left are already in the scrap when
        // fillGap runs.
        recycleOffscreen(offset > 0);
        fillGap(offset > 0);
        notifyScrollChanged();
        invalidate();
    }

    /** Lists scroll vertically unless a subclass lays its items out in a row. */
    protected boolean isVerticalScroll() {
        return true;
    }

    private void offsetChildrenAlongScroll(int offset) {
        if (isVerticalScroll()) {
            offsetChildrenTopAndBottom(offset);
        } else {
            for (int i = getChildCount() - 1; i >= 0; i--) {
                getChildAt(i).offsetLeftAndRight(offset);
            }
        }
    }

    /**
     * Children wholly outside the list, at the end the content moved away from, go to the
     * RecycleBin; the focused one stays.
     */
    private void recycleOffscreen(boolean movedForward) {
        int count = getChildCount();
        boolean vertical = isVerticalScroll();
        int size = vertical ? getHeight() : getWidth();
        if (movedForward) {
            int n = 0;
            // Stops at the first child that is still partly visible or holds focus, and n < count
            // - 1 always keeps at least one child, so scrolling never empties the list.
            while (n < count - 1 && (vertical ? getChildAt(n).getBottom() : getChildAt(n).getRight()) < 0
                    && !getChildAt(n).hasFocus()) {
                // Scrapped under its adapter position, so getScrapView can give the same view back
                // to that position.
                mRecycler.addScrapView(getChildAt(n), mFirstPosition + n);
                n++;
            }
            if (n > 0) {
                // Detached rather than removed, so the views can be attached again; mFirstPosition
                // moves forward by the number dropped from the front.
                detachViewsFromParent(0, n);
                mFirstPosition += n;
            }
        } else {
            int start = count;
            // The mirror case drops children from the end whose top (or left) lies past the list's
            // size; start > 1 keeps the first child.
            while (start > 1 && (vertical ? getChildAt(start - 1).getTop() : getChildAt(start - 1).getLeft()) > size
                    && !getChildAt(start - 1).hasFocus()) {
                start--;
                mRecycler.addScrapView(getChildAt(start), mFirstPosition + start);
            }
            if (start < count) {
                detachViewsFromParent(start, count - start);
            }
        }
        // Views the scrap lists would not take are dropped now that they are detached.
        mRecycler.removeSkippedScrap();
    }

    @Override
    public void offsetChildrenTopAndBottom(int offset) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            getChildAt(i).offsetTopAndBottom(offset);
        }
    }

    /**
     * Scrolls by distance pixels; animated when smooth is true.
     */
    public void smoothScrollBy(int distance, boolean smooth) {
        if (distance == 0) {
            return;
        }
        if (!smooth) {
            // An instant scroll first finishes any running animation, so the two offsets do not
            // mix.
            stopScrolling();
            scrollByOffset(distance);
            return;
        }
        int duration = SMOOTH_SCROLL_DURATION;
        if (smoothScrollFrameDelta > 0) {
            // Example: a delta of 20 and a distance of 300 give 300 * 16 / 20 = 240 ms; a tiny
            // distance still takes at least 16 ms, one frame.
            duration = Math.max(16, Math.abs(distance) * 16 / smoothScrollFrameDelta);
        }
        startScroll(distance, duration);
    }

    /**
     * Scrolls by distance pixels over duration milliseconds; a duration of 0 jumps.
     */
    public void smoothScrollByDistance(int distance, int duration) {
        // A zero or negative duration scrolls at once, the same way a non-smooth smoothScrollBy
        // does.
        if (duration <= 0) {
            stopScrolling();
            scrollByOffset(distance);
            return;
        }
        startScroll(distance, duration);
    }

    /**
     * Smooth scrolls move at most delta pixels per frame (about 16 ms).
     */
    public void setSmoothScrollOneFrameDelta(int delta) {
        smoothScrollFrameDelta = delta;
    }

    private void startScroll(int distance, int duration) {
        if (distance == 0) {
            return;
        }
        scroller.abortAnimation();
        // lastScrollerY restarts at 0 because every scroll is started from 0.
        lastScrollerY = 0;
        // Only the scroller's y axis is used; it also carries the distance for horizontal lists,
        // because scrollByOffset applies it along the list's own axis.
        scroller.startScroll(0, 0, 0, distance, duration);
        setScrollState(OnScrollListener.SCROLL_STATE_FLING);
        removeCallbacks(scrollRunnable);
        postOnAnimation(scrollRunnable);
    }

    private void stepScroll() {
        // false means the scroller has already finished, so the list only reports idle.
        if (!scroller.computeScrollOffset()) {
            setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
            return;
        }
        int y = scroller.getCurrY();
        // Only the change since the last frame is applied. Example: positions 0, 35 and 90 over
        // three frames scroll by 35 and then by 55.
        scrollByOffset(y - lastScrollerY);
        lastScrollerY = y;
        if (scroller.isFinished()) {
            setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
        } else {
            postOnAnimation(scrollRunnable);
        }
    }

    /**
     * Ends a smooth scroll at once: the rest of its distance is scrolled without animation.
     */
    public void stopScrolling() {
        removeCallbacks(scrollRunnable);
        if (!scroller.isFinished()) {
            // Read before abortAnimation, which moves the scroller to its end. Example: a
            // 300-pixel scroll stopped after 120 scrolls the other 180 at once, so the list ends
            // where the animation would have.
            int remaining = scroller.getFinalY() - lastScrollerY;
            scroller.abortAnimation();
            lastScrollerY = 0;
            scrollByOffset(remaining);
        }
        setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Override
    public boolean isScrolling() {
        return scrollState != OnScrollListener.SCROLL_STATE_IDLE;
    }

    /**
     * One page of a long press: the list scrolls by its visible height, upwards when up is true;
     * a page still running is left to finish.
     */
    void scrollPage(boolean up) {
        if (isScrolling()) {
            return;
        }
        // Example: a vertical list 1080 high with 60 pixels of top and bottom padding pages by 960
        // pixels.
        int page = isVerticalScroll() ? getHeight() - mListPadding.top - mListPadding.bottom
                : getWidth() - mListPadding.left - mListPadding.right;
        smoothScrollBy(up ? -page : page, mSmoothScrollEnabled);
    }

    /**
     * Lays the list out with position at the top (after the top preview length).
     */
    public void scrollToPosition(int position) {
        if (position < 0 || position >= mItemCount) {
            return;
        }
        stopScrolling();
        mSyncPosition = position;
        // The top padding plus the top preview length, which is 0 unless a subclass supplies one.
        mSpecificTop = mListPadding.top + getPreviewTopLength();
        mLayoutMode = LAYOUT_SYNC;
        // Only requests a layout; the jump itself happens in the subclass's layout.
        requestLayout();
    }

    /**
     * Scrolls so that the item at position lies between top and bottom.
     */
    public void scrollToPositionInRange(int position, int top, int bottom) {
        View view = getChildAt(position - mFirstPosition);
        if (view == null) {
            scrollToPosition(position);
            return;
        }
        // Scrolls by the overshoot only: an item 30 pixels above top scrolls by -30, an item
        // already in range does not move, and an item taller than the range is aligned by its top.
        if (view.getTop() < top) {
            smoothScrollBy(view.getTop() - top, mSmoothScrollEnabled);
        } else if (view.getBottom() > bottom) {
            smoothScrollBy(view.getBottom() - bottom, mSmoothScrollEnabled);
        }
    }

    /**
     * Lays the children out again after the selection moved by delta positions; returns the
     * selected view.
     */
    View fillMoved(int delta, int childrenTop, int childrenBottom) {
        fillGap(true);
        View sel = getSelectedView();
        if (sel != null) {
            // Bottom overflow is checked first, so an item taller than the space ends with its
            // bottom at childrenBottom.
            if (sel.getBottom() > childrenBottom) {
                scrollByOffset(sel.getBottom() - childrenBottom);
            } else if (sel.getTop() < childrenTop) {
                scrollByOffset(sel.getTop() - childrenTop);
            }
        }
        return getSelectedView();
    }

    public void setOnScrollListener(OnScrollListener listener) {
        onScrollListener = listener;
        // A new listener is told the current visible range at once.
        notifyScrollChanged();
    }

    private void setScrollState(int state) {
        if (scrollState != state) {
            scrollState = state;
            if (onScrollListener != null) {
                onScrollListener.onScrollStateChanged(this, state);
            }
        }
    }

    /** Tells the scroll listener which positions are visible now. */
    void notifyScrollChanged() {
        if (onScrollListener != null) {
            onScrollListener.onScroll(this, mFirstPosition, getChildCount(), mItemCount);
        }
    }

    /** The scroll indicators follow the scroll bars, which awakenScrollBars shows. */
    void updateScrollIndicators() {
        if (getChildCount() > 0 && (mFirstPosition > 0 || getLastVisiblePosition() < mItemCount - 1)) {
            awakenScrollBars();
        }
    }

    /** Edge distance from source to dest in direction, as android's lists measure it. */
    static int getDistance(Rect source, Rect dest, int direction) {
        // Measures from the middle of the source edge that faces the direction to the middle of
        // the opposite edge of the destination.
        int sX;
        int sY;
        int dX;
        int dY;
        switch (direction) {
            case View.FOCUS_RIGHT:
                sX = source.right;
                sY = source.top + source.height() / 2;
                dX = dest.left;
                dY = dest.top + dest.height() / 2;
                break;
            case View.FOCUS_DOWN:
                sX = source.left + source.width() / 2;
                sY = source.bottom;
                dX = dest.left + dest.width() / 2;
                dY = dest.top;
                break;
            case View.FOCUS_LEFT:
                sX = source.left;
                sY = source.top + source.height() / 2;
                dX = dest.right;
                dY = dest.top + dest.height() / 2;
                break;
            case View.FOCUS_UP:
                sX = source.left + source.width() / 2;
                sY = source.top;
                dX = dest.left + dest.width() / 2;
                dY = dest.bottom;
                break;
            default:
                sX = source.right + source.width() / 2;
                sY = source.top + source.height() / 2;
                dX = dest.left + dest.width() / 2;
                dY = dest.top + dest.height() / 2;
                break;
        }
        int deltaX = dX - sX;
        int deltaY = dY - sY;
        // The result is squared and no square root is taken, so it can only be compared with other
        // results of this method. Example: FOCUS_DOWN from a bottom middle at (100, 200) to a top
        // middle at (130, 240) gives 30*30 + 40*40 = 2500.
        return deltaY * deltaY + deltaX * deltaX;
    }

    // ---- preview and edge lengths; subclasses keep their own values ----

    protected int getPreviewTopLength() {
        return 0;
    }

    protected int getPreviewBottomLength() {
        return 0;
    }

    protected int getPreviewLeftLength() {
        return 0;
    }

    protected int getPreviewRightLength() {
        return 0;
    }

    protected int getIgnoreEdgeTopLength() {
        return EDGE_LENGTH_UNSET;
    }

    protected int getIgnoreEdgeBottomLength() {
        return EDGE_LENGTH_UNSET;
    }

    protected int getIgnoreEdgeLeftLength() {
        return EDGE_LENGTH_UNSET;
    }

    protected int getIgnoreEdgeRightLength() {
        return EDGE_LENGTH_UNSET;
    }

    // ---- layout ----

    abstract void fillGap(boolean down);

    abstract int findMotionRow(int y);

    /** Keeps the selection inside the visible positions after a long-press scroll. */
    abstract void syncSelectionToVisibleRange(boolean checkFlags);

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // mListPadding is refreshed on every measure, before the subclass lays out with it.
        mListPadding.set(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        // With a size of 0, getDefaultSize takes the spec's size for AT_MOST and EXACTLY and 0 for
        // UNSPECIFIED, so the list never measures its children to size itself.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (changed) {
            // When the list's own bounds changed, every child must measure and lay out again even
            // if it did not ask to.
            for (int i = getChildCount() - 1; i >= 0; i--) {
                getChildAt(i).forceLayout();
            }
        }
        layoutChildren();
    }

    /** Subclasses lay the children out here. */
    protected void layoutChildren() {
    }

    /**
     * A view for position: the adapter's view, handed a scrapped view of the same type to reuse;
     * isScrap[0] tells whether the scrapped view came back.
     */
    View obtainView(int position, boolean[] isScrap) {
        isScrap[0] = false;
        // A scrapped view that last showed this position is preferred; otherwise any view of the
        // same type is used.
        View scrap = mRecycler.getScrapView(position);
        View child = mAdapter.getView(position, scrap, this);
        if (scrap != null) {
            // The adapter built a new view instead, so the unused scrap goes back to the bin.
            if (child != scrap) {
                mRecycler.addScrapView(scrap, position);
            } else {
                isScrap[0] = true;
            }
        }
        ViewGroup.LayoutParams vlp = child.getLayoutParams();
        LayoutParams lp;
        if (vlp == null) {
            // Default params are full width and wrapped height with view type 0; the type is
            // replaced from the adapter just below.
            lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        } else if (!(vlp instanceof LayoutParams)) {
            lp = new LayoutParams(vlp);
        } else {
            lp = (LayoutParams) vlp;
        }
        lp.viewType = mAdapter.getItemViewType(position);
        // Params are set only when new ones were made, so a reused view with fitting params gets
        // no extra layout request from setLayoutParams.
        if (vlp != lp) {
            child.setLayoutParams(lp);
        }
        return child;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Any scroll animation is finished at once and its frame callback removed, so no step runs
        // on a detached list.
        stopScrolling();
        if (mAdapter != null && mDataSetObserver != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
            mDataSetObserver = null;
        }
        // Every kept view is dropped; after the next attach the list builds its views from the
        // adapter again.
        mRecycler.clear();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers only when no observer is registered, so attach and detach pair up; the data
        // count as changed because changes made while detached were not observed.
        if (mAdapter != null && mDataSetObserver == null) {
            mDataSetObserver = new AdapterDataSetObserver();
            mAdapter.registerDataSetObserver(mDataSetObserver);
            mDataChanged = true;
            mOldItemCount = mItemCount;
            mItemCount = mAdapter.getCount();
            requestLayout();
        }
    }

    // ---- Focusable ----

    @Override
    public boolean canInside() {
        // True lets findItemFocusView search into the list's items instead of stopping at the
        // list.
        return true;
    }

    @Override
    public FocusParams getFocusParams() {
        return mFocusParams;
    }

    @Override
    public Rect getItemRect() {
        // A new Rect on each call, in the list's own scrolled coordinates.
        Rect rect = new Rect();
        getDrawingRect(rect);
        return rect;
    }

    @Override
    public Rect getPaddingRect() {
        return paddingRect;
    }

    /**
     * The list draws no focus itself; its items do.
     */
    @Override
    public void postDrawerAndItem(BaseFocusDrawer drawer, FocusItem item) {
    }

    // ---- nested types ----

    /**
     * Told when the list scrolls.
     */
    public interface OnScrollListener {
        int SCROLL_STATE_IDLE = 0;
        int SCROLL_STATE_TOUCH_SCROLL = 1;
        int SCROLL_STATE_FLING = 2;

        void onScrollStateChanged(AbsListView view, int scrollState);

        void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    /**
     * A header or footer view with its data and whether it can be selected.
     */
    public static class FixedViewInfo {
        public View view;
        public Object data;
        public boolean isSelectable;
    }

    /**
     * Layout params of the list's children, with the recycling state of the view.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        /**
         * viewType is set from the adapter in obtainView; scrappedFromPosition is the position the
         * view showed when it was scrapped, which getScrapView and syncActiveViews match against.
         */
        public int viewType;
        public boolean recycledHeaderFooter;
        public boolean forceAdd;
        public int scrappedFromPosition;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int w, int h) {
            super(w, h);
        }

        public LayoutParams(int w, int h, int viewType) {
            super(w, h);
            this.viewType = viewType;
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    /**
     * Marks the data changed and lays the list out again when the adapter's data change.
     */
    class AdapterDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            mDataChanged = true;
            mOldItemCount = mItemCount;
            mItemCount = mAdapter == null ? 0 : mAdapter.getCount();
            // checkFocus runs before the layout, so a list emptied by the change stops being
            // focusable at once.
            checkFocus();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            mDataChanged = true;
            mOldItemCount = mItemCount;
            // Invalidated data count as empty until the adapter reports a change.
            mItemCount = 0;
            setSelectedPositionInt(INVALID_POSITION);
            setNextSelectedPositionInt(INVALID_POSITION);
            checkFocus();
            requestLayout();
        }
    }

    /**
     * Keeps the views of the last layout (active views) for reuse by position in the next
     * layout, and views that left the list (scrap) for reuse by view type.
     */
    public class RecycleBin {
        private View[] activeViews = new View[0];
        private int firstActivePosition;
        private ArrayList<View>[] scrapViews;
        private final ArrayList<View> skippedScrap = new ArrayList<>();

        @SuppressWarnings("unchecked")
        public void setViewTypeCount(int viewTypeCount) {
            // At least one type is required; one new scrap list is made per type, replacing the
            // old lists, so their views are no longer reused.
            if (viewTypeCount < 1) {
                throw new IllegalArgumentException("Can't have a viewTypeCount < 1");
            }
            scrapViews = new ArrayList[viewTypeCount];
            for (int i = 0; i < viewTypeCount; i++) {
                scrapViews[i] = new ArrayList<>();
            }
        }

        public boolean shouldRecycleViewType(int viewType) {
            // Negative types, header/footer (-2) and ignore (-1), are never put in the scrap
            // lists.
            return viewType >= 0;
        }

        /** Keeps the current children as the active views of positions firstPosition onwards. */
        void fillActiveViews(int childCount, int firstPosition) {
            if (activeViews.length < childCount) {
                activeViews = new View[childCount];
            }
            firstActivePosition = firstPosition;
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                // Header and footer views are not kept as active views, so getActiveView returns
                // null for their positions.
                activeViews[i] = lp != null && lp.viewType != ITEM_VIEW_TYPE_HEADER_OR_FOOTER ? child : null;
            }
        }

        /**
         * Each active view can be taken only once; the slot is cleared, so a second call for the
         * same position returns null.
         */
        View getActiveView(int position) {
            int index = position - firstActivePosition;
            if (index >= 0 && index < activeViews.length) {
                View view = activeViews[index];
                activeViews[index] = null;
                return view;
            }
            return null;
        }

        /** Active views the layout did not take back become scrap. */
        void scrapActiveViews() {
            // Whatever the layout did not take back becomes scrap under the position it showed.
            for (int i = activeViews.length - 1; i >= 0; i--) {
                View view = activeViews[i];
                if (view != null) {
                    activeViews[i] = null;
                    addScrapView(view, firstActivePosition + i);
                }
            }
            removeSkippedScrap();
        }

        void addScrapView(View scrap, int position) {
            LayoutParams lp = (LayoutParams) scrap.getLayoutParams();
            if (lp == null) {
                return;
            }
            lp.scrappedFromPosition = position;
            // Views whose type has no scrap list, or that arrive before setViewTypeCount, are set
            // aside in skippedScrap; header and footer views are left out of both.
            if (!shouldRecycleViewType(lp.viewType) || scrapViews == null || lp.viewType >= scrapViews.length) {
                if (lp.viewType != ITEM_VIEW_TYPE_HEADER_OR_FOOTER) {
                    skippedScrap.add(scrap);
                }
                return;
            }
            scrapViews[lp.viewType].add(scrap);
        }

        void removeSkippedScrap() {
            for (View view : skippedScrap) {
                // Only views that are already detached are removed; a view still attached is just
                // forgotten.
                if (view.getParent() == null) {
                    removeDetachedView(view, false);
                }
            }
            skippedScrap.clear();
        }

        /** A scrapped view of position's type, preferably the one that last showed position. */
        View getScrapView(int position) {
            if (scrapViews == null || mAdapter == null) {
                return null;
            }
            int type = mAdapter.getItemViewType(position);
            if (type < 0 || type >= scrapViews.length) {
                return null;
            }
            ArrayList<View> list = scrapViews[type];
            // Searches from the most recent end: an exact match on the last position wins,
            // otherwise the most recently scrapped view of the type is used.
            for (int i = list.size() - 1; i >= 0; i--) {
                // Example: type-0 scrap from positions 4, 9 and 7; asking for 9 returns the view
                // from 9, and asking for 12 returns the view from 7.
                if (((LayoutParams) list.get(i).getLayoutParams()).scrappedFromPosition == position) {
                    return list.remove(i);
                }
            }
            return list.isEmpty() ? null : list.remove(list.size() - 1);
        }

        /**
         * The scrapped view that showed fromPosition is kept for toPosition, so that the focused
         * item's view follows the selection through a data change.
         */
        void syncActiveViews(int fromPosition, int toPosition, int viewType) {
            // Swaps the two positions' claims: a view from fromPosition now matches toPosition,
            // and a view that had toPosition takes fromPosition, so neither position loses its
            // view.
            if (scrapViews == null || viewType < 0 || viewType >= scrapViews.length) {
                return;
            }
            for (View view : scrapViews[viewType]) {
                LayoutParams lp = (LayoutParams) view.getLayoutParams();
                if (lp.scrappedFromPosition == fromPosition) {
                    lp.scrappedFromPosition = toPosition;
                } else if (lp.scrappedFromPosition == toPosition) {
                    lp.scrappedFromPosition = fromPosition;
                }
            }
        }

        /** Drops every kept view. */
        void clear() {
            // Scrapped views are removed as detached children, and the active slots are only
            // emptied.
            if (scrapViews != null) {
                for (ArrayList<View> list : scrapViews) {
                    for (View view : list) {
                        removeDetachedView(view, false);
                    }
                    list.clear();
                }
            }
            for (int i = 0; i < activeViews.length; i++) {
                activeViews[i] = null;
            }
            removeSkippedScrap();
        }
    }
}
