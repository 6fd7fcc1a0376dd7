/*
 * Lays out adapter items in a vertically scrolling grid, with header and footer positions placed
 * alone in their row, and moves a selection through it with D-pad keys. onMeasure derives
 * numColumns and the column sizes through computeColumnLayout; numColumns holds -1 until then.
 * layoutChildren picks a fill strategy from mLayoutMode, and each fill method places rows through
 * fillRow or makeSingleView, which record the row's last child in lastFilledView as the offset for
 * the next row. Keys pass from dispatchKeyEvent to onKeyDown and onKeyUp, then handleGridKey and
 * arrowScroll, where getScrollAmountForFocus moves the selection and returns the distance to
 * smooth-scroll.
 */
package com.telvino.lib.uisdk.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.GridLayoutAnimationController;
import android.widget.Checkable;
import android.widget.ListAdapter;

import com.telvino.lib.uisdk.focus.FocusNavigator;
import com.telvino.lib.uisdk.util.KeyUtils;

import java.util.ArrayList;

/**
 * A view that shows items in two-dimensional scrolling grid. The items in the
 * grid come from the {@link ListAdapter} associated with this view.
 */
public class FocusGridView extends AbsListView {

    private static final int UNSET = 0;

    /** Stretch Mode - no stretching. */
    public static final int STRETCH_NONE = 0;

    /** Stretch Mode - stretches the spacing between columns. */
    public static final int STRETCH_SPACING = 1;

    /** Stretch Mode - stretches the size of the columns to fill the entire row. */
    public static final int STRETCH_COLUMN_WIDTH = STRETCH_SPACING << 1;

    /** Stretch Mode - stretches the spaces between and around columns evenly */
    public static final int STRETCH_SPACING_UNIFORM = 3;

    /** The value to use for numColumns to make the column count auto-fit */
    public static final int AUTO_FIT = -1;

    /**
     * Column count used by layout and key navigation; it starts at -1 and computeColumnLayout
     * replaces it with a value of 1 or more on each measure.
     */
    private int numColumns = -1;

    /**
     * Requested gap between columns; computeColumnLayout widens it into computedHorizontalSpacing
     * for the spacing stretch modes.
     */
    private int horizontalSpacing;

    /**
     * Requested column width, possibly 0; with AUTO_FIT a value of 0 or less makes
     * computeColumnLayout fall back to two columns, and the stretch modes add leftover width to
     * it.
     */
    private int requestedColumnWidth;

    /**
     * Requested column count or AUTO_FIT; 0, or any other count below 1, ends up as a single
     * column.
     */
    private int requestedNumColumns;

    /**
     * Width each data item is measured to with EXACTLY, and the step between column starts in
     * fillRow; set by computeColumnLayout.
     */
    private int computedColumnWidth;

    /**
     * Gap fillRow places between columns; in STRETCH_SPACING_UNIFORM mode it is also placed before
     * the first column.
     */
    private int computedHorizontalSpacing = 0;

    /**
     * Gap placed between consecutive rows by the fill methods, correctGap and the scroll amount
     * fallbacks.
     */
    private int verticalSpacing = 0;

    /**
     * Gap below the headers for the first data row; fillRow and makeSingleView read it only when
     * it is zero or more.
     */
    private int headerViewVerticalSpacing = -1;

    /**
     * How computeColumnLayout spends width left over after the columns; the default stretches the
     * column widths.
     */
    private int stretchMode = STRETCH_COLUMN_WIDTH;

    /** The last filled child view */
    private View lastFilledView = null;

    /** The last filled view of the row that held the selection */
    private View anchorView = null;

    /** Horizontal gravity of items within their column. */
    private int gravity = Gravity.START;

    /**
     * Reused by onFocusChanged so no Rect is allocated per child.
     */
    private final Rect childRect = new Rect();

    /**
     * Whole rows among the children after the last layout; onKeyDown treats a key repeat count
     * above it as a long press.
     */
    private int visibleRowCount = 0;

    /**
     * Set when a data change or setSyncPosition asks layoutChildren to sync the active views;
     * cleared after one sync.
     */
    private boolean syncPending = false;

    /**
     * Absolute positions handed to mRecycler.syncActiveViews on the next layout pass.
     */
    private int syncPosition;

    private int syncRowPosition;

    /**
     * Navigator enabled flag saved when the grid gains focus; restored together with
     * focusListener.
     */
    private boolean focusListenerKey;

    /**
     * Navigator search type saved when the grid gains focus; non-null means saved settings are
     * waiting to be restored.
     */
    private FocusNavigator.FocusSearchType focusListener;

    /**
     * Selection before the latest change, recorded by checkSelectionChanged so
     * getChildDrawingOrder can draw the old and new selected children last; -1 turns that off.
     */
    private int previousSelectedPosition = -1;

    public FocusGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FocusGridView(Context context) {
        this(context, null);
    }

    public FocusGridView(Context context, AttributeSet attrs) {
        // A defStyle of -1 is passed on to the three-argument constructor.
        this(context, attrs, -1);
    }

    @Override
    public ListAdapter getAdapter() {
        // Returns the HeaderFooterAdapter wrapper when headers or footers exist, not the adapter
        // given to setAdapter.
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The observer leaves the old adapter before the list resets, so later changes to the old
        // data no longer reach this view.
        if (mAdapter != null && mDataSetObserver != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }

        resetList();

        // Recycled views belong to the old adapter's view types and are dropped.
        mRecycler.clear();

        // With any header or footer, the caller's adapter is wrapped so the fixed views get
        // adapter positions, which the rest of this class treats as the first and last positions.
        if (mHeaderViewInfos.size() > 0 || mFooterViewInfos.size() > 0) {
            mAdapter = new HeaderFooterAdapter(mHeaderViewInfos, mFooterViewInfos, adapter);
        } else {
            mAdapter = adapter;
        }

        // The previous selection is forgotten so checkSelectionChanged sees the first selection as
        // a change.
        mOldSelectedPosition = -1;
        mOldSelectedRowId = Long.MIN_VALUE;

        super.setAdapter(adapter);

        if (mAdapter != null) {
            mOldItemCount = mItemCount;
            // The count comes from the wrapper, so mItemCount includes headers and footers.
            mItemCount = mAdapter.getCount();
            mDataChanged = true;

            // One non-selectable header or footer is enough to switch on the per-item isEnabled
            // checks in findSelectablePosition and lookForSelectablePosition.
            mAreAllItemsSelectable = mAdapter.areAllItemsEnabled();
            // Apply the headers' and footers' selectable flags to the wrapped
            // adapter:
            if (mHeaderViewInfos.size() > 0) {
                for (FixedViewInfo hi : mHeaderViewInfos) {
                    // If any header is not selectable:
                    if (!hi.isSelectable) {
                        // Adapter is not all-items-enabled:
                        mAreAllItemsSelectable = false;
                        break;
                    }
                }
            }
            if (mFooterViewInfos.size() > 0) {
                for (FixedViewInfo fi : mFooterViewInfos) {
                    // If any footer is not selectable:
                    if (!fi.isSelectable) {
                        // Adapter is not all-items-enabled:
                        mAreAllItemsSelectable = false;
                        break;
                    }
                }
            }

            checkFocus();

            mDataSetObserver = new AdapterDataSetObserver();
            mAdapter.registerDataSetObserver(mDataSetObserver);
            // The recycler needs the view type count before any view of this adapter is scrapped.
            mRecycler.setViewTypeCount(mAdapter.getViewTypeCount());

            int position;
            // The initial selection is the first enabled item, or the last enabled item when
            // stacking from the bottom; -1 when none is enabled.
            if (mStackFromBottom) {
                position = findSelectablePosition(mItemCount - 1, false);
            } else {
                position = findSelectablePosition(0, true);
            }
            setSelectedPositionInt(position);
            setNextSelectedPositionInt(position);

            checkSelectionChanged();

        } else {
            checkFocus();
            checkSelectionChanged();
        }

        // Layout is requested in both branches, so the grid redraws with or without an adapter.
        requestLayout();
    }

    @Override
    void resetList() {
        // Header and footer views outlive a reset, so their recycled flag is cleared;
        // setupChildView then no longer reattaches them on the strength of that flag alone.
        clearItemFlags(mHeaderViewInfos);
        clearItemFlags(mFooterViewInfos);
        super.resetList();

        // Any pending special layout mode is dropped with the reset.
        mLayoutMode = LAYOUT_NORMAL;
    }

    /**
     * Clears the recycled flag of the header or footer views.
     * 
     * @param itemInfos the header or footer infos
     */
    private void clearItemFlags(ArrayList<AbsListView.FixedViewInfo> itemInfos) {
        // A null list is ignored, and a view without layout params has no flag to clear.
        if (null != itemInfos) {
            int count = itemInfos.size();
            for (int i = 0; i < count; i++) {
                AbsListView.FixedViewInfo entry = itemInfos.get(i);
                AbsListView.LayoutParams lp = (AbsListView.LayoutParams) entry.view.getLayoutParams();
                if (null != lp) {
                    lp.recycledHeaderFooter = false;
                }
            }
        }
    }

    @Override
    int findSelectablePosition(int position, boolean searchDown) {
        // Returns position, moved to the nearest enabled item in the search direction when some
        // items are disabled, or -1 if the result leaves 0..count-1 or there is no adapter.
        // Example: count 5 with items 0 and 1 disabled: searching down from 0 gives 2, searching
        // up from 1 gives -1.
        ListAdapter adapter = mAdapter;
        if (adapter == null) {
            return -1;
        }

        int count = adapter.getCount();
        if (!mAreAllItemsSelectable) {
            if (searchDown) {
                // A negative start clamps to 0 when searching down; an over-large start clamps to
                // the last item when searching up.
                position = Math.max(0, position);
                while (position < count && !adapter.isEnabled(position)) {
                    position++;
                }
            } else {
                position = Math.min(position, count - 1);
                while (position >= 0 && !adapter.isEnabled(position)) {
                    position--;
                }
            }
            if (position < 0 || position >= count) {
                return -1;
            }
            return position;
        } else {
            // When all items are enabled only the range is checked, so an out-of-range start is
            // not clamped here.
            if (position < 0 || position >= count) {
                return -1;
            }
            return position;
        }
    }

    protected int lookForSelectablePosition(int position, int direction) {
        // Like findSelectablePosition, but vertical searches step by whole rows to keep the
        // column, and they stop at the header and footer boundary. Example with 4 columns, 12
        // items and no fixed views: going down from a disabled 2 tries 6, then 10, and returns -1
        // once the search passes the count.
        ListAdapter adapter = mAdapter;
        if (adapter == null) {
            return -1;
        }

        int count = adapter.getCount();
        if (!mAreAllItemsSelectable) {
            if (direction == View.FOCUS_DOWN) {
                position = Math.max(0, position);
                while (position < count && !adapter.isEnabled(position)) {
                    // A disabled item 0 with headers present steps one position into the next
                    // header or data item instead of a whole row.
                    if (position == 0 && getHeaderViewsCount() > 0)
                        position++;
                    else
                        // Do not cross footer.
                        if (position == mItemCount - 1 && getFooterViewsCount() > 0)
                            position = -1;
                        else
                            position += numColumns;
                }

            } else if (direction == View.FOCUS_UP) {
                // Mirror of the downward search: from a disabled last item with footers it steps
                // one back, a disabled item 0 under headers ends the search with -1, and otherwise
                // it moves up one row.
                position = Math.min(position, count - 1);
                while (position >= 0 && !adapter.isEnabled(position)) {
                    if (position == mItemCount - 1 && getFooterViewsCount() > 0)
                        position--;
                    else
                        // Do not cross header.
                        if (position == 0 && getHeaderViewsCount() > 0)
                            position = -1;
                        else
                            position -= numColumns;
                }

            } else if (direction == FOCUS_LEFT) {
                // Horizontal searches step one position at a time and may leave the row.
                position = Math.min(position, count - 1);
                while (position >= 0 && !adapter.isEnabled(position)) {
                    position--;
                }

            } else if (direction == FOCUS_RIGHT) {
                position = Math.max(0, position);
                while (position < count && !adapter.isEnabled(position)) {
                    position++;
                }
            }

            // Any other direction leaves position unchanged and only the range check applies.
            if (position < 0 || position >= count) {
                return -1;
            }
            return position;
        } else {
            if (position < 0 || position >= count) {
                return -1;
            }
            return position;
        }
    }

    @Override
    void fillGap(boolean childrenDown) {
        // Fills the space a scroll opened, below the last child when childrenDown is true, else
        // above the first child, then runs the edge correction whether or not anything was added.
        int numColumns = this.numColumns;
        int verticalSpacing = this.verticalSpacing;

        int childCount = getChildCount();
        if (childrenDown) {
            int startOffset = 0;
            if (childCount > 0) {
                // The next row starts one vertical gap below the last child; with no children it
                // starts at 0.
                startOffset = getChildAt(childCount - 1).getBottom() + verticalSpacing;
            }

            // mFirstPosition + childCount is the position right after the last attached child.
            int position = mFirstPosition + childCount;
            // Stacking from the bottom, fillRow takes the row's last position, so the start moves
            // to the end of the row, or one past when the next position is already in the footer
            // zone. Example: 4 columns, first 0, 8 children and no footer: 8 becomes 11.
            if (mStackFromBottom) {
                // skip footer.
                if (position >= mItemCount - getFooterViewsCount()) {
                    position = position + 1;
                } else {
                    position = position + (numColumns - 1);
                }
            }
            // Nothing is left to add below, so only the edge correction runs.
            if (position >= mItemCount) {
                correctTooHigh(numColumns, verticalSpacing, getChildCount());
                return;
            }

            fillDown(position, startOffset);
            correctTooHigh(numColumns, verticalSpacing, getChildCount());
        } else {
            // With no children the upward fill starts from the bottom of the view.
            int startOffset = childCount > 0 ? getChildAt(0).getTop() - verticalSpacing : getHeight() - 0;

            int position = mFirstPosition;
            // Top-stacked rows step up a whole row, or by one at or above the first data row
            // because headers sit alone; bottom-stacked rows step by one because fillUp then
            // passes the row's last position.
            if (!mStackFromBottom) {
                // skip header.
                if (position <= getHeaderViewsCount()) {
                    position = position - 1;
                } else {
                    position = position - numColumns;
                }
            } else {
                position = position - 1;
            }
            if (position < 0) {
                correctTooLow(numColumns, verticalSpacing, getChildCount());
                return;
            }

            fillUp(position, startOffset);
            correctTooLow(numColumns, verticalSpacing, getChildCount());
        }
    }

