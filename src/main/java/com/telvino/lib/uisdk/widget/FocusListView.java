/*
 * Shows an adapter's items in a single column or row and moves a selection through them with the
 * D-pad. A layout keeps or scraps the old children, then fillSpecific places one anchor item and
 * fills forward and backward until the view's size is covered. correctGaps then pulls the content
 * back over an empty space at either end, and mLayoutMode picks the anchor: a requested position,
 * a sync position, or the previous first child. A direction key along the list picks the next
 * selectable position and attaches views one by one until it exists. It then selects that position
 * and scrolls by scrollDistance, at once or smoothly, before focus is moved to follow. The
 * m-prefixed fields are inherited and shared with the superclass.
 */
package com.telvino.lib.uisdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.telvino.lib.uisdk.focus.FocusNavigator;
import com.telvino.lib.uisdk.util.KeyUtils;

/**
 * A list of an adapter's items in one column (VERTICAL) or one row (HORIZONTAL). The D-pad moves
 * the selection from item to item, the list scrolls so that the selected item stays in view with
 * its preview space, and focus follows the selection.
 */
public class FocusListView extends AbsListView {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    /** The selected item is scrolled just into view, keeping the preview lengths. */
    public static final int SCROLL_MODE_EDGE = 0;
    /** The selected item is scrolled to the middle of the list. */
    public static final int SCROLL_MODE_CENTER = 1;

    private int orientation = VERTICAL;
    private int scrollMode = SCROLL_MODE_EDGE;
    private int dividerHeight;
    private int dividerWidth;
    private Drawable divider;
    private int previewTopLength;
    private int previewBottomLength;
    private int previewLeftLength;
    private int previewRightLength;
    /**
     * EDGE_LENGTH_UNSET makes contentStart and contentEnd fall back to the matching preview
     * length.
     */
    private int ignoreEdgeLeftLength = EDGE_LENGTH_UNSET;
    private int ignoreEdgeRightLength = EDGE_LENGTH_UNSET;
    private int ignoreEdgeTopLength = EDGE_LENGTH_UNSET;
    private int ignoreEdgeBottomLength = EDGE_LENGTH_UNSET;
    private boolean followKeyEventToFastScrolling;
    /**
     * Defaults to true: a key first goes to canChildMoveFocus, so focusables inside an item can
     * take it.
     */
    private boolean itemsCanFocus = true;

    public FocusListView(Context context) {
        this(context, null);
    }

    public FocusListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FocusListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // ---- settings ----

    public void setOrientation(int orientation) {
        if (this.orientation != orientation) {
            this.orientation = orientation;
            requestLayoutIfNecessary();
        }
    }

    @Override
    protected boolean isVerticalScroll() {
        return orientation == VERTICAL;
    }

    public void setScrollMode(int scrollMode) {
        this.scrollMode = scrollMode;
    }

    /** Space between items in a column. */
    public void setDividerHeight(int height) {
        dividerHeight = height;
        requestLayout();
    }

    /** Space between items in a row. */
    public void setDividerWidth(int width) {
        dividerWidth = width;
        requestLayout();
    }

    /** Drawn in the space between items. */
    public void setDivider(Drawable divider) {
        this.divider = divider;
        invalidate();
    }

    public void setPreviewTopLength(int length) {
        previewTopLength = length;
    }

    public void setPreviewBottomLength(int length) {
        previewBottomLength = length;
    }

    public void setPreviewLeftLength(int length) {
        previewLeftLength = length;
    }

    public void setPreviewRightLength(int length) {
        previewRightLength = length;
    }

    @Override
    protected int getPreviewTopLength() {
        return previewTopLength;
    }

    @Override
    protected int getPreviewBottomLength() {
        return previewBottomLength;
    }

    @Override
    protected int getPreviewLeftLength() {
        return previewLeftLength;
    }

    @Override
    protected int getPreviewRightLength() {
        return previewRightLength;
    }

    public void setIgnoreEdgeLeftLength(int length) {
        ignoreEdgeLeftLength = length;
    }

    public void setIgnoreEdgeRightLength(int length) {
        ignoreEdgeRightLength = length;
    }

