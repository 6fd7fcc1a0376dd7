/*
 * Places a FocusRecyclerView's children along one main axis. Only what lies inside the viewport
 * plus the view's preload spaces stays attached. A full layout scraps every child, rebuilds lines
 * forward from the saved anchor (the first line's position and main-axis coordinate), fills
 * backwards, drops unused scrap and pulls the content back over gaps at the ends. A scroll offsets
 * the attached children, adds lines on the side being revealed, recycles whole lines that left,
 * and saves the new anchor. Subclasses group items into lines through lineEnd, lineStart and
 * crossSlot, and all main-axis coordinates run from the start edge, which flips under
 * reverseLayout.
 */
package com.telvino.lib.uisdk.widget;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays the items of a FocusRecyclerView out in lines along one axis and keeps only the lines in
 * (or near) the viewport attached. A line holds one item here; grids put several items in a line.
 */
public abstract class FocusLayoutManager {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    /**
     * Set while attached to a view; the geometry helpers such as size() and layoutLine read it
     * without a null check, so they need it set.
     */
    FocusRecyclerView recyclerView;
    int orientation = VERTICAL;
    boolean reverseLayout;
    /** First attached position and the main-axis coordinate of its decorated start. */
    int anchorPosition;
    /**
     * Integer.MIN_VALUE means no anchor yet, so the next layout starts with position 0 on the
     * start edge; layoutChildren resets it to this when the adapter is empty.
     */
    int anchorOffset = Integer.MIN_VALUE;
    private final int visibleThreshold = 2;
    private boolean recycleChildrenOnDetach;

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        requestLayout();
    }

    public void setRecycleChildrenOnDetach(boolean recycle) {
        recycleChildrenOnDetach = recycle;
    }

    public boolean getRecycleChildrenOnDetach() {
        return recycleChildrenOnDetach;
    }

    public int getItemCount() {
        FocusRecyclerView.Adapter adapter = recyclerView == null ? null : recyclerView.getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /**
     * How many items may remain beyond the attached ones before more should be loaded.
     */
    public int getVisibleThreshold() {
        return visibleThreshold;
    }

    public int getChildCount() {
        return recyclerView == null ? 0 : recyclerView.getChildCount();
    }

    public View getChildAt(int index) {
        return recyclerView == null ? null : recyclerView.getChildAt(index);
    }

    public int getPosition(View child) {
        // Casts the layout params, so the child must carry FocusRecyclerView.LayoutParams.
        return ((FocusRecyclerView.LayoutParams) child.getLayoutParams()).getViewLayoutPosition();
    }

    public View findViewByPosition(int position) {
        // Linear search over the attached children; it returns null for a position that is not
        // attached, such as one beyond the preload spaces.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (getPosition(child) == position) {
                return child;
            }
        }
        return null;
    }

    public int findFirstVisibleItemPosition() {
        return findVisible(true);
    }

    public int findLastVisibleItemPosition() {
        return findVisible(false);
    }

    private int findVisible(boolean first) {
        int count = getChildCount();
        int start = startEdge();
        int end = endEdge();
        // A child counts as visible when its decorated span overlaps [startEdge, endEdge) at all.
        // With edges 0 and 1000, a child spanning -50..10 is the first visible one. Scanning from
        // the end finds the last one, and -1 means no child overlaps.
        for (int k = 0; k < count; k++) {
            View child = getChildAt(first ? k : count - 1 - k);
            int s = mainStart(child);
            int e = mainEnd(child);
            boolean visible = s < end && e > start;
            if (visible) {
                return getPosition(child);
            }
        }
        return -1;
    }

    public void scrollToPosition(int position) {
        scrollToPositionWithOffset(position, 0);
    }

    /**
     * The next layout puts the item at position offset pixels after the start padding.
     */
    public void scrollToPositionWithOffset(int position, int offset) {
        // The anchor snaps to the first position of the item's line, so in a grid the whole row is
        // placed at the offset.
        anchorPosition = lineStart(Math.max(0, position));
        // Stored in main-axis coordinates: from the start padding, or from the end padding under
        // reverseLayout.
        anchorOffset = startEdge() + offset;
        requestLayout();
    }

    public void requestLayout() {
        if (recyclerView != null) {
            recyclerView.requestLayout();
        }
    }

    // ---- geometry ----

    int size() {
        return orientation == VERTICAL ? recyclerView.getHeight() : recyclerView.getWidth();
    }

    /** Main-axis coordinates run from the start padding; with reverse layout from the end. */
    int startEdge() {
        return reverseLayout ? paddingAfter() : paddingBefore();
    }

    int endEdge() {
        // For example, height 1000 with top padding 20 and bottom padding 30 gives start 20 and
        // end 970; reversed, start 30 and end 980, counted from the bottom.
        return size() - (reverseLayout ? paddingBefore() : paddingAfter());
    }

    private int paddingBefore() {
        return orientation == VERTICAL ? recyclerView.getPaddingTop() : recyclerView.getPaddingLeft();
    }

    private int paddingAfter() {
        return orientation == VERTICAL ? recyclerView.getPaddingBottom() : recyclerView.getPaddingRight();
    }

    private int decoratedLow(View child) {
        FocusRecyclerView.LayoutParams lp = (FocusRecyclerView.LayoutParams) child.getLayoutParams();
        // Includes margins and item decoration insets, so lines are spaced by their full decorated
        // size.
        return orientation == VERTICAL ? child.getTop() - lp.topMargin - lp.decorInsets.top
                : child.getLeft() - lp.leftMargin - lp.decorInsets.left;
    }

    private int decoratedHigh(View child) {
        FocusRecyclerView.LayoutParams lp = (FocusRecyclerView.LayoutParams) child.getLayoutParams();
        return orientation == VERTICAL ? child.getBottom() + lp.bottomMargin + lp.decorInsets.bottom
                : child.getRight() + lp.rightMargin + lp.decorInsets.right;
    }

    int mainStart(View child) {
        // Mirrors the decorated span against the view size; for example, size 1000 and a child
        // decorated from 100 to 200 give 800..900 under reverseLayout.
        return reverseLayout ? size() - decoratedHigh(child) : decoratedLow(child);
    }

    int mainEnd(View child) {
        return reverseLayout ? size() - decoratedLow(child) : decoratedHigh(child);
    }

    // ---- lines; grids override these ----

    /** Position after the last item of the line that starts at start. */
    int lineEnd(int start) {
        return start + 1;
    }

    /** First position of the line that holds position. */
    int lineStart(int position) {
        return position;
    }

    /** Cross-axis start and size of the item at position inside its line. */
    int[] crossSlot(int position, int lineStart, int crossSpace) {
        return new int[]{0, crossSpace};
    }

    // ---- layout ----

    /**
     * Lays out the lines from the anchor towards both ends, filling the viewport and the
     * recycler's preload spaces.
     */
    void layoutChildren(FocusRecyclerView.Recycler recycler) {
        int count = getItemCount();
        // Every child goes to scrap first. layoutLine pulls views back through getViewForPosition,
        // and clearScrap afterwards discards whatever the new layout did not use.
        recycler.scrapAll();
        if (count == 0) {
            anchorPosition = 0;
            anchorOffset = Integer.MIN_VALUE;
            recycler.clearScrap();
            return;
        }
        // No anchor yet: start with position 0 at the start edge.
        if (anchorOffset == Integer.MIN_VALUE) {
            anchorPosition = 0;
            anchorOffset = startEdge();
        }
        // After items were removed the anchor may lie past the end. It then falls back to the line
        // of the last item, and fixGaps pulls the content back so it does not end early.
        if (anchorPosition >= count) {
            anchorPosition = lineStart(count - 1);
        } else {
            anchorPosition = lineStart(anchorPosition);
        }
        int pos = anchorPosition;
        int coord = anchorOffset;
        // The forward pass reaches past the viewport by the view's preload space, so items just
        // out of sight are already attached.
        int end = endEdge() + recyclerView.preloadAfter();
        while (pos < count && coord < end) {
            int next = lineEnd(pos);
            // Each step adds one line and advances by that line's main-axis size.
            coord += layoutLine(recycler, pos, next, coord, true);
            pos = next;
        }
        // This runs only after the forward pass, because fillBefore starts from child 0, the
        // anchor line's first item.
        fillBefore(recycler);
        recycler.clearScrap();
        // Runs after clearScrap so any scroll it triggers works on the final set of children.
        fixGaps(recycler);
    }

    private void fillBefore(FocusRecyclerView.Recycler recycler) {
        if (getChildCount() == 0) {
            return;
        }
        int start = startEdge() - recyclerView.preloadBefore();
        int pos = getPosition(getChildAt(0));
        int coord = mainStart(getChildAt(0));
        // Adds whole lines before the first child until the preload space before the start is
        // covered or position 0 is reached; lineStart(pos - 1) finds where the previous line
        // begins.
        while (pos > 0 && coord > start) {
            int lineStart = lineStart(pos - 1);
            int lineSize = layoutLine(recycler, lineStart, pos, coord, false);
            coord -= lineSize;
            pos = lineStart;
        }
        // The anchor moves to the new first child, so the next full layout rebuilds from there.
        updateAnchor();
    }

    private void fillAfter(FocusRecyclerView.Recycler recycler) {
        int count = getItemCount();
        if (getChildCount() == 0) {
            return;
        }
        int end = endEdge() + recyclerView.preloadAfter();
        View last = getChildAt(getChildCount() - 1);
        int pos = getPosition(last) + 1;
        // Continues right after the deepest end of the current last line, so a grid row of mixed
        // heights is never overlapped.
        int coord = lineBottom();
        while (pos < count && coord < end) {
            int next = lineEnd(pos);
            coord += layoutLine(recycler, pos, next, coord, true);
            pos = next;
        }
    }

    /** The largest main-axis end among the children of the last line. */
    private int lineBottom() {
        int max = Integer.MIN_VALUE;
        int lastLine = lineStart(getPosition(getChildAt(getChildCount() - 1)));
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (lineStart(getPosition(child)) != lastLine) {
                break;
            }
            max = Math.max(max, mainEnd(child));
        }
        return max;
    }

    /**
     * Lays the items [from, to) as one line starting (forward) or ending (backward) at coord, and
     * returns the line's main-axis size.
     */
    private int layoutLine(FocusRecyclerView.Recycler recycler, int from, int to, int coord, boolean forward) {
        int crossStart = orientation == VERTICAL ? recyclerView.getPaddingLeft() : recyclerView.getPaddingTop();
        int crossSpace = (orientation == VERTICAL ? recyclerView.getWidth() - recyclerView.getPaddingRight()
                : recyclerView.getHeight() - recyclerView.getPaddingBottom()) - crossStart;
        // Two passes: every item is measured first, so the line's size (its largest decorated main
        // size) is known before any item is placed.
        View[] views = new View[to - from];
        int lineSize = 0;
        for (int p = from; p < to; p++) {
            View child = recycler.getViewForPosition(p);
            int[] slot = crossSlot(p, from, crossSpace);
            // Each item is measured to its cross slot; a 2-span item in a 3-span grid of 900 px is
            // measured against 600 px.
            measureChild(child, slot[1]);
            views[p - from] = child;
            lineSize = Math.max(lineSize, decoratedMain(child));
        }
        // Going backwards, coord is the line's end; coord 300 with line size 120 puts the line at
        // 180.
        int lineStart = forward ? coord : coord - lineSize;
        for (int p = from; p < to; p++) {
            View child = views[p - from];
            int[] slot = crossSlot(p, from, crossSpace);
            recyclerView.attachChild(child);
            FocusRecyclerView.LayoutParams lp = (FocusRecyclerView.LayoutParams) child.getLayoutParams();
            Rect d = lp.decorInsets;
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Under reverseLayout the item's decorated low edge is mirrored; size 1000, lineStart
            // 100 and a decorated size of 120 give a low edge at 780.
            int low = reverseLayout ? size() - lineStart - decoratedMain(child) : lineStart;
            if (orientation == VERTICAL) {
                // Margins and decoration insets sit between the slot's start and the view's own
                // left edge.
                int left = crossStart + slot[0] + lp.leftMargin + d.left;
                int top = low + lp.topMargin + d.top;
                child.layout(left, top, left + w, top + h);
            } else {
                int left = low + lp.leftMargin + d.left;
                int top = crossStart + slot[0] + lp.topMargin + d.top;
                child.layout(left, top, left + w, top + h);
            }
        }
        return lineSize;
    }

    private int decoratedMain(View child) {
        FocusRecyclerView.LayoutParams lp = (FocusRecyclerView.LayoutParams) child.getLayoutParams();
        return orientation == VERTICAL
                ? child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin + lp.decorInsets.top + lp.decorInsets.bottom
                : child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin + lp.decorInsets.left + lp.decorInsets.right;
    }

    void measureChild(View child, int crossSpace) {
        FocusRecyclerView.LayoutParams lp = (FocusRecyclerView.LayoutParams) child.getLayoutParams();
        Rect d = recyclerView.getItemDecorInsets(child);
        lp.decorInsets.set(d);
        int hUsed = lp.leftMargin + lp.rightMargin + d.left + d.right;
        int vUsed = lp.topMargin + lp.bottomMargin + d.top + d.bottom;
        // Wrap-content items may be smaller than their cross slot but never larger.
        int crossMode = View.MeasureSpec.AT_MOST;
        int widthSpec;
        int heightSpec;
        if (orientation == VERTICAL) {
            // Slot space minus margins and insets, never negative.
            int cross = Math.max(0, crossSpace - hUsed);
            widthSpec = lp.width >= 0 ? View.MeasureSpec.makeMeasureSpec(lp.width, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(cross, lp.width == ViewGroup.LayoutParams.MATCH_PARENT
                    ? View.MeasureSpec.EXACTLY : crossMode);
            // The main axis gets the viewport space between the edges only for MATCH_PARENT; see
            // mainSpec.
            heightSpec = mainSpec(lp.height, Math.max(0, endEdge() - startEdge() - vUsed));
        } else {
            int cross = Math.max(0, crossSpace - vUsed);
            heightSpec = lp.height >= 0 ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(cross, lp.height == ViewGroup.LayoutParams.MATCH_PARENT
                    ? View.MeasureSpec.EXACTLY : crossMode);
            widthSpec = mainSpec(lp.width, Math.max(0, endEdge() - startEdge() - hUsed));
        }
        child.measure(widthSpec, heightSpec);
    }

    private static int mainSpec(int lpSize, int space) {
        if (lpSize >= 0) {
            return View.MeasureSpec.makeMeasureSpec(lpSize, View.MeasureSpec.EXACTLY);
        }
        if (lpSize == ViewGroup.LayoutParams.MATCH_PARENT) {
            return View.MeasureSpec.makeMeasureSpec(space, View.MeasureSpec.EXACTLY);
        }
        // WRAP_CONTENT, or any other negative size, is measured without a limit along the
        // scrolling axis.
        return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }

    /**
     * Scrolls the content by delta pixels along the main axis (positive moves towards the end of
     * the list), limited by the first and last item; returns the distance scrolled.
     */
    int scrollBy(int delta, FocusRecyclerView.Recycler recycler) {
        if (getChildCount() == 0 || delta == 0) {
            return 0;
        }
        int count = getItemCount();
        if (delta > 0) {
            // Lines are added beyond the end first, so the content to be revealed exists before
            // the clamp below measures how far the scroll can go.
            fillAfterBy(recycler, delta);
            View last = getChildAt(getChildCount() - 1);
            if (getPosition(last) >= count - 1) {
                // For example, with the last item attached, its line ending at 1100 and the end
                // edge at 1000, a request for 300 scrolls only 100; the result is 0 when the last
                // line already ends inside.
                delta = Math.min(delta, Math.max(0, lineBottom() - endEdge()));
            }
        } else {
            fillBeforeBy(recycler, -delta);
            View first = getChildAt(0);
            if (getPosition(first) == 0) {
                // Backwards, the same clamp stops at the first item: starting at -40 against a
                // start edge of 0, a request for -100 becomes -40.
                delta = Math.max(delta, Math.min(0, mainStart(first) - startEdge()));
            }
        }
        if (delta == 0) {
            return 0;
        }
        // Content moves opposite to the scroll: scrolling 100 towards the end moves the children
        // 100 towards the start.
        offsetChildren(-delta);
        // Lines pushed out are recycled before refilling; then the newly revealed preload space on
        // both sides is filled and the anchor is saved.
        recycleOutside(recycler);
        fillAfter(recycler);
        fillBefore(recycler);
        updateAnchor();
        return delta;
    }

    private void fillAfterBy(FocusRecyclerView.Recycler recycler, int extra) {
        int count = getItemCount();
        View last = getChildAt(getChildCount() - 1);
        int pos = getPosition(last) + 1;
        int coord = lineBottom();
        int end = endEdge() + extra;
        while (pos < count && coord < end) {
            int next = lineEnd(pos);
            coord += layoutLine(recycler, pos, next, coord, true);
            pos = next;
        }
    }

    private void fillBeforeBy(FocusRecyclerView.Recycler recycler, int extra) {
        int pos = getPosition(getChildAt(0));
        int coord = mainStart(getChildAt(0));
        int start = startEdge() - extra;
        while (pos > 0 && coord > start) {
            int lineStart = lineStart(pos - 1);
            coord -= layoutLine(recycler, lineStart, pos, coord, false);
            pos = lineStart;
        }
    }

    void offsetChildren(int d) {
        if (reverseLayout) {
            // Under reverseLayout the main axis runs from the far side, so a main-axis shift is
            // the opposite shift on screen.
            d = -d;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (orientation == VERTICAL) {
                child.offsetTopAndBottom(d);
            } else {
                child.offsetLeftAndRight(d);
            }
        }
    }

    /** Recycles whole lines that lie beyond the preload spaces. */
    private void recycleOutside(FocusRecyclerView.Recycler recycler) {
        int start = startEdge() - recyclerView.preloadBefore();
        int end = endEdge() + recyclerView.preloadAfter();
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            // A child is kept when it holds focus, or when any child of its line still overlaps
            // the preload area, so a line is recycled only as a whole.
            if ((mainEnd(child) < start || mainStart(child) > end) && !child.hasFocus()
                    && lineOutside(child, start, end)) {
                recycler.recycleChild(child);
            }
        }
    }

    private boolean lineOutside(View child, int start, int end) {
        int line = lineStart(getPosition(child));
        for (int i = 0; i < getChildCount(); i++) {
            View other = getChildAt(i);
            if (lineStart(getPosition(other)) == line && mainEnd(other) >= start && mainStart(other) <= end) {
                return false;
            }
        }
        return true;
    }

    private void updateAnchor() {
        if (getChildCount() > 0) {
            View first = getChildAt(0);
            anchorPosition = lineStart(getPosition(first));
            anchorOffset = mainStart(first);
        }
    }

    /** After a data change, pulls the content back when its end came inside the viewport. */
    private void fixGaps(FocusRecyclerView.Recycler recycler) {
        if (getChildCount() == 0) {
            return;
        }
        View first = getChildAt(0);
        View last = getChildAt(getChildCount() - 1);
        // First gap case: the last item is attached but its line ends before the end edge, while
        // content lies before the viewport (a first position above 0, or a first child starting
        // before the edge). Scrolling by the negative gap pulls the content in, and scrollBy's own
        // clamp stops it at the first item; a last line ending at 800 with an end edge of 1000
        // scrolls by -200.
        if (getPosition(last) >= getItemCount() - 1 && lineBottom() < endEdge()
                && (getPosition(first) > 0 || mainStart(first) < startEdge())) {
            scrollBy(lineBottom() - endEdge(), recycler);
        }
        // Child 0 is read again, because the scroll may have added lines before it.
        first = getChildAt(0);
        // Second gap case: the first item starts after the start edge, so everything moves back to
        // the edge and lines are filled in after the end.
        if (getPosition(first) == 0 && mainStart(first) > startEdge()) {
            offsetChildren(startEdge() - mainStart(first));
            fillAfter(recycler);
            updateAnchor();
        }
    }

    /**
     * Main-axis distance that brings the child into view with the given space kept before and
     * after it; 0 when it is in view.
     */
    int distanceToShow(View child, int before, int after) {
        int start = startEdge() + before;
        int end = endEdge() - after;
        // Uses the view's own bounds, without margins or decoration insets, unlike mainStart and
        // mainEnd.
        int low = orientation == VERTICAL ? child.getTop() : child.getLeft();
        int high = orientation == VERTICAL ? child.getBottom() : child.getRight();
        int s = reverseLayout ? size() - high : low;
        int e = reverseLayout ? size() - low : high;
        // An item longer than the window is aligned to the window's start. For example, edges 0
        // and 1000 with before and after of 50 give a window of 50..950; a child at 900..1000
        // needs 50, and one at 20..120 needs -30.
        if (s < start || e - s > end - start) {
            return s - start;
        }
        if (e > end) {
            return e - end;
        }
        return 0;
    }
}