    /**
     * Fills the list from top to bottom, starting with pos
     * 
     * @param nextTop The location where the top of the first item should be
     *            drawn
     * 
     * @return The view that is currently selected
     */
    private View fillDown(int pos, int nextTop) {
        // Lays out rows from pos downward until nextTop passes the view height or items run out,
        // and returns the last selected view any row reported.
        View selectedView = null;

        int end = (getBottom() - getTop());
        while (nextTop < end && pos < mItemCount) {
            int span = numColumns;
            View child;
            // Headers, and positions closer to the end than the footer count, sit alone in their
            // row and advance pos by one.
            if (pos < getHeaderViewsCount() || mItemCount - pos < getFooterViewsCount()) {
                child = makeSingleView(pos, nextTop, true);
                span = 1;
            } else {
                child = fillRow(pos, nextTop, true);
            }

            if (child != null) {
                selectedView = child;
            }
            // The next row starts one vertical gap below the last child the call above placed.
            nextTop = lastFilledView.getBottom() + verticalSpacing;
            pos += span;
            // When a whole-row step jumps past the last position from a row that began before it,
            // pos is pulled back so the loop continues from the last position. Example: 12 items,
            // 4 columns, one footer, row at 9 gives 13, which becomes 11.
            if (getFooterViewsCount() > 0 && pos > mItemCount - 1 && pos - span < mItemCount - 1) {
                pos = mItemCount - 1;
            }
        }

        return selectedView;
    }

    /**
     * Lays out a header or footer item alone in its row.
     * 
     * @param position the adapter position
     * @param y the top (flow) or bottom of the view
     * @param flow true to lay out downwards
     * @return the view if it is the selected one, else null
     */
    private View makeSingleView(int position, int y, boolean flow) {
        // Places one header or footer at the left padding, plus one column gap in uniform spacing
        // mode, and returns it only when it is the selected position and the selector shows or the
        // grid has focus.
        View selectedView;
        int horizontalSpacing = computedHorizontalSpacing;
        // Going upward, a header gets headerViewVerticalSpacing below it instead of the normal
        // gap: y is its bottom edge, so it moves down by verticalSpacing and up by the header gap.
        // Example: spacing 10, header spacing 30 gives y - 20.
        if (position < getHeaderViewsCount() && headerViewVerticalSpacing >= 0 && !flow) {
            y = y + verticalSpacing - headerViewVerticalSpacing;
        }

        int x = mListPadding.left;
        x = x + (stretchMode == STRETCH_SPACING_UNIFORM ? horizontalSpacing : 0);
        final boolean showSelector = shouldShowSelector();
        final boolean gridHasFocus = isGridFocused();

        boolean isSelected = position == mSelectedPosition;
        // Downward flow appends the child with index -1; upward flow inserts it at index 0 so the
        // child order stays top to bottom.
        View child = makeAndSetupView(position, y, flow, x, isSelected, flow ? -1 : 0);

        if (isSelected && (showSelector || gridHasFocus)) {
            selectedView = child;
        } else {
            selectedView = null;
        }

        // lastFilledView gives the caller the next row's offset; anchorView follows only when this
        // view is the selected one.
        lastFilledView = child;
        if (null != selectedView) {
            anchorView = lastFilledView;
        }

        return selectedView;
    }

    /**
     * Lays out all columns of one row.
     * 
     * @param pos the first position of the row
     * @param y the top (down) or bottom of the row
     * @param down true to lay out downwards
     * @return the selected view of the row, or null
     */
    private View fillRow(int pos, int y, boolean down) {
        View selectedView = null;

        int columnWidth = computedColumnWidth;
        int horizontalSpacing = computedHorizontalSpacing;

        // Applies only to the first data row below the headers while laying out downward, when
        // head spacing correction is on and y is not the specific top set by setSelectionFromTop.
        if (headerViewVerticalSpacing >= 0 && getHeaderViewsCount() > 0 && pos == getHeaderViewsCount() && down
                && needCorrectHeadSpacing && (mSpecificTop == 0 || mSpecificTop != y)) {
            // The first data row below the headers uses the header spacing,
            // unless it is the row holding the selection.
            int selectedRowStart;
            // Finds the first position of the row holding the selection. Example top-stacked with
            // 1 header and 4 columns, selection 6: 1 + (5 / 4) * 4 = 5.
            if (!mStackFromBottom) {
                final int header = getHeaderViewsCount();
                selectedRowStart = mSelectedPosition < header ? mSelectedPosition
                        : header + (mSelectedPosition - header) / numColumns * numColumns;
            } else {
                // Bottom-stacked rows are counted from the last item, so the start is the end of
                // the selection's row minus numColumns - 1, clamped at 0.
                final int invertedSelection = mItemCount - 1 - mSelectedPosition;
                selectedRowStart = Math.max(0,
                        mItemCount - 1 - (invertedSelection - invertedSelection % numColumns) - numColumns + 1);
            }
            if (selectedRowStart != pos) {
                // The normal gap above this row is swapped for the header gap. Example: y 200,
                // spacing 10, header spacing 30 gives 220.
                y = y - verticalSpacing + headerViewVerticalSpacing;
            }
        }

        int nextX = mListPadding.left;
        // Uniform spacing also leaves one gap before the first column.
        boolean horizontalColumnSpacing = stretchMode == STRETCH_SPACING_UNIFORM;
        nextX += horizontalColumnSpacing ? horizontalSpacing : 0;
        int bound;

        // Top-stacked, pos is the row start and the row ends after numColumns items or at the last
        // item. Example: pos 8, 4 columns, 10 items places 8 and 9.
        if (!mStackFromBottom) {
            bound = Math.min(pos + numColumns, mItemCount);
        } else {
            // Bottom-stacked, pos is the row's last position; a short first row is pushed right so
            // it lines up with the columns below. Example: pos 1 with 4 columns places 0 and 1
            // starting two columns in.
            bound = pos + 1;
            pos = Math.max(0, pos - numColumns + 1);
            if (bound - pos < numColumns) {
                nextX += (numColumns - (bound - pos)) * (columnWidth + horizontalSpacing);
            }
        }

        final boolean showSelector = shouldShowSelector();
        final boolean gridHasFocus = isGridFocused();
        final int selectedPosition = mSelectedPosition;
        View child = null;

        for (int nextPos = pos; nextPos < bound; nextPos++) {
            boolean selected = nextPos == selectedPosition;
            // Downward rows append; upward rows insert each child at its index within the row,
            // which puts the row ahead of the rows already attached in the same order.
            child = makeAndSetupView(nextPos, y, down, nextX, selected, down ? -1 : nextPos - pos);
            nextX += columnWidth;
            // No gap follows the last column of the row.
            if (nextPos < bound - 1) {
                nextX += horizontalSpacing;
            }

            if (selected && (showSelector || gridHasFocus)) {
                selectedView = child;
            }
        }

        // The row's last child becomes lastFilledView, which the callers use for the next row's
        // offset.
        lastFilledView = child;

        if (null != selectedView) {
            anchorView = lastFilledView;
        }

        return selectedView;
    }

    /**
     * Lays out rows upward from fillTo, each row's bottom one gap above the previous row's top,
     * until nextBottem reaches 0 or positions run out; it moves mFirstPosition back as it goes and
     * returns the last selected view any row reported.
     */
    private View fillUp(int fillTo, int nextBottem) {
        View selectedView = null;
        while (nextBottem > 0 && fillTo >= 0) {
            int span = numColumns;
            View child;
            // Fixed views are placed alone and the step back is one position.
            if (fillTo < getHeaderViewsCount() || mItemCount - fillTo < getFooterViewsCount()) {
                child = makeSingleView(fillTo, nextBottem, false);
                span = 1;
            } else {
                child = fillRow(fillTo, nextBottem, false);
            }

            if (child != null) {
                selectedView = child;
            }
            nextBottem = lastFilledView.getTop() - verticalSpacing;
            // Top-stacked, fillTo is the row start, so it becomes the first position; the
            // bottom-stacked value is fixed after the loop.
            mFirstPosition = fillTo;
            // Above the first data row the next row up is the last header, one position back.
            fillTo = !mStackFromBottom && fillTo <= getHeaderViewsCount() ? fillTo - 1 : fillTo - span;
            // With headers, a whole-row step can pass below 0 while headers remain above. The fill
            // then resumes one position above the first visible, so the remaining headers are laid
            // out one by one. Example with 3 columns from the bottom: last item 1 gives -2, which
            // becomes 0.
            if (getHeaderViewsCount() > 0 && fillTo < 0 && mFirstPosition > 0) {
                fillTo = mFirstPosition - 1;
            }
        }

        // Bottom-stacked fills pass row ends, so the first position is one past the last fillTo,
        // which points at the end of the row above. Example: 3 columns, last row placed ended at
        // 2, fillTo becomes -1, first position 0.
        if (mStackFromBottom) {
            mFirstPosition = Math.max(0, fillTo + 1);
        }

        return selectedView;
    }

    /**
     * Fills downward from the smaller of the first and selected positions, clamped into
     * 0..mItemCount-1 and aligned down to a multiple of numColumns. Example with 3 columns: 7
     * becomes 6.
     */
    private View fillFromTop(int nextTop) {
        mFirstPosition = Math.min(mFirstPosition, mSelectedPosition);
        mFirstPosition = Math.min(mFirstPosition, mItemCount - 1);
        if (mFirstPosition < 0) {
            mFirstPosition = 0;
        }
        mFirstPosition -= mFirstPosition % numColumns;
        return fillDown(mFirstPosition, nextTop);
    }

    /**
     * Fills upward from the row holding lastPosition, or the selection if later, after aligning to
     * a row end counted from the last item. Example: 10 items, 3 columns, lastPosition 5: inverted
     * 4 rounds down to 3, so the row ends at 6.
     */
    private View fillFromBottom(int lastPosition, int nextBottom) {
        lastPosition = Math.min(Math.max(lastPosition, mSelectedPosition), mItemCount - 1);
        final int invertedPosition = mItemCount - 1 - lastPosition;
        lastPosition = mItemCount - 1 - (invertedPosition - invertedPosition % numColumns);
        return fillUp(lastPosition, nextBottom);
    }

    /**
     * Fills the grid around the row of the reconciled selection.
     * 
     * @param nextTop Pixel offset from the top of this view
     * @param nextBottom Pixel offset from the top of this view to the bottom
     *            edge
     */
    private View fillFromMiddle(int nextTop, int nextBottom) {
        // The selection to lay out around comes from reconcileSelectedPosition.
        final int currentSelected = reconcileSelectedPosition();
        int columnsCount = numColumns;

        // rowHeight holds the vertical gap, not a row height.
        final int rowHeight = verticalSpacing;

        // calc rows offset
        int rowStart;
        int rowEnd = -1;
        if (!mStackFromBottom) {
            rowStart = currentSelected - currentSelected % columnsCount;
        } else {
            final int invertedSelection = mItemCount - 1 - currentSelected;
            rowEnd = mItemCount - 1 - (invertedSelection - invertedSelection % columnsCount);
            rowStart = Math.max(0, rowEnd - columnsCount + 1);
        }

        // The selected row keeps the fading-edge length free at the top unless it starts at
        // position 0.
        int topSelectionPixel = getVerticalFadingEdgeLength();
        int topEdge = getEdgeOffset(nextTop, topSelectionPixel, rowStart);

        int rowPosition = mStackFromBottom ? rowEnd : rowStart;

        View sel;
        // A row inside the data area is laid out whole; a header or footer goes alone and the
        // following steps move by one position.
        if (rowPosition >= getHeaderViewsCount() && mItemCount - rowPosition >= getFooterViewsCount()) {
            sel = fillRow(rowPosition, topEdge, true);
        } else {
            sel = makeSingleView(rowPosition, topEdge, true);
            columnsCount = 1;
        }

        mFirstPosition = rowStart;

        // temp is the selected row's last child and anchors both fills.
        View temp = lastFilledView;
        if (!mStackFromBottom) {
            // Top-stacked: fill below first, pull the last row onto the bottom edge if the end is
            // shown, then fill above and close any gap at the top.
            fillDown(rowStart + columnsCount, temp.getBottom() + rowHeight);
            correctBottomOffset(nextBottom);

            fillUp(rowStart - columnsCount, temp.getTop() - rowHeight);
            correctGap();

        } else {
            // Bottom-stacked: move the selected row so its bottom sits at the fill limit, fill
            // above, keep item 0 from hanging below the top, then fill below.
            offsetChildrenTopAndBottom(getFillOffset(nextBottom, topSelectionPixel, columnsCount, rowStart)
                    - temp.getBottom());
            fillUp(rowStart - 1, temp.getTop() - rowHeight);
            correctTopOffset(nextTop);

            fillDown(rowEnd + columnsCount, temp.getBottom() + rowHeight);

            correctGap();
        }

        return sel;
    }

    /**
     * When item 0 is attached and starts below top, moves all children up so it starts exactly at
     * top; a first child at or above top is left alone.
     */
    private void correctTopOffset(int top) {
        // correct top spacing
        if (mFirstPosition == 0) {
            View startView = getChildAt(0);
            int offset = top - startView.getTop();
            if (offset < 0) {
                offsetChildrenTopAndBottom(offset);
            }
        }
    }

    /**
     * When the last item is attached and ends above bottom, moves all children down so it ends
     * exactly at bottom.
     */
    private void correctBottomOffset(int bottom) {
        // correct bottom spacing
        final int lastPosition = mFirstPosition + getChildCount();
        if (lastPosition == mItemCount) {
            // lastPosition - mFirstPosition - 1 is the last child's index.
            View endView = getChildAt(lastPosition - mFirstPosition - 1);
            int offset = bottom - endView.getBottom();
            if (offset > 0) {
                offsetChildrenTopAndBottom(offset);
            }
        }
    }

    @Override
    int findMotionRow(int y) {
        // Scans rows by child index and returns the position of the first row whose first child
        // ends at or below y; bottom-stacked scans from the last child upward and compares tops.
        // -1 when there are no children or no row matches.
        int childCount = getChildCount();
        if (childCount > 0) {
            int numColumns = this.numColumns;
            if (!mStackFromBottom) {
                for (int i = 0; i < childCount; i += numColumns) {
                    if (y <= getChildAt(i).getBottom()) {
                        return mFirstPosition + i;
                    }
                }
            } else {
                for (int i = childCount - 1; i >= 0; i -= numColumns) {
                    if (y >= getChildAt(i).getTop()) {
                        return mFirstPosition + i;
                    }
                }
            }
        }

        return -1;
    }