    @Override
    protected int getIgnoreEdgeLeftLength() {
        return ignoreEdgeLeftLength;
    }

    @Override
    protected int getIgnoreEdgeRightLength() {
        return ignoreEdgeRightLength;
    }

    @Override
    protected int getIgnoreEdgeTopLength() {
        return ignoreEdgeTopLength;
    }

    @Override
    protected int getIgnoreEdgeBottomLength() {
        return ignoreEdgeBottomLength;
    }

    /**
     * When set, a held key moves the selection with each repeat without animating the scroll.
     */
    public void setFollowKeyEventToFastScrolling(boolean follow) {
        followKeyEventToFastScrolling = follow;
    }

    /**
     * When false, keys always move between items, even inside items with several focusables.
     */
    public void setItemsCanFocus(boolean itemsCanFocus) {
        this.itemsCanFocus = itemsCanFocus;
    }

    // ---- adapter and selection ----

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The observer of the previous adapter is removed, so that adapter no longer triggers
        // layouts of this list.
        if (mAdapter != null && mDataSetObserver != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        resetList();
        mRecycler.clear();
        // With headers or footers present, the given adapter is wrapped so positions also count
        // the fixed views; without them it is used as is.
        if (adapter != null && (mHeaderViewInfos.size() > 0 || mFooterViewInfos.size() > 0)) {
            mAdapter = new HeaderFooterAdapter(mHeaderViewInfos, mFooterViewInfos, adapter);
        } else {
            mAdapter = adapter;
        }
        super.setAdapter(adapter);
        if (mAdapter != null) {
            mOldItemCount = mItemCount;
            mItemCount = mAdapter.getCount();
            mDataChanged = true;
            // Any fixed view that is not selectable clears the all-selectable flag.
            mAreAllItemsSelectable = mAdapter.areAllItemsEnabled();
            for (FixedViewInfo info : mHeaderViewInfos) {
                mAreAllItemsSelectable &= info.isSelectable;
            }
            for (FixedViewInfo info : mFooterViewInfos) {
                mAreAllItemsSelectable &= info.isSelectable;
            }
            mDataSetObserver = new AdapterDataSetObserver();
            mAdapter.registerDataSetObserver(mDataSetObserver);
            mRecycler.setViewTypeCount(mAdapter.getViewTypeCount());
            // The first selectable position from 0 becomes both the current and the pending
            // selection before any layout.
            int position = findSelectablePosition(0, true);
            setSelectedPositionInt(position);
            setNextSelectedPositionInt(position);
        } else {
            mItemCount = 0;
        }
        checkFocus();
        checkSelectionChanged();
        requestLayout();
    }

    @Override
    public void setSelection(int position) {
        setSelectionFromTop(position, 0);
    }

    public void setSelectionFromTop(int position) {
        setSelectionFromTop(position, 0);
    }

    /**
     * Selects position and lays it out offset pixels after the list's start padding.
     */
    public void setSelectionFromTop(int position, int offset) {
        if (mAdapter == null) {
            return;
        }
        // A position that cannot be selected moves forward to the next selectable one; a negative
        // result means there is none, and nothing changes.
        position = findSelectablePosition(position, true);
        if (position < 0) {
            return;
        }
        setNextSelectedPositionInt(position);
        // LAYOUT_SPECIFIC makes the next layoutChildren place the selected item at mSpecificTop;
        // top padding 20 with offset 100 puts it at 120.
        mLayoutMode = LAYOUT_SPECIFIC;
        mSpecificTop = startPadding() + offset;
        requestLayout();
        onSelectionRequested();
    }

    /** For a row; the same as setSelectionFromTop. */
    public void setSelectionFromLeft(int position, int offset) {
        setSelectionFromTop(position, offset);
    }

    /**
     * Focuses the list's selected item, coming from another view of the page.
     */
    public void requestFocusFrom(View from) {
        if (getSelectedView() == null && mItemCount > 0) {
            // With nothing selected, the first selectable item from the first attached position is
            // selected and laid out at once, so updateFocus has a view to focus.
            setSelectionInt(findSelectablePosition(mFirstPosition, true));
        }
        updateFocus(0);
    }

    /**
     * Back to the first item, laid out from the start of the list.
     */
    public void reset() {
        stopScrolling();
        if (mAdapter != null) {
            setSelectionFromTop(0, 0);
        }
    }

    @Override
    public void setSelectionInt(int position) {
        setNextSelectedPositionInt(position);
        // Lays out immediately instead of waiting for a layout pass, so the selected view exists
        // right after this call.
        layoutChildren();
    }

    // ---- layout ----

    private int startPadding() {
        return orientation == VERTICAL ? mListPadding.top : mListPadding.left;
    }

    private int endPadding() {
        return orientation == VERTICAL ? mListPadding.bottom : mListPadding.right;
    }

    private int size() {
        return orientation == VERTICAL ? getHeight() : getWidth();
    }

    private int spacing() {
        return orientation == VERTICAL ? dividerHeight : dividerWidth;
    }

    private int start(View child) {
        return orientation == VERTICAL ? child.getTop() : child.getLeft();
    }

    private int end(View child) {
        return orientation == VERTICAL ? child.getBottom() : child.getRight();
    }

    /** Where the first item may rest: the padding, or the ignore-edge / preview space. */
    private int contentStart() {
        int edge = 0;
        // For example, with preview correction on and no preview offset, top padding 20 and a
        // preview top length of 40 give 60.
        if (mPreviewCorrectionEnabled) {
            edge = mPreviewTopOffset != 0 ? mPreviewTopOffset
                    : (orientation == VERTICAL ? getPreviewTopLength() : getPreviewLeftLength());
        }
        // When both are enabled, the ignore-edge length wins over the preview value; if it is
        // unset, it falls back to the preview length.
        if (mIgnoreEdgeEnabled) {
            int ignore = orientation == VERTICAL ? getIgnoreEdgeTopLength() : getIgnoreEdgeLeftLength();
            edge = ignore != EDGE_LENGTH_UNSET ? ignore
                    : (orientation == VERTICAL ? getPreviewTopLength() : getPreviewLeftLength());
        }
        return startPadding() + edge;
    }

    private int contentEnd() {
        int edge = 0;
        if (mIgnoreEdgeEnabled) {
            int ignore = orientation == VERTICAL ? getIgnoreEdgeBottomLength() : getIgnoreEdgeRightLength();
            edge = ignore != EDGE_LENGTH_UNSET ? ignore
                    : (orientation == VERTICAL ? getPreviewBottomLength() : getPreviewRightLength());
        }
        // The end side has no preview-correction step, only the ignore-edge length.
        return size() - endPadding() - edge;
    }