    /**
     * Lays out the row holding position with its top at nextTop, fills above and below it and
     * corrects the edges; returns the selected view, else a selected view found above, else one
     * found below, or null when nothing was placed.
     */
    private View fillSpecific(int position, int nextTop) {
        int numColumns = this.numColumns;

        int motionRowStart;

        if (!mStackFromBottom) {
            // skip header
            final int header = getHeaderViewsCount();
            // Headers are rows of one; data positions map to their row start counted past the
            // headers, and position becomes the row end. Example: 2 headers, 3 columns, position
            // 7: row start 2 + (5 / 3) * 3 = 5, position 7.
            if (position < header) {
                motionRowStart = position;
            } else {
                motionRowStart = header + (position - header) / numColumns * numColumns;
                position = Math.min(numColumns + motionRowStart - 1, mItemCount - 1);
            }
        } else {
            // Bottom-stacked, position becomes the row end counted from the last item, and the
            // start is numColumns - 1 earlier, not below 0.
            final int invertedSelection = mItemCount - 1 - position;
            position = mItemCount - 1 - (invertedSelection - invertedSelection % numColumns);
            motionRowStart = Math.max(0, position - numColumns + 1);
        }

        int rowStart = mStackFromBottom ? position : motionRowStart;

        View selectedView;

        int span = 1;
        // span is the step from this row to the next: a whole row for data, one position for a
        // fixed view.
        if (rowStart >= getHeaderViewsCount() && mItemCount - rowStart >= getFooterViewsCount()) {
            selectedView = fillRow(rowStart, nextTop, true);
            span = this.numColumns;
        } else {
            selectedView = makeSingleView(rowStart, nextTop, true);
        }

        mFirstPosition = motionRowStart;

        View temp = lastFilledView;

        // No child was placed, so there is nothing to fill around.
        if (temp == null) {
            selectedView = null;
        } else {
            int rowHeight = verticalSpacing;
            View above;
            View below;

            if (!mStackFromBottom) {
                // The row above a header, or above the first data row, is one position back
                // because headers sit alone.
                int startPosition = motionRowStart <= getHeaderViewsCount() && getHeaderViewsCount() > 0
                        ? motionRowStart - 1
                        : motionRowStart - span;
                above = fillUp(startPosition, temp.getTop() - rowHeight);
                correctGap();

                int bottomOffset = temp.getBottom() + rowHeight;
                below = fillDown(motionRowStart + span, bottomOffset);
                int childCount = getChildCount();
                if (childCount > 0) {
                    // correctTooHigh pulls the grid down if the last item ends above the bottom
                    // edge, and fills what that reveals.
                    correctTooHigh(span, rowHeight, childCount);
                }
            } else {
                below = fillDown(position + span, temp.getBottom() + rowHeight);
                correctGap();

                above = fillUp(motionRowStart - 1, temp.getTop() - rowHeight);

                int childCount = getChildCount();
                if (childCount > 0) {
                    // correctTooLow pushes the grid up if item 0 starts below the top edge, and
                    // fills what that reveals.
                    correctTooLow(span, rowHeight, childCount);
                }
            }

            // If the anchored row held no selected view, the fills' results are used, preferring
            // the one from above.
            if (selectedView == null) {
                if (above != null) {
                    selectedView = above;
                } else {
                    selectedView = below;
                }
            }
        }

        return selectedView;
    }

    /**
     * Moves the children down when the last item is shown above the bottom
     * edge, and fills the rows that become visible above.
     */
    protected void correctTooHigh(int span, int spacing, int childCount) {
        // Skipped when edge correction is off, when the last item is not attached, or with no
        // children. The room below the last child is reduced, only when mIgnoreEdgeEnabled, by the
        // ignore-edge bottom length, or by the preview bottom length while the ignore length still
        // reads -10000.
        if (!mSkipEdgeCorrection && mFirstPosition + childCount - 1 == mItemCount - 1 && childCount > 0) {
            int lastBottom = getChildAt(childCount - 1).getBottom();
            int bottomOffset = getBottom() - getTop() - mListPadding.bottom - lastBottom - (mIgnoreEdgeEnabled
                    ? getIgnoreEdgeBottomLength() != -10000 ? getIgnoreEdgeBottomLength() : getPreviewBottomLength()
                    : 0);
            View firstChild = getChildAt(0);
            int firstTop = firstChild.getTop();
            // Moves down only if something above can be revealed: an earlier position, or a first
            // child cut at the top. With item 0 attached the shift stops when its top reaches the
            // top padding. Example: room 50, padding 20, first top -10: shift 30.
            if (bottomOffset > 0 && (mFirstPosition > 0 || firstTop < mListPadding.top)) {
                offsetChildrenTopAndBottom(mFirstPosition == 0
                        ? Math.min(bottomOffset, mListPadding.top - firstTop) : bottomOffset);
                if (mFirstPosition > 0) {
                    // Fills the space opened at the top. The step is 1 when stacking from the
                    // bottom, because fillRow there takes the last item of the row, and from the
                    // first data row, whose next row up is the last header.
                    fillUp(mFirstPosition - (mStackFromBottom || mFirstPosition <= getHeaderViewsCount() ? 1 : span),
                            firstChild.getTop() - spacing);
                    correctGap();
                }
            }
        }
    }

    /**
     * Moves the children up when the first item is shown below the top edge,
     * and fills the rows that become visible below.
     */
    private void correctTooLow(int span, int spacing, int childCount) {
        // Skipped when edge correction is off, item 0 is not first, or with no children; the
        // ignore-edge or preview top length is kept free as in correctTooHigh.
        if (!mSkipEdgeCorrection && mFirstPosition == 0 && childCount > 0) {
            int firstTop = getChildAt(0).getTop();
            int start = mListPadding.top;
            int end = getBottom() - getTop() - mListPadding.bottom;
            int topOffset = firstTop - start - (mIgnoreEdgeEnabled
                    ? getIgnoreEdgeTopLength() != -10000 ? getIgnoreEdgeTopLength() : getPreviewTopLength()
                    : 0);
            View lastChild = getChildAt(childCount - 1);
            int lastBottom = lastChild.getBottom();
            int lastPosition = mFirstPosition + childCount - 1;
            // Moves up only if more lies below: a later item, or a last child past the bottom
            // edge; with the last item attached the shift stops when its bottom reaches that edge.
            // Example: top gap 40, last bottom 15 past the edge: shift 15.
            if (topOffset > 0 && (lastPosition < mItemCount - 1 || lastBottom > end)) {
                offsetChildrenTopAndBottom(-(lastPosition == mItemCount - 1
                        ? Math.min(topOffset, lastBottom - end) : topOffset));
                if (lastPosition < mItemCount - 1) {
                    // Top-stacked fills continue at the next position; bottom-stacked fills pass
                    // the end of the next row.
                    fillDown(lastPosition + (!mStackFromBottom ? 1 : span), lastChild.getBottom() + spacing);
                    correctGap();
                }
            }
        }
    }

    /**
     * Lays out the selected row at selectedTop, shifts all children so the row lies within the
     * fading-edge limits, then fills above and below it; returns the selected view.
     */
    private View fillSelected(int selectedTop, int childrenTop, int childrenBottom) {
        final int fadingEdgeLength = getVerticalFadingEdgeLength();
        final int selectedPosition = mSelectedPosition;
        final int numColumns = this.numColumns;
        final int rowHeight = verticalSpacing;

        int rowStart;
        int rowEnd = -1;
        if (!mStackFromBottom) {
            rowStart = selectedPosition - selectedPosition % numColumns;
        } else {
            final int invertedSelection = mItemCount - 1 - selectedPosition;
            rowEnd = mItemCount - 1 - (invertedSelection - invertedSelection % numColumns);
            rowStart = Math.max(0, rowEnd - numColumns + 1);
        }

        // The top limit adds the fading edge unless the row starts at 0; the bottom limit
        // subtracts it unless the row holds the last item.
        final int topSelectionPixel = getEdgeOffset(childrenTop, fadingEdgeLength, rowStart);
        final int bottomSelectionPixel = getFillOffset(childrenBottom, fadingEdgeLength, numColumns, rowStart);

        final int rowPosition = mStackFromBottom ? rowEnd : rowStart;
        View sel = rowPosition >= getHeaderViewsCount() && mItemCount - rowPosition >= getFooterViewsCount()
                ? fillRow(rowPosition, selectedTop, true) : makeSingleView(rowPosition, selectedTop, true);

        mFirstPosition = rowStart;

        final View referenceView = lastFilledView;
        // correctViewTop runs before correctViewBottom, so when the row cannot satisfy both limits
        // the bottom check decides last.
        correctViewTop(referenceView, topSelectionPixel, bottomSelectionPixel);
        correctViewBottom(referenceView, topSelectionPixel, bottomSelectionPixel);

        if (!mStackFromBottom) {
            // The fills run after the shift so new rows are placed against the selected row's
            // final place.
            fillUp(rowStart - numColumns, referenceView.getTop() - rowHeight);
            correctGap();
            fillDown(rowStart + numColumns, referenceView.getBottom() + rowHeight);
        } else {
            fillDown(rowEnd + numColumns, referenceView.getBottom() + rowHeight);
            correctGap();
            fillUp(rowStart - 1, referenceView.getTop() - rowHeight);
        }

        return sel;
    }

    /**
     * The fading edge stays free below the row only when another row follows. Example: 10 items, 4
     * columns, row start 4: 7 is below 9, so the limit is childrenBottom minus the fading edge.
     */
    private int getFillOffset(int childrenBottom, int fadingEdgeLength, int numColumns, int rowStart) {
        return rowStart + numColumns - 1 < mItemCount - 1 ? childrenBottom - fadingEdgeLength : childrenBottom;
    }

    /**
     * The fading edge stays free above the row unless it starts at position 0.
     */
    private int getEdgeOffset(int childrenTop, int fadingEdgeLength, int rowStart) {
        return rowStart > 0 ? childrenTop + fadingEdgeLength : childrenTop;
    }

    /**
     * When view ends past bottom, moves all children up by the smaller of the overflow and the
     * room above top, so view never rises past top. Example: view 300..620, top 20, bottom 600: up
     * 20.
     */
    private void correctViewBottom(View view, int top, int bottom) {
        if (view.getBottom() > bottom) {
            int childTop = view.getTop();
            int offsetUp = childTop - top;
            int offsetDown = view.getBottom() - bottom;
            int offset = -Math.min(offsetUp, offsetDown);

            offsetChildrenTopAndBottom(offset);
        }
    }

    /**
     * When view starts above top, moves all children down by the smaller of the shortfall and the
     * room below bottom. Example: view -30..170, top 20, bottom 600: down 50.
     */
    private void correctViewTop(View view, int top, int bottom) {
        if (view.getTop() < top) {
            int offsetUp = top - view.getTop();
            int offsetDown = bottom - view.getBottom();
            int offset = Math.min(offsetUp, offsetDown);
            offsetChildrenTopAndBottom(offset);
        }
    }

    @Override
    public void scrollByOffset(int offset) {
        super.scrollByOffset(offset);
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
    }

    @Override
    public void scrollToPositionInRange(int position, int top, int bottom) {
        super.scrollToPositionInRange(position, top, bottom);
    }

    /**
     * Moves the selection into the visible range while keeping its column: with indelete it lands
     * on the last visible position less the distance to its row end, otherwise on the first
     * visible position plus its column offset. Example: 4 columns, no fixed views, selection 9,
     * first visible 20: 21.
     */
    protected void forceCorrectSelectedPosition(boolean indelete) {
        int pos = mSelectedPosition;
        int start, end;

        final int headerViewsCount = getHeaderViewsCount();
        final int footerViewsCount = getFooterViewsCount();

        // Headers and footers are rows of one, so their column offset is 0.
        if (pos < headerViewsCount) {
            start = pos;
            end = pos;
        } else if (pos > mItemCount - footerViewsCount - 1 && pos <= mItemCount - 1) {
            start = pos;
            end = pos;

        } else {
            start = headerViewsCount + (pos - headerViewsCount) / numColumns * numColumns;
            end = start + numColumns - 1;
            if (end > mItemCount - 1) {
                end = mItemCount - 1;
            }
        }

        int firstPosition = getFirstVisiblePosition();
        int lastPosition = getLastVisiblePosition();

        int newPos;

        if (indelete) {
            newPos = lastPosition - (end - pos);
        } else {
            newPos = pos - start + firstPosition;
        }

        setSelectedPositionInt(newPos);
        setNextSelectedPositionInt(newPos);
    }

    @Override
    void syncSelectionToVisibleRange(boolean checkFlags) {
        // Moves an off-screen selection, or any selection during long-press scrolling, into view
        // while keeping its column within the row.
        int pos = mSelectedPosition;

        int start;
        final int headerViewsCount = getHeaderViewsCount();
        if (pos < headerViewsCount) {
            start = pos;
        } else {
            start = headerViewsCount + (pos - headerViewsCount) / numColumns * numColumns;
        }

        int firstPosition = getFirstVisiblePosition();
        int lastPosition = getLastVisiblePosition();

        if (pos <= lastPosition && pos >= firstPosition && !mLongPressScrolling) {
            return;
        }

        int invertedPos;
        int newPos;
        // checkFlags maps onto the last visible row, keeping the last item if it was selected and
        // capping at the last item. Example: 4 columns, no headers, selection 6, last visible 21:
        // row 20, result 22.
        if (checkFlags) {
            int last = headerViewsCount + (lastPosition - headerViewsCount) / numColumns * numColumns;
            invertedPos = pos - start;
            newPos = last + invertedPos;

            if (pos == mItemCount - 1) {
                newPos = pos;
            } else if (newPos > mItemCount - 1) {
                newPos = mItemCount - 1;
            }
        } else {
            invertedPos = pos - start;
            newPos = firstPosition + invertedPos;

            // Otherwise the selection maps onto the first visible row; when that row is a disabled
            // item 0 under headers, one is added to step past it.
            if (getHeaderViewsCount() > 0 && firstPosition == 0 && !mAdapter.isEnabled(0)) {
                newPos = invertedPos + 1;
            }
        }
        setSelectedPositionInt(newPos);
        setNextSelectedPositionInt(newPos);
    }