    @Override
    protected void layoutChildren() {
        boolean blockLayoutRequests = mBlockLayoutRequests;
        // Layout requests raised while adding and measuring children are blocked during the pass;
        // the previous flag is restored in finally, also on the early returns.
        mBlockLayoutRequests = true;
        try {
            invalidate();
            if (mAdapter == null) {
                resetList();
                notifyScrollChanged();
                return;
            }
            int childCount = getChildCount();
            View oldFirst = getChildAt(0);
            // Taken before handleDataChanged so the default mode keeps the first item where it
            // was; with no children, the content start is used.
            int oldFirstStart = oldFirst != null ? start(oldFirst) : contentStart();
            boolean dataChanged = mDataChanged;
            if (dataChanged) {
                handleDataChanged();
            }
            if (mItemCount == 0) {
                resetList();
                notifyScrollChanged();
                return;
            }
            // The pending selection becomes current before views are made, so makeAndAddView marks
            // the right child selected.
            setSelectedPositionInt(mNextSelectedPosition);
            if (dataChanged) {
                // After a data change every old child goes to scrap under its old position;
                // otherwise the children are kept as active views that makeAndAddView can reuse
                // for the same position.
                for (int i = 0; i < childCount; i++) {
                    mRecycler.addScrapView(getChildAt(i), mFirstPosition + i);
                }
            } else {
                mRecycler.fillActiveViews(childCount, mFirstPosition);
            }
            // All children are detached, and each reused one is attached again by makeAndAddView.
            detachAllViewsFromParent();
            switch (mLayoutMode) {
                case LAYOUT_SPECIFIC:
                    fillSpecific(Math.max(0, mSelectedPosition), mSpecificTop);
                    break;
                case LAYOUT_SYNC:
                    fillSpecific(mSyncPosition, mSpecificTop);
                    break;
                default:
                    // Default mode: an empty list, or a first position past the end, restarts at
                    // position 0 on the content start; otherwise the old first item keeps its old
                    // coordinate.
                    if (childCount == 0 || mFirstPosition >= mItemCount) {
                        fillSpecific(0, contentStart());
                    } else {
                        fillSpecific(mFirstPosition, oldFirstStart);
                    }
                    break;
            }
            // Active views that this layout did not use move to scrap.
            mRecycler.scrapActiveViews();
            View sel = getSelectedView();
            if (sel != null) {
                positionSelector(mSelectedPosition, sel);
                mSelectedTop = start(sel);
            } else {
                mSelectedTop = 0;
                mSelectorRect.setEmpty();
            }
            mLayoutMode = LAYOUT_NORMAL;
            mDataChanged = false;
            mNeedSync = false;
            // Pending equals current again, so a later layout does not re-apply an old request.
            setNextSelectedPositionInt(mSelectedPosition);
            if (mItemCount > 0) {
                checkSelectionChanged();
            }
            notifyScrollChanged();
            // One-shot request to focus the selected item after the first layout that has it.
            if (mRequestFirstFocus) {
                mRequestFirstFocus = false;
                updateFocus(0);
            }
        } finally {
            mBlockLayoutRequests = blockLayoutRequests;
        }
    }

    /** Lays out position at coordinate, then fills towards both ends and closes gaps. */
    private void fillSpecific(int position, int coordinate) {
        // Clamped into 0..count-1, so a stale position after items were removed still lays out the
        // last item.
        position = Math.max(0, Math.min(position, mItemCount - 1));
        mFirstPosition = position;
        View child = makeAndAddView(position, coordinate, true);
        // Fills forward from the anchor first; fillBackward then prepends items and lowers
        // mFirstPosition.
        fillForward(position + 1, end(child) + spacing());
        fillBackward(position - 1, start(child) - spacing());
        correctGaps();
    }

    private void fillForward(int position, int coordinate) {
        // Fills up to the full view size, padding included, so a partly visible last item is
        // attached.
        int limit = size();
        while (coordinate < limit && position < mItemCount) {
            View child = makeAndAddView(position, coordinate, true);
            coordinate = end(child) + spacing();
            position++;
        }
    }

    private void fillBackward(int position, int coordinate) {
        // Stops once an item reaches or crosses coordinate 0, the view's own edge.
        while (coordinate > 0 && position >= 0) {
            View child = makeAndAddView(position, coordinate, false);
            coordinate = start(child) - spacing();
            mFirstPosition = position;
            position--;
        }
    }

    /** Keeps the content from leaving an empty space before the first or after the last item. */
    private void correctGaps() {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        View last = getChildAt(count - 1);
        int lastPosition = mFirstPosition + count - 1;
        // With the last item attached and ending before contentEnd, the content shifts towards the
        // end. For example, contentEnd 1000 and a last item ending at 900 give 100. If position 0
        // is attached at -40 against a content start of 60, the shift is min(100, 100) = 100; if
        // it already sits at 60 the shift is 0, so a short list stays at the start.
        if (lastPosition == mItemCount - 1 && end(last) < contentEnd()) {
            int shift = contentEnd() - end(last);
            View first = getChildAt(0);
            if (mFirstPosition == 0) {
                shift = Math.min(shift, Math.max(0, contentStart() - start(first)));
            }
            if (shift > 0) {
                offsetAll(shift);
                // The shift opens space before the first item, which is then filled backwards.
                fillBackward(mFirstPosition - 1, start(getChildAt(0)) - spacing());
            }
        }
        View first = getChildAt(0);
        // If the first item starts after contentStart, everything is pulled back to it and the
        // space freed at the end is filled.
        if (mFirstPosition == 0 && start(first) > contentStart()) {
            offsetAll(contentStart() - start(first));
            fillForward(mFirstPosition + getChildCount(), end(getChildAt(getChildCount() - 1)) + spacing());
        }
    }