    /**
     * Sets numColumns, computedColumnWidth and computedHorizontalSpacing for availableWidth and
     * returns true when the requested columns and gaps are wider than it, which onMeasure reports
     * as too small. Example, AUTO_FIT, width 1000, column 200, gap 20: (1000 + 20) / 220 = 4
     * columns with 140 left; column stretch gives 235-wide columns, spacing stretch 66-wide gaps,
     * uniform 48-wide gaps.
     */
    private boolean computeColumnLayout(int availableWidth) {
        int horizontalSpacing = this.horizontalSpacing;
        int stretchMode = this.stretchMode;
        int columnWidthSetting = this.requestedColumnWidth;
        boolean allColumnsOk = false;

        if (requestedNumColumns == AUTO_FIT) {
            if (columnWidthSetting > 0) {
                numColumns = (availableWidth + horizontalSpacing) / (columnWidthSetting + horizontalSpacing);
            } else {
                // Without a column width, default to two columns.
                numColumns = 2;
            }
        } else {
            numColumns = requestedNumColumns;
        }

        // Keeps every later division by numColumns valid.
        if (numColumns <= 0) {
            numColumns = 1;
        }

        switch (stretchMode) {
            case STRETCH_NONE:
                // STRETCH_NONE skips the leftover check and so always reports a fit.
                computedColumnWidth = columnWidthSetting;
                computedHorizontalSpacing = horizontalSpacing;
                break;

            default:
                int spaceLeftOver = availableWidth - (numColumns * columnWidthSetting) - (numColumns - 1)
                        * horizontalSpacing;

                if (spaceLeftOver < 0) {
                    allColumnsOk = true;
                }

                switch (stretchMode) {
                    case STRETCH_SPACING:
                        computedColumnWidth = columnWidthSetting;
                        if (numColumns > 1) {
                            computedHorizontalSpacing = spaceLeftOver / (numColumns - 1) + horizontalSpacing;
                            break;
                        }
                        // A single column adds all leftover width, which may be negative, to its
                        // gap.
                        computedHorizontalSpacing = horizontalSpacing + spaceLeftOver;
                        break;

                    case STRETCH_COLUMN_WIDTH:
                        // Leftover width is shared equally across the columns; the remainder of
                        // the division is dropped.
                        computedColumnWidth = spaceLeftOver / numColumns + columnWidthSetting;
                        computedHorizontalSpacing = horizontalSpacing;
                        break;

                    case STRETCH_SPACING_UNIFORM:
                        computedColumnWidth = columnWidthSetting;
                        if (numColumns > 1) {
                            // Leftover width is split over numColumns + 1 gaps, one before the
                            // first column and one after the last included.
                            computedHorizontalSpacing = spaceLeftOver / (numColumns + 1) + horizontalSpacing;
                            break;
                        }
                        computedHorizontalSpacing = horizontalSpacing + spaceLeftOver;
                        break;

                    default:
                        break;
                }
                break;
        }

        return allColumnsOk;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Without a width constraint the grid asks for one column plus padding and the vertical
        // scrollbar.
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            if (computedColumnWidth > 0) {
                widthSize = computedColumnWidth + mListPadding.left + mListPadding.right;
            } else {
                widthSize = mListPadding.left + mListPadding.right;
            }
            widthSize += getVerticalScrollbarWidth();
        }

        // Calc column width and horizontal spacing
        boolean didNotInitiallyFit = computeColumnLayout(widthSize - mListPadding.left - mListPadding.right);

        int childHeight = 0;
        // mItemCount is read from the adapter here so the measure uses the current count.
        mItemCount = mAdapter == null ? 0 : mAdapter.getCount();
        final int count = mItemCount;

        if (count > 0) {
            // Only position 0 is measured; its height stands for every row in the size
            // calculations below.
            final View child = obtainView(0, mIsScrap);

            AbsListView.LayoutParams p = (AbsListView.LayoutParams) child.getLayoutParams();
            if (p == null) {
                p = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 0);
                child.setLayoutParams(p);
            }