    private void offsetAll(int offset) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (orientation == VERTICAL) {
                getChildAt(i).offsetTopAndBottom(offset);
            } else {
                getChildAt(i).offsetLeftAndRight(offset);
            }
        }
    }

    @Override
    void fillGap(boolean down) {
        int count = getChildCount();
        if (count == 0) {
            fillSpecific(mFirstPosition, contentStart());
            return;
        }
        if (down) {
            fillForward(mFirstPosition + count, end(getChildAt(count - 1)) + spacing());
        } else {
            fillBackward(mFirstPosition - 1, start(getChildAt(0)) - spacing());
        }
    }

    /**
     * Adds the view of position with its start (forward) or end at coordinate, reusing the
     * view the last layout had for it when the data did not change.
     */
    private View makeAndAddView(int position, int coordinate, boolean forward) {
        // After a data change, views from the previous layout are not reused by position;
        // obtainView supplies a view and reports through mIsScrap whether it was recycled.
        View child = mDataChanged ? null : mRecycler.getActiveView(position);
        boolean recycled = child != null;
        if (child == null) {
            child = obtainView(position, mIsScrap);
            recycled = mIsScrap[0];
        }
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        lp.viewType = mAdapter.getItemViewType(position);
        // -1 appends for forward filling and 0 prepends for backward filling, which keeps the
        // children in position order.
        int index = forward ? -1 : 0;
        // A recycled view, or a recycled header or footer, is reattached; a new view, or one
        // flagged forceAdd, is added with addViewInLayout.
        if ((recycled && !lp.forceAdd) || (lp.recycledHeaderFooter && lp.viewType == ITEM_VIEW_TYPE_HEADER_OR_FOOTER)) {
            attachViewToParent(child, index, lp);
        } else {
            // forceAdd applies once, and a header or footer is marked so its next reuse reattaches
            // it.
            lp.forceAdd = false;
            if (lp.viewType == ITEM_VIEW_TYPE_HEADER_OR_FOOTER) {
                lp.recycledHeaderFooter = true;
            }
            addViewInLayout(child, index, lp, true);
        }
        boolean selected = position == mSelectedPosition;
        // setSelected is called only on a change, so unchanged items see no state update.
        if (child.isSelected() != selected) {
            child.setSelected(selected);
        }
        measureItem(child, lp);
        int w = child.getMeasuredWidth();
        int h = child.getMeasuredHeight();
        if (orientation == VERTICAL) {
            // Backward filling puts the item's end at coordinate; coordinate 300 with height 120
            // gives top 180.
            int top = forward ? coordinate : coordinate - h;
            // The cross axis always starts at the list padding.
            child.layout(mListPadding.left, top, mListPadding.left + w, top + h);
        } else {
            int left = forward ? coordinate : coordinate - w;
            child.layout(left, mListPadding.top, left + w, mListPadding.top + h);
        }
        return child;
    }

    private void measureItem(View child, LayoutParams lp) {
        int crossSpec;
        // Items get unlimited main-axis space unless the layout params give a positive fixed size;
        // 0 also counts as unlimited.
        int mainSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        if (orientation == VERTICAL) {
            crossSpec = getChildMeasureSpec(mWidthMeasureSpec, mListPadding.left + mListPadding.right, lp.width);
            child.measure(crossSpec, lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY) : mainSpec);
        } else {
            // In a row, the cross axis uses this list's own measured height exactly.
            crossSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY),
                    mListPadding.top + mListPadding.bottom, lp.height);
            child.measure(lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY) : mainSpec, crossSpec);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Kept for measureItem, which derives column item widths from the last width spec.
        mWidthMeasureSpec = widthMeasureSpec;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        mItemCount = mAdapter == null ? 0 : mAdapter.getCount();
        // With both sizes fixed, or with no items, the size from super.onMeasure stands.
        if ((widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) || mItemCount == 0) {
            return;
        }
        // Otherwise item 0 is measured and the list sizes itself to it plus padding; AT_MOST caps
        // the result at the offered size, so offered 500 and wanted 620 give 500.
        View child = obtainView(0, mIsScrap);
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        // This view is only measured here, never added, so forceAdd makes a later layout add it
        // instead of reattaching it.
        lp.forceAdd = true;
        measureItem(child, lp);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (widthMode != MeasureSpec.EXACTLY) {
            int wanted = child.getMeasuredWidth() + mListPadding.left + mListPadding.right;
            width = widthMode == MeasureSpec.AT_MOST ? Math.min(width, wanted) : wanted;
        }
        if (heightMode != MeasureSpec.EXACTLY) {
            int wanted = child.getMeasuredHeight() + mListPadding.top + mListPadding.bottom;
            height = heightMode == MeasureSpec.AT_MOST ? Math.min(height, wanted) : wanted;
        }
        // Handed back as scrap for position 0, so the next layout can use it.
        mRecycler.addScrapView(child, 0);
        setMeasuredDimension(width, height);
    }

    @Override
    int findMotionRow(int y) {
        for (int i = 0; i < getChildCount(); i++) {
            // Returns the first attached item whose end reaches the coordinate, or
            // INVALID_POSITION past the last one.
            if (y <= end(getChildAt(i))) {
                return mFirstPosition + i;
            }
        }
        return INVALID_POSITION;
    }

    /**
     * After a long-press scroll the selection moves to the last (or first) visible item.
     */
    @Override
    void syncSelectionToVisibleRange(boolean checkFlags) {
        // Nothing changes while the selection is still among the attached items, unless a
        // long-press scroll is running.
        if (mSelectedPosition >= mFirstPosition && mSelectedPosition <= getLastVisiblePosition() && !mLongPressScrolling) {
            return;
        }
        // checkFlags takes the last attached item; otherwise the first.
        int position = checkFlags ? getLastVisiblePosition() : mFirstPosition;
        setSelectedPositionInt(position);
        setNextSelectedPositionInt(position);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Nothing is drawn without a drawable or without a gap along the current orientation.
        if (divider == null || spacing() == 0) {
            return;
        }
        // Drawn after the children, into the gap after every child except the last.
        for (int i = 0; i < getChildCount() - 1; i++) {
            View child = getChildAt(i);
            if (orientation == VERTICAL) {
                divider.setBounds(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + dividerHeight);
            } else {
                divider.setBounds(child.getRight(), child.getTop(), child.getRight() + dividerWidth, child.getBottom());
            }
            divider.draw(canvas);
        }
    }

    // ---- keys ----

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        View focused = getFocusedChild();
        // The focused item sees the key first; the list's own key handling runs only when the item
        // declines it.
        boolean handled = focused != null ? focused.dispatchKeyEvent(event) : super.dispatchKeyEvent(event);
        if (!handled && focused != null) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                handled = onKeyDown(event.getKeyCode(), event);
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                handled = onKeyUp(event.getKeyCode(), event);
            }
        }
        return handled;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mAdapter == null) {
            return false;
        }
        if (mDataChanged) {
            // Pending data changes are laid out first, so positions and views match the adapter.
            layoutChildren();
        }
        int direction = KeyUtils.keyCodeToDirection(keyCode);
        if (direction == View.NO_ID) {
            // Center or Enter on first press (no repeat) counts as an item press; any other key
            // goes to the superclass.
            if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
                    && event.getRepeatCount() == 0 && getChildCount() > 0) {
                keyPressed();
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
        // Only keys along the list's axis move the selection; cross-axis keys return false so
        // another handler can take them.
        boolean along = orientation == VERTICAL
                ? direction == FOCUS_UP || direction == FOCUS_DOWN
                : direction == FOCUS_LEFT || direction == FOCUS_RIGHT;
        // Also returns false when an item can move focus inside itself (with itemsCanFocus), or
        // when beforeKeyDown vetoes the key.
        if (!along || (itemsCanFocus && canChildMoveFocus(keyCode, true)) || !beforeKeyDown(keyCode, event)) {
            return false;
        }
        boolean forward = direction == FOCUS_DOWN || direction == FOCUS_RIGHT;
        // With no selection, movement starts from the first attached item.
        int current = mSelectedPosition >= 0 ? mSelectedPosition : mFirstPosition;
        int next = findSelectablePosition(forward ? current + 1 : current - 1, forward);
        if (next < 0) {
            // When there is no selectable item in that direction, the key is consumed only if
            // focus is locked at the edge.
            return mFocusLockedAtEdge;
        }
        // When fast scrolling follows keys, repeats of a held key scroll at once; otherwise the
        // scroll animates.
        moveSelection(next, forward, !(followKeyEventToFastScrolling && event.getRepeatCount() > 0));
        playSoundEffect(SoundEffectConstants.getContantForFocusDirection(direction));
        updateFocus(keyCode);
        FocusNavigator.getInstance().setFocusedView(peekFocusedViewFromFocusManagerLayout());
        return true;
    }

    /** Selects position, lays it out if needed and scrolls it into view. */
    private void moveSelection(int position, boolean forward, boolean smooth) {
        View view = getChildAt(position - mFirstPosition);
        // The target may not be attached yet, so items are added one at a time at the end it lies
        // beyond. For example, first position 10 with 5 children and target 15 adds position 15
        // after child 4 plus spacing.
        while (view == null && getChildCount() > 0 && (forward ? getLastVisiblePosition() < position
                : mFirstPosition > position)) {
            if (forward) {
                makeAndAddView(getLastVisiblePosition() + 1, end(getChildAt(getChildCount() - 1)) + spacing(), true);
            } else {
                makeAndAddView(mFirstPosition - 1, start(getChildAt(0)) - spacing(), false);
                // A prepended item becomes the first position, which keeps index = position -
                // mFirstPosition correct.
                mFirstPosition--;
            }
            view = getChildAt(position - mFirstPosition);
        }
        View old = getSelectedView();
        if (old != null) {
            old.setSelected(false);
        }
        setSelectedPositionInt(position);
        setNextSelectedPositionInt(position);
        if (view != null) {
            view.setSelected(true);
            // Only an attached target is scrolled into view; when none could be added, the
            // selection still moves.
            int distance = scrollDistance(view);
            if (distance != 0) {
                if (smooth) {
                    smoothScrollBy(distance, mSmoothScrollEnabled);
                } else {
                    stopScrolling();
                    scrollByOffset(distance);
                }
            }
        }
        checkSelectionChanged();
        invalidate();
    }

    /** How far to scroll so that the item shows as the scroll mode wants. */
    private int scrollDistance(View view) {
        int start = start(view);
        int end = end(view);
        int count = getChildCount();
        if (scrollMode == SCROLL_MODE_CENTER) {
            // Center mode puts the item's middle at the view's middle; an item at 700..900 in a
            // size of 1000 gives 800 - 500 = 300.
            int distance = (start + end) / 2 - size() / 2;
            View first = getChildAt(0);
            View last = getChildAt(count - 1);
            // Clamped at the first item so the content does not move past contentStart, and
            // likewise at the last item against contentEnd.
            if (distance < 0 && mFirstPosition == 0) {
                distance = Math.max(distance, Math.min(0, start(first) - contentStart()));
            }
            if (distance > 0 && mFirstPosition + count - 1 == mItemCount - 1) {
                distance = Math.min(distance, Math.max(0, end(last) - contentEnd()));
            }
            return distance;
        }
        int before = orientation == VERTICAL ? getPreviewTopLength() : getPreviewLeftLength();
        int after = orientation == VERTICAL ? getPreviewBottomLength() : getPreviewRightLength();
        // Edge mode keeps the preview lengths free around the item. For example, top padding 20
        // and a preview of 40 give min 60, so an item starting at 30 yields -30 and scrolls 30
        // back.
        int min = startPadding() + before;
        int max = size() - endPadding() - after;
        if (start < min) {
            return start - min;
        }
        if (end > max) {
            return end - max;
        }
        return 0;
    }
}