            p.viewType = mAdapter.getItemViewType(0);
            // forceAdd makes setupChildView add this view with addViewInLayout when it is taken
            // from scrap.
            p.forceAdd = true;
            int childHeightSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    0, p.height);
            int childWidthSpec = getChildMeasureSpec(
                    MeasureSpec.makeMeasureSpec(computedColumnWidth, MeasureSpec.EXACTLY), 0, p.width);
            child.measure(childWidthSpec, childHeightSpec);

            childHeight = child.getMeasuredHeight();

            combineMeasuredStates(0, child.getMeasuredState());
            // The measured view returns to scrap so the next layout pass can reuse it.
            if (mRecycler.shouldRecycleViewType(p.viewType)) {
                mRecycler.addScrapView(child, -1);
            }
        }

        if (heightMode == MeasureSpec.UNSPECIFIED) {
            // Unconstrained height asks for one row plus padding and a fading edge at both ends.
            heightSize = mListPadding.top + mListPadding.bottom + childHeight + getVerticalFadingEdgeLength() * 2;
        }
        // AT_MOST height sums rows and gaps until the limit. Example: 10 items, 4 columns, child
        // 100, gap 10, no padding, limit 500: three rows give 320.
        if (heightMode == MeasureSpec.AT_MOST) {
            int ourSize = mListPadding.top + mListPadding.bottom;

            int numColumns = this.numColumns;

            for (int i = 0; i < count; i += numColumns) {
                ourSize += childHeight;
                if (i + numColumns < count) {
                    ourSize += verticalSpacing;
                }
                if (ourSize >= heightSize) {
                    ourSize = heightSize;
                    break;
                }
            }
            heightSize = ourSize;
        }
        // A fixed column count wider than the AT_MOST width, or that did not fit before
        // stretching, marks the width too small.
        if (widthMode == MeasureSpec.AT_MOST && requestedNumColumns != AUTO_FIT) {
            int ourSize = (requestedNumColumns * computedColumnWidth
                    + (requestedNumColumns - 1) * computedHorizontalSpacing
                    + mListPadding.left + mListPadding.right);
            if (ourSize > widthSize || didNotInitiallyFit) {
                widthSize |= MEASURED_STATE_TOO_SMALL;
            }
        }

        setMeasuredDimension(widthSize, heightSize);
        // setupChildView measures full-width header and footer views against this spec.
        mWidthMeasureSpec = widthMeasureSpec;
    }

    @Override
    protected void attachLayoutAnimationParameters(View child, ViewGroup.LayoutParams params, int index, int count) {
        // Gives each child its grid cell for GridLayoutAnimationController; rowsCount rounds down,
        // so a short last row adds no row.
        GridLayoutAnimationController.AnimationParameters animationParams =
                (GridLayoutAnimationController.AnimationParameters) params.layoutAnimationParameters;

        if (animationParams == null) {
            animationParams = new GridLayoutAnimationController.AnimationParameters();
            params.layoutAnimationParameters = animationParams;
        }

        animationParams.count = count;
        animationParams.index = index;
        animationParams.columnsCount = numColumns;
        animationParams.rowsCount = count / numColumns;

        if (!mStackFromBottom) {
            animationParams.column = index % numColumns;
            animationParams.row = index / numColumns;
        } else {
            // Bottom-stacked cells are counted from the last child, so the last child is the
            // bottom-right cell.
            final int invertedIndex = count - 1 - index;

            animationParams.column = numColumns - 1 - invertedIndex % numColumns;
            animationParams.row = animationParams.rowsCount - 1 - invertedIndex / numColumns;
        }
    }

    @Override
    protected void layoutChildren() {
        // Layout requests are blocked for the pass and released in finally only by the call that
        // blocked them, so a nested pass leaves the outer block in place.
        final boolean blockLayoutRequests = mBlockLayoutRequests;
        if (!blockLayoutRequests) {
            mBlockLayoutRequests = true;
        }

        try {
            super.layoutChildren();

            invalidate();

            if (mAdapter == null) {
                resetList();
                notifyScrollChanged();
                return;
            }

            int childrenTop = mListPadding.top;
            int childrenBottom = getBottom() - getTop() - mListPadding.bottom;

            int childCount = getChildCount();
            int index;
            int delta = 0;

            View oldSel = null;
            View oldFirst = null;
            View newSel = null;

            // Remember stuff we will need down below
            switch (mLayoutMode) {
                // These modes lay out from a position and need nothing from the old children.
                case LAYOUT_FORCE_TOP:
                case LAYOUT_FORCE_BOTTOM:
                case LAYOUT_SPECIFIC:
                case LAYOUT_SYNC:
                    break;
                case LAYOUT_SET_SELECTION:
                    // newSel is the attached child at the target position, whose top fillSelected
                    // keeps.
                    index = mNextSelectedPosition - mFirstPosition;
                    if (index >= 0 && index < childCount) {
                        newSel = getChildAt(index);
                    }
                    break;
                case LAYOUT_MOVE_SELECTION:
                    if (mNextSelectedPosition >= 0) {
                        // delta is the step from the current selection that fillMoved applies.
                        delta = mNextSelectedPosition - mSelectedPosition;
                    }
                    break;
                default:
                    // For a plain relayout the old selected and first children are kept so
                    // fillSpecific can put their rows back at the same tops.
                    index = mSelectedPosition - mFirstPosition;
                    if (index >= 0 && index < childCount) {
                        oldSel = getChildAt(index);
                    }
                    oldFirst = getChildAt(0);
                    break;
            }

            boolean dataChanged = mDataChanged;
            if (dataChanged) {
                handleDataChanged();
                // When a child holds focus and the data change moved the selection, both positions
                // are kept for syncing the recycled views.
                if (getFocusedChild() != null && mNextSelectedPosition != mSelectedPosition) {
                    syncPosition = mSelectedPosition;
                    syncRowPosition = mNextSelectedPosition;
                    syncPending = true;
                }
            }

            // With no items the list is reset and no fill runs.
            if (mItemCount == 0) {
                resetList();
                notifyScrollChanged();
                return;
            }

            setSelectedPositionInt(mNextSelectedPosition);

            int firstPosition = mFirstPosition;
            AbsListView.RecycleBin recycleBin = mRecycler;
            int viewType = 0;

            // After a data change every child goes to scrap since positions may no longer match;
            // otherwise children stay active by position for makeAndSetupView to reuse.
            if (dataChanged) {
                for (int i = 0; i < childCount; i++) {
                    View child = getChildAt(i);
                    recycleBin.addScrapView(child, firstPosition + i);

                    AbsListView.LayoutParams lp = (AbsListView.LayoutParams) child.getLayoutParams();
                    viewType = lp == null ? viewType : lp.viewType;
                }
            } else {
                recycleBin.fillActiveViews(childCount, firstPosition);
            }

            // viewType is the type of the last scrapped child that had layout params, or 0.
            if (syncPending) {
                mRecycler.syncActiveViews(syncPosition, syncRowPosition, viewType);
                syncPending = false;
            }

            // Clear out old views
            detachAllViewsFromParent();

            View orig;

            switch (mLayoutMode) {
                // FORCE_TOP restarts from position 0 at the top padding.
                case LAYOUT_FORCE_TOP:
                    mFirstPosition = 0;
                    orig = fillFromTop(childrenTop);
                    correctGap();
                    break;
                case LAYOUT_SET_SELECTION:
                    // SET_SELECTION keeps the target child's old top when it was attached,
                    // otherwise fills around the selection with fillFromMiddle.
                    if (newSel != null) {
                        orig = fillSelected(newSel.getTop(), childrenTop, childrenBottom);
                        break;
                    }
                    orig = fillFromMiddle(childrenTop, childrenBottom);
                    break;
                case LAYOUT_FORCE_BOTTOM:
                    // FORCE_BOTTOM fills upward from the last item at the bottom edge.
                    orig = fillUp(mItemCount - 1, childrenBottom);
                    correctGap();
                    break;
                case LAYOUT_SPECIFIC:
                    // SPECIFIC puts the selection's row at mSpecificTop; SYNC does the same for
                    // mSyncPosition.
                    orig = fillSpecific(mSelectedPosition, mSpecificTop);
                    break;
                case LAYOUT_SYNC:
                    orig = fillSpecific(mSyncPosition, mSpecificTop);
                    break;
                case LAYOUT_MOVE_SELECTION:
                    orig = fillMoved(delta, childrenTop, childrenBottom);
                    break;
                default:
                    // First layout: select the first or last item by stacking side and fill from
                    // that edge.
                    if (childCount == 0) {
                        if (!mStackFromBottom) {
                            setSelectedPositionInt(mAdapter == null ? -1 : 0);
                            orig = fillFromTop(childrenTop);
                        } else {
                            final int last = mItemCount - 1;
                            setSelectedPositionInt(mAdapter == null ? -1 : last);
                            orig = fillFromBottom(last, childrenBottom);
                        }
                    } else if (mSelectedPosition >= 0 && mSelectedPosition < mItemCount) {
                        int top = oldSel != null ? oldSel.getTop() : childrenTop;
                        orig = fillSpecific(mSelectedPosition, top);
                    } else if (mFirstPosition < mItemCount) {
                        int top = oldFirst == null ? childrenTop : oldFirst.getTop();
                        orig = fillSpecific(mFirstPosition, top);
                    } else {
                        orig = fillSpecific(0, childrenTop);
                    }
                    break;
            }

            // Flush any cached views that did not get reused above
            recycleBin.scrapActiveViews();

            // The selector follows the returned selected view; in touch modes 1 and 2 it follows
            // the child under mMotionPosition; otherwise it is cleared.
            if (orig != null) {
                positionSelector(-1, orig);
                mSelectedTop = orig.getTop();
            } else if (mTouchMode > 0 && mTouchMode < 3) {
                final View child = getChildAt(mMotionPosition - mFirstPosition);
                if (child != null) {
                    positionSelector(mMotionPosition, child);
                }
            } else {
                mSelectedTop = 0;
                mSelectorRect.setEmpty();
            }

            mLayoutMode = LAYOUT_NORMAL;

            mDataChanged = false;
            mNeedSync = false;

            // The next position is realigned with the selection as laid out.
            setNextSelectedPositionInt(mSelectedPosition);

            updateScrollIndicators();

            if (mItemCount > 0) {
                checkSelectionChanged();
            }

            // mSkipPreviewCorrection suppresses one pass, but never while headers exist; the flag
            // is cleared whenever the correction runs.
            if (mPreviewCorrectionEnabled && (!mSkipPreviewCorrection || getHeaderViewsCount() > 0)) {
                correctPreviewHeight();
                mSkipPreviewCorrection = false;
            }

            notifyScrollChanged();

            // A pending first-focus request is handed to the FocusManagerLayout once, after
            // children exist.
            if (mRequestFirstFocus) {
                FocusManagerLayout fml = getFocusManagerLayout();
                if (null != fml) {
                    fml.requestFirstFocusInAdapter();
                }
                mRequestFirstFocus = false;
            }
        } finally {
            if (!blockLayoutRequests) {
                mBlockLayoutRequests = false;
            }
        }
    }

    /**
     * Shifts a visible header down to the preview top length, or mPreviewTopOffset when non-zero;
     * with no headers shifts all children by that length outright; and lifts a visible footer
     * sitting within the preview bottom length of the bottom edge.
     */
    protected void correctPreviewHeight() {
        int firstPosition = mFirstPosition;
        int lastPosition = mFirstPosition + getChildCount();
        if (getHeaderViewsCount() > 0 && firstPosition < getHeaderViewsCount()) {
            int headerTop = getChildAt(0).getTop();
            int topSelectionPixel = mPreviewTopOffset != 0 ? mPreviewTopOffset : getPreviewTopLength();
            // Only a header whose top lies between 0 and the target moves; a header cut at the top
            // stays. Example: target 60, header top 20: down 40.
            if (headerTop < topSelectionPixel && headerTop >= 0) {
                int offset = topSelectionPixel - headerTop;
                offsetChildrenTopAndBottom(offset);
            }
        } else if (getHeaderViewsCount() == 0) {
            int offset = mPreviewTopOffset != 0 ? mPreviewTopOffset : getPreviewTopLength();
            offsetChildrenTopAndBottom(offset);
        }

        // A footer is attached when fewer positions than the footer count lie after the last
        // child.
        if (mItemCount - lastPosition < getFooterViewsCount()) {
            int footerBottom = getChildAt(getChildCount() - 1).getBottom();
            int bottomSelectionPixel = getPreviewBottomLength();
            // The shift is the whole preview bottom length, not just the shortfall.
            if (getHeight() - footerBottom < bottomSelectionPixel && getHeight() >= footerBottom) {
                offsetChildrenTopAndBottom(-bottomSelectionPixel);
            }
        }
    }

    /**
     * Places the view for pos at x given as child and y given as childTop, reusing the active view
     * kept for pos when data has not changed, otherwise one from obtainView, whose recycled flag
     * arrives in mIsScrap[0].
     */
    private View makeAndSetupView(int pos, int childTop, boolean flow, int child, boolean selected, int where) {
        View child2;
        if (!mDataChanged) {
            child2 = mRecycler.getActiveView(pos);
            if (child2 != null) {
                setupChildView(child2, pos, childTop, flow, child, selected, true, where);
                return child2;
            }
        }

        child2 = obtainView(pos, mIsScrap);

        setupChildView(child2, pos, childTop, flow, child, selected, mIsScrap[0], where);

        return child2;
    }

    /**
     * Stores the positions used to sync the recycled views on the next data
     * change layout.
     * 
     * @param syncPosition the position
     * @param syncRowPosition the row position
     * @param isInDetapersistent whether the positions are child indexes
     *            relative to the first visible position
     */
    public void setSyncPosition(int syncPosition, int syncRowPosition, boolean isInDetapersistent) {
        // The flag makes the next layoutChildren hand both positions to the recycler once.
        syncPending = true;
        // Child indexes are made absolute with the current mFirstPosition, so a later scroll does
        // not move them.
        if (isInDetapersistent) {
            this.syncPosition = toAbsolutePosition(syncPosition);
            this.syncRowPosition = toAbsolutePosition(syncRowPosition);
        } else {
            this.syncPosition = syncPosition;
            this.syncRowPosition = syncRowPosition;
        }
    }

    /**
     * Returns the adapter position of a given child index.
     * 
     * @param index the child index
     * @return the position
     */
    public int toAbsolutePosition(int index) {
        return mFirstPosition + index;
    }

    /**
     * Attaches, measures and positions one child. It is measured only when new, when its selection
     * changes, or when it asked for layout, otherwise just moved; x, passed as child2, is adjusted
     * by horizontal gravity within the column, and y is the bottom edge when flow is false.
     */
    private void setupChildView(View child, int pos, int y, boolean flow, int child2, boolean selected,
            boolean recycled, int where) {
        // isSelected is true when the view's selection state must change, not when it is selected.
        final boolean isSelected = selected != child.isSelected();

        final int touchMode = mTouchMode;
        // Pressed state shows only in touch modes 1 and 2 on the motion position.
        final boolean isPressed = touchMode > 0 && touchMode < 3 && mMotionPosition == pos;
        final boolean isPressedStateDirty = isPressed != child.isPressed();
        // mSkipChildMeasure lets a recycled view's pending layout request be ignored.
        final boolean needToMeasure = !recycled || isSelected || (child.isLayoutRequested() && !mSkipChildMeasure);
        AbsListView.LayoutParams p = (AbsListView.LayoutParams) child.getLayoutParams();
        if (p == null) {
            p = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        }
        p.viewType = mAdapter.getItemViewType(pos);

        // Recycled views without forceAdd, and headers or footers of view type -2 already flagged,
        // are reattached; others are added, and view type -2 gets the flag for later passes.
        if ((recycled && !p.forceAdd) || (p.recycledHeaderFooter && p.viewType == -2)) {
            attachViewToParent(child, where, p);
        } else {
            p.forceAdd = false;

            if (p.viewType == -2) {
                p.recycledHeaderFooter = true;
            }
            addViewInLayout(child, where, p, true);
        }

        if (isSelected) {
            child.setSelected(selected);
            // Focus follows the new selection only while the grid has focus, and never onto a view
            // type -2 item.
            if (selected && hasFocus() && p.viewType != -2) {
                child.requestFocus();
            }
        }

        if (isPressedStateDirty) {
            child.setPressed(isPressed);
        }

        // With a choice mode, the check state shows through Checkable, or through activated state
        // when the app targets Honeycomb or later.
        if (mChoiceMode != 0 && mCheckStates != null) {
            if (child instanceof Checkable) {
                ((Checkable) child).setChecked(mCheckStates.get(pos));
            } else if (getContext().getApplicationInfo().targetSdkVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                child.setActivated(mCheckStates.get(pos));
            }
        }

        if (needToMeasure) {
            int childHeightSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0,
                    p.height);
            int childWidthSpec;

            if (p.viewType == -2) {
                // Headers and footers span the full list width.
                childWidthSpec = getChildMeasureSpec(mWidthMeasureSpec, mListPadding.left + mListPadding.right,
                        p.width);
            } else {
                // Data items are measured to exactly the column width.
                childWidthSpec = getChildMeasureSpec(
                        MeasureSpec.makeMeasureSpec(computedColumnWidth, MeasureSpec.EXACTLY), 0, p.width);
            }
            child.measure(childWidthSpec, childHeightSpec);
        } else {
            // A view that is only moved keeps its layout and is kept from being laid out on the
            // next pass.
            cleanupLayoutState(child);
        }

        int w = child.getMeasuredWidth();
        int h = child.getMeasuredHeight();
        // Upward fills pass the row bottom, so the top is h above it.
        if (!flow) {
            y = y - h;
        }

        // Example for centered gravity: column 200, view 160 moves 20 right; right gravity moves
        // it 40.
        switch (Gravity.getAbsoluteGravity(gravity, 0) & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.CENTER_HORIZONTAL:
                child2 = child2 + (computedColumnWidth - w) / 2;
                break;
            case Gravity.RIGHT:
                child2 = computedColumnWidth + child2 - w;
                break;
            default:
                break;
        }

        // Measured views are laid out; others are offset into place so their layout stays as it
        // was.
        if (needToMeasure) {
            child.layout(child2, y, child2 + w, y + h);
        } else {
            child.offsetLeftAndRight(child2 - child.getLeft());
            child.offsetTopAndBottom(y - child.getTop());
        }

        if (mCachingStarted) {
            child.setDrawingCacheEnabled(true);
        }

        // A recycled view shown at a different position jumps its drawables to the current state
        // instead of animating.
        if (recycled && ((AbsListView.LayoutParams) child.getLayoutParams()).scrappedFromPosition != pos) {
            child.jumpDrawablesToCurrentState();
        }
    }

    /**
     * Moves the selection to the specified position
     * 
     * @param position The position to select
     */
    @Override
    public void setSelection(int position) {
        // A top offset of 0 puts the selected row at the top padding.
        setSelectionFromTop(position, 0);
    }

    /**
     * Sets the selected item and positions the selection y pixels from the top
     * edge of the GridView.
     * 
     * @param position Index (starting at 0) of the data item to be selected.
     * @param y The distance from the top edge of the GridView to render the
     *            selected item
     */
    public void setSelectionFromTop(int position, int y) {
        if (mAdapter == null) {
            return;
        }

        // The position moves to the first enabled item at or after it; when none is found nothing
        // changes.
        position = findSelectablePosition(position, true);
        if (position >= 0) {
            setNextSelectedPositionInt(position);
        }

        if (position >= 0) {
            mLayoutMode = LAYOUT_SPECIFIC;

            final int top = mListPadding.top;
            // mSpecificTop is read by the SPECIFIC layout mode and by fillRow's header spacing
            // check.
            mSpecificTop = top + y;

            // During a pending sync the sync target follows the new selection.
            if (mNeedSync) {
                mSyncPosition = position;
                mSyncRowId = mAdapter.getItemId(position);
            }

            requestLayout();
            onSelectionRequested();
        }
    }

    @Override
    public void setSelectionInt(int position) {
        // Lays out at once, then compares rows before and after, counted from the last item when
        // stacking from the bottom, to wake the scrollbars on a row change. Example: 4 columns, 3
        // to 4 changes row.
        final int previousSelectedPosition = mNextSelectedPosition;

        setNextSelectedPositionInt(position);
        layoutChildren();

        int next = mNextSelectedPosition;
        int previous = previousSelectedPosition;
        if (mStackFromBottom) {
            next = mItemCount - 1 - mNextSelectedPosition;
            previous = mItemCount - 1 - previousSelectedPosition;
        }

        final int nextRow = next / numColumns;
        final int previousRow = previous / numColumns;

        if (nextRow != previousRow) {
            awakenScrollBars();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        boolean handled = false;

        // Without a focused child the key takes the normal dispatch and no fallback runs.
        View focused = getFocusedChild();

        if (focused != null) {
            handled = focused.dispatchKeyEvent(event);
        } else {
            handled = super.dispatchKeyEvent(event);
        }

        // Fall back to the grid's own key handling when the focused child
        // ignores the key.
        if (!handled) {
            if (focused != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                handled = onKeyDown(event.getKeyCode(), event);
            }
            if (focused != null && event.getAction() == KeyEvent.ACTION_UP) {
                handled = onKeyUp(event.getKeyCode(), event);
            }
        }

        return handled;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // For focus keys beforeKeyDown decides whether the grid handles the move; a false result
        // is returned at once, skipping the grid's handling.
        if (KeyUtils.isFocusKey(event)) {
            // stop here when the focus cannot move inside the grid
            if ((handled = beforeKeyDown(keyCode, event)) == false) {
                return handled;
            }
        }

        // A key held for more repeats than there are visible rows turns on long-press scrolling
        // unless disabled; any shorter press turns it off.
        if (event.getRepeatCount() > visibleRowCount && !mLongPressScrollDisabled) {
            mLongPressScrolling = true;
        } else {
            mLongPressScrolling = false;
        }

        // Keys handled by a focused header or footer skip handleGridKey, but focus is still
        // updated.
        if (handleFocusedInHeaderOrFooter(keyCode)) {
            updateFocus(keyCode);
            handled = true;
        } else {
            handled = handleGridKey(keyCode, 1, event);
            updateFocus(keyCode);
        }

        return handled;
    }

    @Override
    public boolean beforeKeyDown(int keyCode, KeyEvent event) {
        // When the move would leave the grid, the navigator settings saved on focus gain are
        // restored first; when it stays, rows in the key direction are laid out to the edge before
        // the move.
        boolean handled = false;
        handled = canMoveFocusInGrid(event, true);
        if (handled == false && focusListener != null) {
            FocusNavigator.getInstance().setEnabled(focusListenerKey);
            FocusNavigator.getInstance().setSearchType(focusListener);
        }
        if (handled) {
            fillUntilEdge(keyCodeToDirection(keyCode));
        }

        return handled;
    }

    @Override
    public boolean beforeKeyUp(int keyCode, KeyEvent event) {
        // During long-press scrolling key-up is checked with the same rule as key-down.
        if (mLongPressScrolling) {
            return canMoveFocusInGrid(event, true);
        } else {
            return super.beforeKeyUp(keyCode, event);
        }
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        // Repeated keys use the same handling with the event's repeat count.
        return handleGridKey(keyCode, repeatCount, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;

        if (KeyUtils.isFocusKey(event) && (handled = beforeKeyUp(keyCode, event)) == false) {
            return handled;
        }

        // Ending a long press stops the scroll, snaps the selection into the visible rows for the
        // key direction, and moves one row with scrolling allowed; the flag is cleared first so
        // arrowScroll takes its normal path.
        if (mLongPressScrolling) {
            stopScrolling();
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    syncSelectionToVisibleRange(true);
                    mLongPressScrolling = false;
                    arrowScroll(FOCUS_DOWN, true);
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    syncSelectionToVisibleRange(false);
                    mLongPressScrolling = false;
                    arrowScroll(FOCUS_UP, true);
                    break;
                default:
                break;
            }
            if (KeyUtils.isFocusKey(event)) {
                updateFocus(keyCode);
            }
        } else if (isScrolling()) {
            stopScrolling();
        }

        // handleGridKey runs for every key-up that got this far, after the long-press handling.
        handled = handleGridKey(keyCode, 1, event);
        return handled;
    }

    private boolean handleGridKey(int keyCode, int repeatCount, KeyEvent event) {
        boolean handled = false;
        ListAdapter adapter = mAdapter;
        if (adapter == null) {
            return handled;
        }

        // Pending data changes are laid out first so the key acts on current positions.
        if (mDataChanged) {
            layoutChildren();
        }

        int action = event.getAction();
        boolean dispatched = false;

        // Navigation keys act on key-down and repeats; key-up goes straight to the filter or the
        // base handler.
        if (action != KeyEvent.ACTION_UP) {

            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (event.hasNoModifiers()) {
                        // resurrectSelectionIfNeeded comes first; the arrow move runs only if it
                        // returned false.
                        dispatched = resurrectSelectionIfNeeded()
                                || arrowScroll(FOCUS_LEFT, false);
                    }
                    break;

                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (event.hasNoModifiers()) {
                        dispatched = resurrectSelectionIfNeeded()
                                || arrowScroll(FOCUS_RIGHT, false);
                    }
                    break;

                case KeyEvent.KEYCODE_DPAD_UP:
                    if (event.hasNoModifiers()) {
                        dispatched = resurrectSelectionIfNeeded()
                                || arrowScroll(FOCUS_UP, false);
                    } else if (event.hasModifiers(KeyEvent.META_ALT_ON)) {
                        dispatched = resurrectSelectionIfNeeded()
                                || jumpToEdge(FOCUS_UP);
                    }
                    break;

                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (event.hasNoModifiers()) {
                        dispatched = resurrectSelectionIfNeeded()
                                || arrowScroll(FOCUS_DOWN, false);
                    } else if (event.hasModifiers(KeyEvent.META_ALT_ON)) {
                        dispatched = resurrectSelectionIfNeeded()
                                || jumpToEdge(FOCUS_DOWN);
                    }
                    break;

                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    if (event.hasNoModifiers()) {
                        dispatched = resurrectSelectionIfNeeded();
                        // The click fires on the first press only, not on repeats, and needs at
                        // least one child.
                        if (!dispatched && event.getRepeatCount() == 0 && getChildCount() > 0) {
                            keyPressed();
                            dispatched = true;
                        }
                    }
                    break;

                case KeyEvent.KEYCODE_SPACE:
                    // Space pages only while no popup is showing, with Shift paging up.
                    if (mPopup == null || !mPopup.isShowing()) {
                        if (event.hasNoModifiers()) {
                            dispatched = resurrectSelectionIfNeeded()
                                    || pageScroll(FOCUS_DOWN);
                        } else if (event.hasModifiers(KeyEvent.META_SHIFT_ON)) {
                            dispatched = resurrectSelectionIfNeeded()
                                    || pageScroll(FOCUS_UP);
                        }
                    }
                    break;

                case KeyEvent.KEYCODE_PAGE_UP:
                    if (event.hasNoModifiers()) {
                        dispatched = resurrectSelectionIfNeeded()
                                || pageScroll(FOCUS_UP);
                    } else if (event.hasModifiers(KeyEvent.META_ALT_ON)) {
                        dispatched = resurrectSelectionIfNeeded()
                                || jumpToEdge(FOCUS_UP);
                    }
                    break;

                case KeyEvent.KEYCODE_PAGE_DOWN:
                    if (event.hasNoModifiers()) {
                        dispatched = resurrectSelectionIfNeeded()
                                || pageScroll(FOCUS_DOWN);
                    } else if (event.hasModifiers(KeyEvent.META_ALT_ON)) {
                        dispatched = resurrectSelectionIfNeeded()
                                || jumpToEdge(FOCUS_DOWN);
                    }
                    break;

                case KeyEvent.KEYCODE_MOVE_HOME:
                    if (event.hasNoModifiers()) {
                        dispatched = resurrectSelectionIfNeeded()
                                || jumpToEdge(FOCUS_UP);
                    }
                    break;

                case KeyEvent.KEYCODE_MOVE_END:
                    if (event.hasNoModifiers()) {
                        dispatched = resurrectSelectionIfNeeded()
                                || jumpToEdge(FOCUS_DOWN);
                    }
                    break;

                default:
                    break;
            }
        }

        // Keys not handled above go to the filter, then to the base class by action.
        if (dispatched) {
            handled = true;
        } else if (dispatchKeyToFilter(keyCode, repeatCount, event)) {
            handled = true;
        } else {
            switch (action) {
                case KeyEvent.ACTION_DOWN:
                    handled = super.onKeyDown(keyCode, event);
                    break;

                case KeyEvent.ACTION_UP:
                    handled = super.onKeyUp(keyCode, event);
                    break;

                case KeyEvent.ACTION_MULTIPLE:
                    handled = super.onKeyMultiple(keyCode, repeatCount, event);
                    break;
                default:
                break;
            }
        }

        return handled;
    }

    /**
     * Moves the selection by the number of attached children, clamped to the item range, and lays
     * out at once; other directions return false. Example: 12 children, selection 5, 40 items,
     * down: 17.
     */
    boolean pageScroll(int direction) {
        int nextPage = -1;

        if (direction == FOCUS_UP) {
            nextPage = Math.max(0, mSelectedPosition - getChildCount());
        } else if (direction == FOCUS_DOWN) {
            nextPage = Math.min(mItemCount - 1, mSelectedPosition + getChildCount());
        }

        if (nextPage >= 0) {
            setSelectionInt(nextPage);
            notifyScrollChanged();

            awakenScrollBars();
            return true;
        }

        return false;
    }

    /**
     * Selects the first or last item in SET_SELECTION mode, so an attached target keeps its place;
     * directions other than up and down return false.
     */
    boolean jumpToEdge(int direction) {
        boolean jump = true;
        if (direction == FOCUS_UP) {
            mLayoutMode = LAYOUT_SET_SELECTION;

            setSelectionInt(0);
            notifyScrollChanged();
        } else if (direction == FOCUS_DOWN) {
            mLayoutMode = LAYOUT_SET_SELECTION;

            setSelectionInt(mItemCount - 1);
            notifyScrollChanged();
        } else {
            jump = false;
        }

        if (jump) {
            awakenScrollBars();
        }

        return jump;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Whole rows among the children, used as onKeyDown's long-press threshold.
        visibleRowCount = getChildCount() / numColumns;
    }

    /**
     * Returns true when a D-pad key should be handled inside the grid: a child can move focus
     * itself, vertical moves are locked at the edge, or the selection has a neighbor that way;
     * keys other than the four arrows always return true.
     */
    private boolean canMoveFocusInGrid(KeyEvent event, boolean checkDataSet) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (canChildMoveFocus(event.getKeyCode(), checkDataSet)) {
                    return true;
                }
                break;

            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (canChildMoveFocus(event.getKeyCode(), checkDataSet)) {
                    return true;
                }
                if (mFocusLockedAtEdge) {
                    return true;
                }
                break;

            default:
                return true;
        }

        int position = mSelectedPosition;
        int startPos, endPos;
        final int headerViewsCount = getHeaderViewsCount();
        if (!mStackFromBottom) {
            if (position < headerViewsCount) {
                startPos = position;
                endPos = position;
            } else {
                // Top-stacked row bounds treat headers as rows of one. Example: 1 header, 3
                // columns, 10 items, selection 5: row 4..6.
                startPos = headerViewsCount + (position - headerViewsCount) / numColumns * numColumns;
                endPos = Math.min(startPos + numColumns - 1, mItemCount - 1);
            }
        } else {
            final int invertedSelection = mItemCount - 1 - position;
            // Bottom-stacked row bounds count rows from the last item and do not treat headers
            // specially.
            endPos = mItemCount - 1 - invertedSelection / numColumns * numColumns;
            startPos = Math.max(0, endPos - numColumns + 1);
        }

        boolean dispatched = false;

        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (position > startPos) {
                    dispatched = true;
                }
                break;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (position < endPos) {
                    dispatched = true;
                }
                break;

            case KeyEvent.KEYCODE_DPAD_UP:
                // From the first data row, moving up stays in the grid only if the last header
                // holds something focusable.
                if (headerViewsCount > 0 && startPos == headerViewsCount) {
                    AbsListView.FixedViewInfo info = mHeaderViewInfos.get(headerViewsCount - 1);
                    View headerView = info.view;
                    ArrayList<View> headerFocusables = new ArrayList<View>();
                    // the last header view must hold a focusable view
                    if (headerView != null) {
                        headerView.addFocusables(headerFocusables, FOCUS_UP);
                        return headerFocusables.size() > 0;
                    } else {
                        return false;
                    }
                } else if (startPos <= 0) {
                    if (!mFocusLockedAtEdge)
                        dispatched = false;
                    else
                        dispatched = true;
                    break;
                }
                dispatched = true;
                break;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (endPos >= mItemCount - 1) {
                    if (!mFocusLockedAtEdge)
                        dispatched = false;
                    else
                        dispatched = true;
                    break;
                }
                dispatched = true;
                break;

            default:
                break;
        }

        return dispatched;
    }

    /**
     * Lays out rows that are not yet attached until the given position is
     * present.
     * 
     * @param direction either {@link View#FOCUS_UP} or {@link View#FOCUS_DOWN}
     * @param position the adapter position to reach
     */
    private void fillToPosition(int direction, int position) {
        // Positions outside the items are ignored.
        if (position < 0 || position > mItemCount - 1) {
            return;
        }

        View prevView;
        int currentPosition;
        int edge;

        // Nothing is done when the position already has an attached child.
        if (null == getChildAt(position - mFirstPosition)) {
            currentPosition = getChildCount();
            prevView = getChildAt(currentPosition - 1);
            // Downward, each step lays a row starting just after the last child, below it, until
            // the last child reaches position. Example: children 0..7 with 4 columns, target 10:
            // one row 8..11.
            if (direction == FOCUS_DOWN) {
                edge = currentPosition + mFirstPosition - 1;
                while (position > edge) {
                    edge = edge + 1;
                    if (edge > mItemCount - 1) {
                        break;
                    }
                    fillRow(edge, prevView.getBottom() + verticalSpacing, true);
                    currentPosition = getChildCount();
                    if (currentPosition == 0) {
                        break;
                    }
                    prevView = getChildAt(currentPosition - 1);
                    edge = currentPosition + mFirstPosition - 1;
                }
            } else if (direction == FOCUS_UP) {
                // Upward, each step adds the row above the first child and moves mFirstPosition
                // back by a row, or by one for headers and for the row just above the first data
                // row.
                while (position < mFirstPosition) {
                    prevView = getChildAt(0);
                    edge = mFirstPosition - getNumColumns();
                    if (mFirstPosition == getHeaderViewsCount()) {
                        edge = mFirstPosition - 1;
                    }
                    // Nothing lies above position 0.
                    if (edge < 0) {
                        break;
                    }
                    if (edge < getHeaderViewsCount()) {
                        int rowHeight = verticalSpacing;
                        makeSingleView(edge, prevView.getTop() - rowHeight, false);
                        mFirstPosition = mFirstPosition - 1;
                    } else {
                        fillRow(edge, prevView.getTop() - verticalSpacing, false);
                        mFirstPosition = mFirstPosition - getNumColumns();
                    }
                }
            }
        }
    }

    /**
     * Lays out further rows in the given direction until the visible area is
     * filled.
     * 
     * @param direction either {@link View#FOCUS_UP} or {@link View#FOCUS_DOWN}
     */
    private void fillUntilEdge(int direction) {

        // top and bottom are the inner padding edges.
        int top = mListPadding.top;
        int bottom = getHeight() - mListPadding.bottom;

        final int childCount = getChildCount();
        View view = getChildAt(childCount - 1);

        if (direction == FOCUS_DOWN) {
            // Downward: rows are added below the last child while it ends above the bottom edge or
            // is itself selected, until the last item is attached.
            int pos = childCount + mFirstPosition - 1;
            while ((view != null) && ((view.getBottom() < bottom) || mSelectedPosition == pos)
                    && (pos < mItemCount - 1)) {
                pos += 1;
                fillRow(pos, view.getBottom() + verticalSpacing, true);
                final int childCount2 = getChildCount();
                // The loop stops if the grid has no children after the fill.
                if (childCount2 == 0) {
                    return;
                }
                view = getChildAt(childCount2 - 1);
                pos = childCount2 + mFirstPosition - 1;
            }
            return;
        }
        // Upward: rows are added above the first child while it starts below the top edge or is
        // the last item, stepping by one for headers as fillToPosition does.
        if (direction == FOCUS_UP && mFirstPosition != 0) {
            view = getChildAt(0);
            while ((view != null) && ((view.getTop() > top) || (mFirstPosition == mItemCount - 1))) {
                int startPos = mFirstPosition - getNumColumns();
                if (mFirstPosition == getHeaderViewsCount()) {
                    startPos = mFirstPosition - 1;
                }
                if (startPos < 0) {
                    return;
                }
                if (startPos < getHeaderViewsCount()) {
                    int rowHeight = verticalSpacing;
                    makeSingleView(startPos, view.getTop() - rowHeight, false);
                    mFirstPosition = mFirstPosition - 1;
                } else {
                    fillRow(startPos, view.getTop() - verticalSpacing, false);
                    mFirstPosition = mFirstPosition - getNumColumns();
                }
                view = getChildAt(0);
            }
        }
    }

    /**
     * Scrolls to the next or previous item if possible.
     */
    protected boolean arrowScroll(int direction, boolean allowScrolls) {
        // false when a vertical move did not scroll
        boolean scrolled = true;
        // Vertical moves report handled even when the scroll amount is 0; scrolled records whether
        // they moved, and only then is a scroll change reported.
        boolean handled = false;

        int selectedPosition = mSelectedPosition;
        int numColumns = this.numColumns;

        int startOfRowPos;
        int endOfRowPos;
        final int headerViewsCount = getHeaderViewsCount();

        // Row bounds of the selection, with headers as rows of one when top-stacked.
        if (!mStackFromBottom) {
            if (selectedPosition < headerViewsCount) {
                startOfRowPos = endOfRowPos = selectedPosition;
            } else {
                startOfRowPos = ((selectedPosition - headerViewsCount) / numColumns) * numColumns + headerViewsCount;
                endOfRowPos = Math.min(startOfRowPos + numColumns - 1, mItemCount - 1);
            }
        } else {
            final int invertedSelection = mItemCount - 1 - selectedPosition;
            endOfRowPos = mItemCount - 1 - invertedSelection / numColumns * numColumns;
            startOfRowPos = Math.max(0, endOfRowPos - numColumns + 1);
        }

        switch (direction) {
            case FOCUS_UP:
                if (startOfRowPos >= 0) {
                    // Long-press scrolling pages instead of stepping, after the selection is
                    // snapped into the visible rows.
                    if (mLongPressScrolling) {
                        syncSelectionToVisibleRange(false);
                        scrollPage(true);
                        handled = true;

                    } else {
                        // getScrollAmountForFocus has already moved the selection one row; its
                        // result is the distance, negative upward, to smooth-scroll.
                        int amountToScroll = getScrollAmountForFocus(direction);
                        // A zero amount with allowScrolls set runs the move once more with
                        // allowScrolls cleared, and this call then returns false.
                        if (amountToScroll == 0 && allowScrolls && !mLongPressScrolling) {
                            arrowScroll(FOCUS_UP, false);
                            return handled;
                        }
                        if (amountToScroll != 0) {
                            handled = true;
                        }
                        if (Math.abs(amountToScroll) > 0) {
                            smoothScrollBy(amountToScroll, mSmoothScrollEnabled);
                        }
                    }
                    scrolled = handled;
                    handled = true;
                }
                break;

            case FOCUS_DOWN:
                if (endOfRowPos <= mItemCount - 1) {
                    if (mLongPressScrolling) {
                        syncSelectionToVisibleRange(true);
                        scrollPage(false);
                        handled = true;

                    } else {
                        int amountToScroll = getScrollAmountForFocus(direction);
                        if (amountToScroll == 0 && allowScrolls && !mLongPressScrolling) {
                            arrowScroll(FOCUS_DOWN, false);
                            return handled;
                        }
                        if (amountToScroll != 0) {
                            handled = true;
                        }
                        if (Math.abs(amountToScroll) > 0) {
                            smoothScrollBy(amountToScroll, mSmoothScrollEnabled);
                        }
                    }
                    scrolled = handled;
                    handled = true;
                }
                break;

            case FOCUS_LEFT:
                // Left and right stay within the row and only move the selection; no scroll amount
                // is computed.
                if (selectedPosition > startOfRowPos) {
                    int newSelectedPosition = Math.max(0, selectedPosition - 1);
                    setSelectedPositionInt(newSelectedPosition);
                    setNextSelectedPositionInt(newSelectedPosition);
                    handled = true;
                }
                // findEdgeFocusView runs for horizontal keys whether or not the selection moved.
                findEdgeFocusView(direction);
                break;

            case FOCUS_RIGHT:
                if (selectedPosition < endOfRowPos) {
                    int newSelectedPosition = Math.min(selectedPosition + 1, mItemCount - 1);
                    setSelectedPositionInt(newSelectedPosition);
                    setNextSelectedPositionInt(newSelectedPosition);
                    handled = true;
                }
                findEdgeFocusView(direction);
                break;

            default:
                break;
        }

        // After a move: notify selection listeners, play the direction's sound, report scrolling
        // only if the vertical move scrolled, and hand the focus manager's view to the navigator.
        if (handled) {
            checkSelectionChanged();
            playSoundEffect(SoundEffectConstants.getContantForFocusDirection(direction));
            if (scrolled) {
                notifyScrollChanged();
            }
            FocusNavigator.getInstance().setFocusedView(peekFocusedViewFromFocusManagerLayout());
        }

        if (handled) {
            invalidate();
        }
        return handled;
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // The previous and current selected children are drawn after all others, the current one
        // last, so both draw over their neighbors. Example: 6 children, previous 1, current 3
        // gives the order 0, 2, 4, 5, 1, 3.
        if (previousSelectedPosition != -1 && previousSelectedPosition != mSelectedPosition) {
            // draw the previous and the current selection last
            int previous = previousSelectedPosition - mFirstPosition;
            int current = mSelectedPosition - mFirstPosition;
            // If either one is not attached the default order is used.
            if (previous >= childCount || previous < 0 || current >= childCount || current < 0) {
                return super.getChildDrawingOrder(childCount, i);
            }

            int prioLow;
            int prioHigh;
            prioLow = Math.min(previous, current);
            prioHigh = Math.max(previous, current);
            if (i >= prioLow) {
                if (i < prioHigh - 1) {
                    return i + 1;
                } else if (i < childCount - 2) {
                    return i + 2;
                } else if (i == childCount - 2) {
                    // draw previous as next before last
                    return previous;
                } else {
                    // draw new last
                    return current;
                }
            } else {
                return i;
            }
        } else {
            return super.getChildDrawingOrder(childCount, i);
        }
    }

    @Override
    void checkSelectionChanged() {
        // The old selection is recorded on any position or row id change, for
        // getChildDrawingOrder.
        if (mSelectedPosition != mOldSelectedPosition || mSelectedRowId != mOldSelectedRowId) {
            previousSelectedPosition = mOldSelectedPosition;
        }
        super.checkSelectionChanged();
    }

    @Override
    protected void setSelectedPositionInt(int position) {
        super.setSelectedPositionInt(position);
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public void setScrollY(int y) {
        super.setScrollY(y);
    }

    /**
     * Distance the selected row keeps from the top padding when moving up; negative values read as
     * 0.
     */
    private int previewTopLength = 0;

    /**
     * Distance the selected row keeps from the bottom padding when moving down; negative values
     * read as 0.
     */
    private int previewBottomLength = 0;

    /**
     * Top distance used instead of the preview length for the first row when set; -10000 reads as
     * not set.
     */
    private int ignoreEdgeTopLength = -10000;

    /**
     * Bottom distance used instead of the preview length for the last row when set; -10000 reads
     * as not set.
     */
    private int ignoreEdgeBottomLength = -10000;

    /**
     * Replaces the preview top length when scrolling toward a header or footer, if above 0.
     */
    private int headerOrFooterPreviewTopLength = 0;

    private int headerOrFooterPreviewBottomLength = 0;

    /**
     * Turns fillRow's header spacing adjustment on or off.
     */
    private boolean needCorrectHeadSpacing = true;

    public void setPreviewTopLength(int previewLength) {
        previewTopLength = previewLength;
    }

    public void setPreviewBottomLength(int previewLength) {
        previewBottomLength = previewLength;
    }

    public void setIgnoreEdgeTopLength(int edgeLength) {
        ignoreEdgeTopLength = edgeLength;
    }

    public void setIgnoreEdgeBottomLength(int edgeLength) {
        ignoreEdgeBottomLength = edgeLength;
    }

    public void setHeaderOrFooterPreviewTopLength(int previewLength) {
        headerOrFooterPreviewTopLength = previewLength;
    }

    public void setHeaderOrFooterPreviewBottomLength(int previewLength) {
        headerOrFooterPreviewBottomLength = previewLength;
    }

    protected int getHeaderOrFooterPreviewTopLength() {
        return Math.max(0, headerOrFooterPreviewTopLength);
    }

    protected int getHeaderOrFooterPreviewBottomLength() {
        return Math.max(0, headerOrFooterPreviewBottomLength);
    }

    @Override
    protected int getPreviewTopLength() {
        return Math.max(0, previewTopLength);
    }

    @Override
    protected int getPreviewBottomLength() {
        return Math.max(0, previewBottomLength);
    }

    @Override
    protected int getIgnoreEdgeTopLength() {
        // Values below -10000 also read as -10000, the not-set value.
        return Math.max(-10000, ignoreEdgeTopLength);
    }

    @Override
    protected int getIgnoreEdgeBottomLength() {
        return Math.max(-10000, ignoreEdgeBottomLength);
    }

    @Override
    protected int getIgnoreEdgeLeftLength() {
        return 0;
    }

    @Override
    protected int getIgnoreEdgeRightLength() {
        return 0;
    }

    @Override
    protected int getPreviewLeftLength() {
        return 0;
    }

    @Override
    protected int getPreviewRightLength() {
        return 0;
    }

    /**
     * Moves the selection one row up or down and returns the distance to
     * scroll so that it stays inside the preview edges.
     */
    private int getScrollAmountForFocus(int focusDirection) {
        // 0 is also returned when no view is selected; the selection moves as a side effect even
        // when the result is 0.
        int handled = 0;

        int selectedPosition = mSelectedPosition;
        int numColumns = this.numColumns;

        View sel = getSelectedView();
        int top = mListPadding.top;
        int bottom = getBottom() - getTop() - mListPadding.bottom;

        if (sel != null) {
            switch (focusDirection) {
                case FOCUS_UP: {
                    // From a focused header, the next focus inside the fixed view is climbed to
                    // its direct child of the grid to get its position.
                    if (isHeaderFocused()) {
                        View temp = findNextFocusInFixedView(focusDirection);
                        if (null != temp) {
                            while (temp.getParent() != this) {
                                temp = (View) temp.getParent();
                            }
                            selectedPosition = Math.max(0, indexOfChild(temp) + mFirstPosition);
                        }
                    } else if (selectedPosition <= getHeaderViewsCount() && selectedPosition > 0) {
                        // From the first data row, or a header other than the first, the target is
                        // the position just above.
                        selectedPosition = selectedPosition - 1;
                    } else {
                        // Otherwise one row up; a step above 0 with headers lands on the last
                        // header, and without headers the selection stays.
                        int newTop = selectedPosition - numColumns;
                        if (getHeaderViewsCount() > 0 && newTop < 0) {
                            selectedPosition = getHeaderViewsCount() - 1;
                        } else if (newTop >= 0) {
                            selectedPosition = newTop;
                        }
                    }

                    // Disabled targets are skipped as lookForSelectablePosition does; -1 leaves
                    // the selection and the result 0.
                    int goBackTo = lookForSelectablePosition(selectedPosition, focusDirection);
                    if (goBackTo != -1) {
                        View v = getChildAt(goBackTo - mFirstPosition);

                        setSelectedPositionInt(goBackTo);
                        setNextSelectedPositionInt(goBackTo);

                        // A target that is not attached is laid out first so it can be measured.
                        if (v == null) {
                            fillToPosition(focusDirection, goBackTo);
                            v = getChildAt(goBackTo - mFirstPosition);
                        }

                        int targetTop;
                        // The ignore-edge length replaces the preview length for the first row
                        // when there are no headers; goBackTo / numColumns == 0 marks that row.
                        if (mIgnoreEdgeEnabled && getIgnoreEdgeTopLength() != -10000 && getHeaderViewsCount() == 0
                                && goBackTo / numColumns == 0) {
                            targetTop = top + getIgnoreEdgeTopLength();
                        } else {
                            targetTop = top + getPreviewTopLength();
                        }

                        // With a single non-selectable header and the selection in the first data
                        // row, the target also leaves room for that header.
                        if (!mAreAllItemsSelectable && getHeaderViewsCount() == 1
                                && (mSelectedPosition - getHeaderViewsCount()) / numColumns == 0
                                && !mHeaderViewInfos.get(0).isSelectable) {
                            // Top header is non-selectable.
                            targetTop += mHeaderViewInfos.get(0).view.getHeight();
                        }

                        // findEdgeFocusView's result, when present, is measured in grid
                        // coordinates instead of the row child.
                        View up = findEdgeFocusView(focusDirection);

                        if (null != up) {
                            Rect rect = new Rect();
                            up.getDrawingRect(rect);
                            try {
                                offsetDescendantRectToMyCoords(up, rect);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            // A set header/footer preview length replaces the preview part of the
                            // target. Example: padding 20, preview 80, header preview 40: target
                            // 100 becomes 60.
                            if (getHeaderOrFooterPreviewTopLength() > 0) {
                                int adjusetPixel = targetTop - getPreviewTopLength();
                                targetTop = getHeaderOrFooterPreviewTopLength() + adjusetPixel;
                            }
                            // Only a view above the target line scrolls, by a negative amount.
                            if (rect.top < targetTop) {
                                handled = rect.top - targetTop;
                            }
                            break;
                        }

                        if (v != null) {
                            if (v.getTop() < targetTop) {
                                handled = v.getTop() - targetTop;
                            }
                            break;
                        }

                        // The target row is not laid out, scroll by a whole
                        // row.
                        int scrollBy = sel.getTop() < targetTop ? targetTop - sel.getTop() : 0;
                        // The scroll covers the target's height plus the gap and any part of the
                        // current row above the target; the height is the header's for a header
                        // target, else the last child's.
                        int headHeight = goBackTo < getHeaderViewsCount()
                                ? mHeaderViewInfos.get(goBackTo).view.getHeight()
                                : getChildAt(getChildCount() - 1).getHeight();
                        handled = -(headHeight + verticalSpacing + scrollBy);
                    }

                    break;
                }

                case FOCUS_DOWN: {
                    // From a focused footer, the next focus inside the fixed view gives the target
                    // position, capped at the last item.
                    if (isFooterFocused()) {
                        View temp = findNextFocusInFixedView(focusDirection);
                        if (null != temp) {
                            while (temp.getParent() != this) {
                                temp = (View) temp.getParent();
                            }
                            selectedPosition = Math.min(indexOfChild(temp) + mFirstPosition, mItemCount - 1);
                        }
                    } else if (selectedPosition < mItemCount - 1
                            && mItemCount - 1 - selectedPosition <= getFooterViewsCount()) {
                        // Inside the footer zone the step is one position down.
                        selectedPosition = selectedPosition + 1;
                    } else {
                        int newBottom = selectedPosition + numColumns;
                        // A row step past the end with footers lands on the first footer.
                        if (getFooterViewsCount() > 0 && newBottom > mItemCount - 1) {
                            selectedPosition = mItemCount - getFooterViewsCount();
                        } else if (newBottom <= mItemCount - 1) {
                            selectedPosition = newBottom;
                        } else if (newBottom > mItemCount - 1) {
                            // Without footers, a row step past the end lands on the last item when
                            // the selection's row is not the last. Example: 10 items, 4 columns,
                            // selection 7: 11 passes 9, row end 7, so 9.
                            int bottomSelectPos = (selectedPosition - getHeaderViewsCount()) / numColumns * numColumns
                                    + getHeaderViewsCount() + numColumns - 1;
                            bottomSelectPos = Math.min(bottomSelectPos, mItemCount - 1);
                            if (bottomSelectPos != mItemCount - 1 && selectedPosition > mItemCount - 1 - numColumns) {
                                selectedPosition = mItemCount - 1;
                            }
                        }
                    }

                    View v = getChildAt(selectedPosition - mFirstPosition);
                    setSelectedPositionInt(selectedPosition);
                    setNextSelectedPositionInt(selectedPosition);

                    int targetBottom;
                    // Within the last numColumns positions and without footers, the ignore-edge
                    // length replaces the preview length.
                    if (mIgnoreEdgeEnabled && getIgnoreEdgeBottomLength() != -10000 && getFooterViewsCount() == 0
                            && mItemCount - 1 - selectedPosition < numColumns) {
                        targetBottom = bottom - getIgnoreEdgeBottomLength();
                    } else {
                        targetBottom = bottom - getPreviewBottomLength();
                    }

                    if (v == null) {
                        fillToPosition(focusDirection, selectedPosition);
                        v = getChildAt(selectedPosition - mFirstPosition);
                    }

                    View down = findEdgeFocusView(focusDirection);

                    if (null != down) {
                        Rect rect = new Rect();
                        down.getDrawingRect(rect);
                        try {
                            offsetDescendantRectToMyCoords(down, rect);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // A set header/footer preview length replaces the preview part of the
                        // bottom target.
                        if (getHeaderOrFooterPreviewBottomLength() > 0) {
                            targetBottom += getPreviewBottomLength();
                            targetBottom -= getHeaderOrFooterPreviewBottomLength();
                        }

                        // Only a view past the target line scrolls, by a positive amount.
                        if (rect.bottom > targetBottom) {
                            handled = rect.bottom - targetBottom;
                            break;
                        }
                    }

                    if (v != null) {
                        if (v.getBottom() > targetBottom) {
                            handled = v.getBottom() - targetBottom;
                        }
                        break;
                    }

                    // The target row is not laid out, scroll by a whole row.
                    int top1 = sel.getBottom() > targetBottom ? sel.getBottom() - targetBottom : 0;
                    // The fallback uses the first child's height for the row not yet attached.
                    int headHeight = getChildAt(0).getHeight();
                    handled = top1 + headHeight + verticalSpacing;

                    break;
                }

                default:
                    break;
            }
        }

        return handled;
    }

    /**
     * Moves the selection to the previous or next item.
     * 
     * @param direction Either {@link View#FOCUS_BACKWARD} or
     *            {@link View#FOCUS_FORWARD}
     * @return true if the selection moved
     */
    boolean moveSelectionToAdjacent(int direction) {
        // Steps the selection one item with MOVE_SELECTION layout and plays the direction's sound;
        // crossing a row edge wakes the scrollbars. Example: 4 columns, moving backward from 4 to
        // 3 changes row.
        boolean handled = true;
        boolean rowChanged = false;
        int selectedItemIndex = mSelectedPosition;
        int numColumns = this.numColumns;
        int count = mItemCount;

        int startOfRow;
        int endOfRow;

        if (!mStackFromBottom) {
            startOfRow = (selectedItemIndex / numColumns) * numColumns;
            endOfRow = Math.min(startOfRow + numColumns - 1, count - 1);
        } else {
            final int invertedSelection = count - 1 - selectedItemIndex;
            endOfRow = count - 1 - invertedSelection / numColumns * numColumns;
            startOfRow = Math.max(0, endOfRow - numColumns + 1);
        }

        switch (direction) {
            case FOCUS_BACKWARD:
                if (selectedItemIndex > 0) {
                    mLayoutMode = LAYOUT_MOVE_SELECTION;
                    setSelectionInt(selectedItemIndex - 1);
                    if (selectedItemIndex == startOfRow) {
                        rowChanged = true;
                    }
                    break;
                }
                handled = false;
                break;

            case FOCUS_FORWARD:
                if (selectedItemIndex < count - 1) {
                    mLayoutMode = LAYOUT_MOVE_SELECTION;
                    setSelectionInt(selectedItemIndex + 1);
                    if (selectedItemIndex == endOfRow) {
                        rowChanged = true;
                    }
                    break;
                }
                handled = false;
                break;

            default:
                handled = false;
                break;
        }

        if (handled) {
            playSoundEffect(SoundEffectConstants.getContantForFocusDirection(direction));
            notifyScrollChanged();
        }

        if (rowChanged) {
            awakenScrollBars();
        }

        return handled;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

        if (gainFocus && previouslyFocusedRect != null) {
            // The previous focus rect is moved into this view's scrolled coordinates before
            // comparing.
            previouslyFocusedRect.offset(getScrollX(), getScrollY());

            // Measure the distance from the previously focused rect to the
            // children on the entering edge.
            final Rect childRect = this.childRect;
            final int childCount = getChildCount();
            int minDistance = Integer.MAX_VALUE;

            for (int i = 0; i < childCount; ++i) {
                if (!isEdgeOfDirection(i, direction)) {
                    continue;
                }

                View view = getChildAt(i);
                view.getDrawingRect(childRect);
                offsetDescendantRectToMyCoords(view, childRect);

                int distance = getDistance(previouslyFocusedRect, childRect, direction);

                if (distance < minDistance) {
                    minDistance = distance;
                }
            }
        }
    }

    /**
     * detect where position is at edge in direction specified.
     */
    private boolean isEdgeOfDirection(int position, int direction) {
        boolean edgeChild;
        int childCount = getChildCount();
        int invertedPosition = childCount - 1 - position;
        int endOfEdgeOffset;
        int startOfEdgeOffset;
        if (!mStackFromBottom) {
            int startOfEdge = position - (position % numColumns);
            startOfEdgeOffset = startOfEdge;
            endOfEdgeOffset = Math.max(startOfEdge + numColumns - 1, childCount);
        } else {
            endOfEdgeOffset = childCount - 1 - (invertedPosition - invertedPosition % numColumns);
            startOfEdgeOffset = Math.max(0, endOfEdgeOffset - numColumns + 1);
        }
        switch (direction) {
            case View.FOCUS_BACKWARD:
                edgeChild = position == endOfEdgeOffset && endOfEdgeOffset == childCount - 1;
                break;
            case View.FOCUS_FORWARD:
                edgeChild = position == startOfEdgeOffset && startOfEdgeOffset == 0;
                break;
            case View.FOCUS_UP:
                edgeChild = endOfEdgeOffset == childCount - 1;
                break;
            case View.FOCUS_DOWN:
                edgeChild = startOfEdgeOffset == 0;
                break;
            case View.FOCUS_LEFT:
                edgeChild = position == endOfEdgeOffset;
                break;
            case View.FOCUS_RIGHT:
                edgeChild = position == startOfEdgeOffset;
                break;

            default:
                // Any other direction throws IllegalArgumentException.
                throw new IllegalArgumentException(
                        "direction must be one of " + "{FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT, "
                                + "FOCUS_FORWARD, FOCUS_BACKWARD}.");
        }

        return edgeChild;
    }

    /**
     * Set the gravity for the grid view.
     * 
     * @param gravity the gravity
     */
    public void setGravity(int gravity) {
        if (this.gravity != gravity) {
            this.gravity = gravity;
            // A layout is requested only on a real change; the same holds for the setters below.
            requestLayoutIfNecessary();
        }
    }

    /**
     * Set the amount of horizontal (x) spacing to place between each item in
     * the grid.
     * 
     * @param horizontalSpacing The amount of horizontal space between items, in
     *            pixels.
     */
    public void setHorizontalSpacing(int horizontalSpacing) {
        if (horizontalSpacing != this.horizontalSpacing) {
            this.horizontalSpacing = horizontalSpacing;
            requestLayoutIfNecessary();
        }
    }

    /**
     * Set the amount of vertical (y) spacing to place between each item in the
     * grid.
     * 
     * @param verticalSpacing The amount of vertical space between items, in
     *            pixels.
     */
    public void setVerticalSpacing(int verticalSpacing) {
        if (verticalSpacing != this.verticalSpacing) {
            this.verticalSpacing = verticalSpacing;
            requestLayoutIfNecessary();
        }
    }

    /**
     * Set the vertical (y) spacing between the header views and the first row
     * of data items. -1 keeps the regular vertical spacing.
     * 
     * @param headerViewVerticalSpacing The amount of vertical space below the
     *            header views, in pixels.
     */
    public void setHeaderViewVerticalSpacing(int headerViewVerticalSpacing) {
        if (headerViewVerticalSpacing != this.headerViewVerticalSpacing) {
            this.headerViewVerticalSpacing = headerViewVerticalSpacing;
            requestLayoutIfNecessary();
        }
    }

    /**
     * @return The amount of vertical spacing between items in the grid.
     */
    public int getVerticalSpacing() {
        return verticalSpacing;
    }

    /**
     * Set how the horizontal stretching of items is done.
     * 
     * @param stretchMode either {@link #STRETCH_NONE},
     *            {@link #STRETCH_SPACING}, {@link #STRETCH_COLUMN_WIDTH}, or
     *            {@link #STRETCH_SPACING_UNIFORM}
     */
    public void setStretchMode(int stretchMode) {
        if (stretchMode != this.stretchMode) {
            this.stretchMode = stretchMode;
            requestLayoutIfNecessary();
        }
    }

    /**
     * @return the current stretch mode
     */
    public int getStretchMode() {
        return stretchMode;
    }

    /**
     * Set the width of columns in the grid.
     * 
     * @param columnWidth The column width, in pixels.
     */
    public void setColumnWidth(int columnWidth) {
        if (columnWidth != this.requestedColumnWidth) {
            this.requestedColumnWidth = columnWidth;
            requestLayoutIfNecessary();
        }
    }

    /**
     * Set the number of columns in the grid.
     * 
     * @param numColumns The desired number of columns, or {@link #AUTO_FIT}.
     */
    public void setNumColumns(int numColumns) {
        if (numColumns != this.requestedNumColumns) {
            this.requestedNumColumns = numColumns;
            // The request takes effect on the next measure, where computeColumnLayout derives
            // numColumns.
            requestLayoutIfNecessary();
        }
    }

    /**
     * @return The number of columns currently laid out
     */
    @ViewDebug.ExportedProperty
    public int getNumColumns() {
        // Returns the laid-out count, which is -1 before the first measure and may differ from the
        // requested count.
        return numColumns;
    }

    /**
     * Aligns the first row with the top padding, or the last row with the
     * bottom padding when stacking from the bottom.
     */
    private void correctGap() {
        // Example top-stacked: first child top 40, padding 20, first position 4, gap 10: moved up
        // 10.
        int childCount = getChildCount();

        if (childCount > 0) {
            int offset = 0;
            int delta;
            if (!mStackFromBottom) {
                delta = getChildAt(0).getTop() - mListPadding.top;
                if (mFirstPosition != 0) {
                    // not applied to the first row.
                    delta -= verticalSpacing;
                }
                // Only a gap is closed; children already above the padding are not moved down.
                if (delta >= 0) {
                    offset = delta;
                }
            } else {
                int gridHeight = getHeight();

                delta = getChildAt(childCount - 1).getBottom() - (gridHeight - mListPadding.bottom);

                if (childCount + mFirstPosition < mItemCount) {
                    // not applied to the last row.
                    delta += verticalSpacing;
                }
                // Bottom-stacked, a negative delta means the last row ends above the padding, so
                // the children move down by it.
                if (delta <= 0) {
                    offset = delta;
                }
            }

            if (offset != 0) {
                offsetChildrenTopAndBottom(-offset);
            }
        }
    }

    @Override
    protected int computeVerticalScrollExtent() {
        // Extent is 100 per row, less the hidden parts of the first and last children. Example: 3
        // rows, first top -50 of 200, last bottom 650 of 200 in a 600 view: 300 - 25 - 25 = 250.
        final int count = getChildCount();
        if (count > 0) {
            final int numColumns = this.numColumns;
            final int rowCount = (count + numColumns - 1) / numColumns;

            int extent = rowCount * 100;

            View view = getChildAt(0);
            final int top = view.getTop();
            int height = view.getHeight();
            if (height > 0) {
                extent += (top * 100) / height;
            }

            view = getChildAt(count - 1);
            final int bottom = view.getBottom();
            height = view.getHeight();
            if (height > 0) {
                extent -= ((bottom - getHeight()) * 100) / height;
            }

            return extent;
        }
        return 0;
    }

    @Override
    protected int computeVerticalScrollRange() {
        final int numColumns = this.numColumns;
        // Range is 100 per row, plus the overscrolled fraction of the height scaled to rows.
        final int rowCount = (mItemCount + numColumns - 1) / numColumns;

        int result = Math.max(rowCount * 100, 0);

        if (getScrollY() != 0) {
            // Add the overscrolled part
            result += Math.abs((int) (rowCount * ((float) getScrollY() / getHeight()) * 100));
        }

        return result;
    }

    @Override
    protected int computeVerticalScrollOffset() {
        // Offset is 100 per row before the first child plus its hidden part and any overscroll.
        // Example: first position 8, 4 columns, top -50 of 200: 200 + 25 = 225.
        if (mFirstPosition >= 0 && getChildCount() > 0) {
            final View view = getChildAt(0);
            final int top = view.getTop();
            int height = view.getHeight();
            if (height > 0) {
                final int numColumns = this.numColumns;
                final int rowCount = (mItemCount + numColumns - 1) / numColumns;

                return Math.max((mFirstPosition / numColumns) * 100 - (top * 100) / height
                        + (int) ((float) getScrollY() / getHeight() * rowCount * 100), 0);
            }
        }
        return 0;
    }

    @Override
    public View getFocusedView() {
        // A focused header or footer is reported as the fixed view itself, otherwise the selected
        // child.
        if (isHeaderFocused() || isFooterFocused()) {
            return mFocusedFixedView;
        } else {
            return this.getSelectedView();
        }
    }

    @Override
    public void onGridFocusChanged(boolean hasFocus, int keyCode) {
        // On gaining focus the navigator's search type and enabled flag are saved once and search
        // switches to DISTANCE; on losing it they are restored and the saved state cleared.
        FocusNavigator navigator = FocusNavigator.getInstance();
        if (navigator != null) {
            if (hasFocus) {
                if (focusListener == null) {
                    focusListener = navigator.getSearchType();
                    focusListenerKey = navigator.isEnabled();
                    navigator.setSearchType(FocusNavigator.FocusSearchType.DISTANCE);
                }
            } else {
                if (focusListener != null) {
                    navigator.setEnabled(focusListenerKey);
                    navigator.setSearchType(focusListener);
                    focusListener = null;
                }
            }

            // On gain the selection follows the focused view, unless the last item is selected and
            // the key is DPAD_RIGHT.
            if (hasFocus && (mSelectedPosition != mItemCount - 1 || keyCode != KeyEvent.KEYCODE_DPAD_RIGHT)) {
                View peek = peekFocusedViewFromFocusManagerLayout();
                if (null != peek) {
                    // find the direct child of this grid holding the focus
                    for (ViewParent parent = peek.getParent(); parent != null && parent != this
                            && parent instanceof View; parent = parent.getParent()) {
                        peek = (View) parent;
                    }

                    // Only a direct child reached by the climb updates the selection; its index
                    // plus mFirstPosition is the position.
                    if (peek.getParent() == this) {
                        mSelectedPosition = indexOfChild(peek) + mFirstPosition;
                        setSelectedPositionInt(mSelectedPosition);
                        setNextSelectedPositionInt(mSelectedPosition);
                        invalidate();
                    }

                    if (hasFocus) {
                        checkSelectionChanged();
                    }
                }
            }
        }
    }

    /**
     * Restores the focus search settings saved when the grid gained focus.
     */
    public void unregisterFocusListener() {
        FocusNavigator navigator = FocusNavigator.getInstance();
        if (navigator != null) {
            if (focusListener != null) {
                navigator.setEnabled(focusListenerKey);
                navigator.setSearchType(focusListener);
                focusListener = null;
            }
        }
    }

    @Override
    protected boolean handleFocusedInHeaderOrFooter(int keyCode) {
        // A move the header or footer handled ends long-press scrolling.
        boolean handled = super.handleFocusedInHeaderOrFooter(keyCode);
        if (handled && mLongPressScrolling) {
            mLongPressScrolling = false;
            stopScrolling();
        }
        if (handled && mFocusedFixedView != null) {
            Rect r = new Rect();
            mFocusedFixedView.getDrawingRect(r);
            try {
                offsetDescendantRectToMyCoords(mFocusedFixedView, r);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Margins are the header/footer preview lengths when set, else the preview lengths,
            // with the ignore-edge lengths overriding either when set.
            int bottom = getBottom() - getTop() - mListPadding.bottom;
            int top = mListPadding.top;
            int footerHeight = (getHeaderOrFooterPreviewBottomLength() > 0) ? getHeaderOrFooterPreviewBottomLength()
                    : getPreviewBottomLength();
            if (getIgnoreEdgeBottomLength() != -10000) {
                footerHeight = getIgnoreEdgeBottomLength();
            }
            int headerHeight = (getHeaderOrFooterPreviewTopLength() > 0) ? getHeaderOrFooterPreviewTopLength()
                    : getPreviewTopLength();
            if (getIgnoreEdgeTopLength() != -10000) {
                headerHeight = getIgnoreEdgeTopLength();
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    {
                        // keep the focused header or footer inside the preview
                        // edges
                        int bottomOffset = bottom - footerHeight;
                        // The bottom margin is checked first; the top one only when the view does
                        // not pass the bottom.
                        if (r.bottom > bottomOffset) {
                            int offset = r.bottom - bottomOffset;
                            if (Math.abs(offset) > 0) {
                                smoothScrollBy(offset, mSmoothScrollEnabled);
                            }
                        } else {
                            int topOffset = top + headerHeight;
                            if (r.top < topOffset) {
                                int offset = r.top - topOffset;
                                if (Math.abs(offset) > 0) {
                                    smoothScrollBy(offset, mSmoothScrollEnabled);
                                }
                            }
                        }
                        break;
                    }
                default:
                break;

            }
        }
        return handled;
    }

    public void setNeedCorrectHeadSpacing(boolean needCorrectHeadSpacing) {
        this.needCorrectHeadSpacing = needCorrectHeadSpacing;
    }

    public boolean isNeedCorrectHeadSpacing(boolean isNeedCorrectHeadSpacing) {
        return needCorrectHeadSpacing;
    }
}
