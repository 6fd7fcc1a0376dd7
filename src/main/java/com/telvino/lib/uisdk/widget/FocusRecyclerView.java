/*
 * Hosts a TV item list in which an Adapter supplies view holders and a FocusLayoutManager places
 * them during onLayout, pulling each view through the inner Recycler, which reuses attached,
 * scrapped, pooled or newly created views in that order. A data change reaches the list through an
 * AdapterDataObserver that marks the next layout pass to rebind every reused view. A focus move,
 * coming from requestChildFocus or from a direction key, scrolls the focused item by the distance
 * the layout manager computes, and an OverScroller stepped once per animation frame animates that
 * scroll. Selection state in lastSelectedView and pendingFocusPosition is shared by focus
 * requests, layout and recycling, so that focus lands on a chosen item once its view is attached.
 */
package com.telvino.lib.uisdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.OverScroller;

import com.telvino.lib.uisdk.R;
import com.telvino.lib.uisdk.focus.PreviewProvider;
import com.telvino.lib.uisdk.util.KeyUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A list for the TV: binds an adapter's items through view holders, keeps only the items in and
 * near the viewport attached (the rest go to a pool by view type and are rebound when reused), lets
 * its layout manager place them in a row, a column or a grid, and scrolls the focused item into
 * view with preview space around it.
 */
public class FocusRecyclerView extends ViewGroup implements PreviewProvider {

    /**
     * Marks an unbound or pooled holder, an unset pending focus and the default item id;
     * scrollToItemPosition also reads it as a request that moves no focus.
     */
    public static final int NO_POSITION = -1;
    public static final int HORIZONTAL = FocusLayoutManager.HORIZONTAL;
    public static final int VERTICAL = FocusLayoutManager.VERTICAL;
    /**
     * Values passed to ScrollStateListener.onScrollStateChanged; setScrollState reports a value
     * only when it differs from the current one.
     */
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    /**
     * In milliseconds, as OverScroller.startScroll takes it; used by focus-driven scrolls and by
     * smooth scrolls given no duration.
     */
    private static final int DEFAULT_SCROLL_DURATION = 300;

    private Adapter adapter;
    private FocusLayoutManager layoutManager;
    /**
     * Shared with the layout manager, which gets every view through it in layoutChildren and
     * scrollBy.
     */
    private final Recycler recycler = new Recycler();
    /**
     * itemCount is refreshed at the start of each onLayout and handed to every ItemDecoration
     * callback.
     */
    private final State state = new State();
    private final ArrayList<ItemDecoration> itemDecorations = new ArrayList<>();
    private ScrollStateListener scrollListener;
    private OnLayoutDueToDataSetHasChangedListener dataSetLayoutListener;
    private ItemAnimator itemAnimator = new ItemAnimator();
    /**
     * Sets both flags: dataChanged makes the next layout rebind reused views, and dataSetNotified
     * makes that layout call the data-set listener. setAdapter sets only dataChanged, so swapping
     * adapters rebinds without those callbacks.
     */
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            dataSetNotified = true;
            requestLayout();
        }
    };
    /**
     * Read and cleared by the next onLayout, which passes it to the Recycler as rebind for that
     * pass only; also set by setAdapter and by recycling on detach.
     */
    private boolean dataChanged;
    /** The adapter told of a change: the next layout is one due to the data set. */
    private boolean dataSetNotified;
    /**
     * Starts IDLE; changed only through setScrollState, so listeners see each transition once.
     */
    private int scrollState = SCROLL_STATE_IDLE;
    private final OverScroller scroller;
    /**
     * The scroller runs on its y value from 0 to the total delta; this holds the value read at the
     * previous frame, so each frame scrolls only the difference. For a 300 px scroll read at 40
     * and then 110, the list moves 40 px and then 70 px.
     */
    private int lastScrollerPos;
    /**
     * A single instance, so removeCallbacks can cancel a pending frame before a new one is posted
     * and at most one is queued.
     */
    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            stepScroll();
        }
    };

    /**
     * Pixels kept visible before and after a focused item when this list, not the focused view, is
     * the PreviewProvider.
     */
    private int previewTopLength;
    private int previewBottomLength;
    private int previewLeftLength;
    private int previewRightLength;
    private boolean previewEnabled = true;
    /**
     * Used only by a vertical list; zero or less falls back to half the list's main size in
     * preloadBefore and preloadAfter.
     */
    private int preloadTopSpace;
    private int preloadBottomSpace;
    private boolean disableVerticalParentFocusSearch;
    private boolean disableHorizontalParentFocusSearch;
    private boolean focusMemoryEnabled;
    /**
     * Set by focus memory, by setSelectedPosition and by callers; cleared when its view goes to
     * the pool, so it never names a view that may be rebound to another position.
     */
    private View lastSelectedView;
    /**
     * Position that should take focus once its view is attached; cleared only when focus is
     * actually handed to it.
     */
    private int pendingFocusPosition = NO_POSITION;
    private int ignoreMoveLength;
    private boolean disableBottomParentFocusSearch;
    private boolean scrollFocusEnabled = true;
    private boolean focusOptionEnabled;
    private boolean defaultFocusEnabled = true;

    public FocusRecyclerView(Context context) {
        this(context, null);
    }

    public FocusRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * FOCUS_AFTER_DESCENDANTS lets items take focus before the list itself; setWillNotDraw(false)
     * is needed for onDraw, and so the decorations drawn under the items, to run.
     */
    public FocusRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new OverScroller(context);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        setWillNotDraw(false);
    }

    // ---- adapter and layout manager ----

    public void setAdapter(Adapter adapter) {
        // Unregistering keeps the old adapter from requesting layouts on this list after the swap.
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(observer);
        }
        // Pooled holders belong to the old adapter's view types, so the pool is emptied instead of
        // being reused.
        recycler.clearAll();
        removeAllViews();
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        dataChanged = true;
        if (layoutManager != null) {
            layoutManager.anchorOffset = Integer.MIN_VALUE;
        }
        requestLayout();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setLayoutManager(FocusLayoutManager layout) {
        // The old manager loses its link back to this list; current children go to the pool, which
        // is kept because the adapter and its view types are unchanged.
        if (layoutManager != null) {
            layoutManager.recyclerView = null;
        }
        recycler.recycleAll();
        layoutManager = layout;
        if (layout != null) {
            layout.recyclerView = this;
        }
        requestLayout();
    }

    public FocusLayoutManager getLayoutManager() {
        return layoutManager;
    }

    public RecycledViewPool getRecycledViewPool() {
        return recycler.pool;
    }

    public ItemAnimator getItemAnimator() {
        return itemAnimator;
    }

    public void setItemAnimator(ItemAnimator animator) {
        itemAnimator = animator;
    }

    /**
     * All items keep the same size; the list relays out the same way either way.
     */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void addItemDecoration(ItemDecoration decoration) {
        itemDecorations.add(decoration);
        requestLayout();
        invalidate();
    }

    public void removeItemDecoration(ItemDecoration decoration) {
        itemDecorations.remove(decoration);
        requestLayout();
        invalidate();
    }

    public void setOnScrollListener(ScrollStateListener listener) {
        scrollListener = listener;
    }

    public void setOnLayoutDueToDataSetHasChangedListener(OnLayoutDueToDataSetHasChangedListener listener) {
        dataSetLayoutListener = listener;
    }

    // ---- positions and holders ----

    public ViewHolder getChildViewHolder(View child) {
        // Views not added through the Recycler carry other layout params and so have no holder;
        // null is returned instead of a cast failure.
        if (child == null || !(child.getLayoutParams() instanceof LayoutParams)) {
            return null;
        }
        return ((LayoutParams) child.getLayoutParams()).viewHolder;
    }

    /**
     * No pending adapter updates are tracked, so layout and adapter positions are always this one
     * bound position.
     */
    public int getChildPosition(View child) {
        ViewHolder holder = getChildViewHolder(child);
        return holder == null ? NO_POSITION : holder.position;
    }

    public int getChildLayoutPosition(View child) {
        return getChildPosition(child);
    }

    public int getChildAdapterPosition(View child) {
        return getChildPosition(child);
    }

    /**
     * A linear scan over attached children only; a scrapped or pooled holder is never found, so a
     * position outside the laid-out range gives null.
     */
    public ViewHolder findViewHolderForPosition(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            ViewHolder holder = getChildViewHolder(getChildAt(i));
            if (holder != null && holder.position == position) {
                return holder;
            }
        }
        return null;
    }

    public ViewHolder findViewHolderForLayoutPosition(int position) {
        return findViewHolderForPosition(position);
    }

    public ViewHolder findViewHolderForAdapterPosition(int position) {
        return findViewHolderForPosition(position);
    }

    /**
     * The attached item view at an adapter position, or null.
     */
    public View getViewByPosition(int position) {
        ViewHolder holder = findViewHolderForPosition(position);
        return holder == null ? null : holder.itemView;
    }

    public int getScrollState() {
        return scrollState;
    }

    // ---- TV members ----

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
    public int getPreviewTopLength() {
        return previewTopLength;
    }

    @Override
    public int getPreviewBottomLength() {
        return previewBottomLength;
    }

    @Override
    public int getPreviewLeftLength() {
        return previewLeftLength;
    }

    @Override
    public int getPreviewRightLength() {
        return previewRightLength;
    }

    /**
     * With preview on, a focused item is scrolled so that the preview space around it shows too.
     */
    public void setPreviewEnable(boolean enable) {
        previewEnabled = enable;
    }

    /**
     * Extra space before the viewport (above in a column) in which items stay laid out, so that
     * focus can move to them.
     */
    public void setPreloadTopSpace(int space) {
        preloadTopSpace = space;
    }

    public void setPreloadBottomSpace(int space) {
        preloadBottomSpace = space;
    }

    /**
     * For a vertical list 1080 px high with no top space set this gives 540; a horizontal list
     * always uses half its width.
     */
    int preloadBefore() {
        int space = isVertical() ? preloadTopSpace : 0;
        return space > 0 ? space : mainSize() / 2;
    }

    int preloadAfter() {
        int space = isVertical() ? preloadBottomSpace : 0;
        return space > 0 ? space : mainSize() / 2;
    }

    /**
     * Up/down keys that find no target inside the list are consumed, so focus stays in it.
     */
    public void setDisableVerticalParentFocusSearch(boolean disable) {
        disableVerticalParentFocusSearch = disable;
    }

    public void setDisableHorizontalParentFocusSearch(boolean disable) {
        disableHorizontalParentFocusSearch = disable;
    }

    public View getLastSelectedView() {
        return lastSelectedView;
    }

    public void setLastSelectedView(View view) {
        lastSelectedView = view;
    }

    /**
     * With focus memory, focus entering the list goes back to the last focused item.
     */
    public void setFocusMemoryEnabled(boolean enabled) {
        focusMemoryEnabled = enabled;
    }

    /**
     * Makes position the selected item: it is scrolled into view and takes focus when focus next
     * enters the list.
     */
    public void setSelectedPosition(int position) {
        // An attached view only becomes the remembered item and is scrolled into view when focus
        // reaches it; a detached one is jumped to. The pending position stays set until a focus
        // request or a layout hands focus to it.
        pendingFocusPosition = position;
        View view = getViewByPosition(position);
        if (view != null) {
            lastSelectedView = view;
        } else {
            scrollToPosition(position);
        }
    }

    /**
     * Selects position and, when the list holds focus, moves focus to it in direction.
     */
    public void setFocusPosition(int position, int direction) {
        // After a jump the view is attached only by the next layout, so the lookup here may still
        // give null; onLayout then gives focus if the list holds it.
        setSelectedPosition(position);
        View view = getViewByPosition(position);
        if (view != null && hasFocus()) {
            pendingFocusPosition = NO_POSITION;
            requestItemFocus(view, direction);
        }
    }

    /**
     * Selects position and puts it offset pixels after the start padding.
     */
    public void setSelectionWithOffset(int position, int offset) {
        // Set after the scroll so that the layout this triggers, or the next focus entry, hands
        // focus to the item.
        scrollToPositionWithOffset(position, offset);
        pendingFocusPosition = position;
    }

    /**
     * Scrolls the item at position into view; unless focusDirection is NO_POSITION it also takes
     * focus, now or after the layout that attaches it.
     */
    public void scrollToItemPosition(int position, int focusDirection) {
        // An attached view is scrolled with its own preview lengths when it is a PreviewProvider,
        // else with this list's.
        View view = getViewByPosition(position);
        if (view == null) {
            scrollToPosition(position);
        } else {
            showChild(view, view);
        }
        if (focusDirection != NO_POSITION) {
            if (view != null) {
                requestItemFocus(view, focusDirection);
            } else {
                pendingFocusPosition = position;
            }
        }
    }

    /**
     * Focus moves that need less scrolling than length do not scroll the list.
     */
    public void setIgnoreMoveLength(int length) {
        ignoreMoveLength = length;
    }

    /**
     * A D-pad search from an item first looks inside this list (the intercept_find_focus tag).
     */
    public void setInterceptFocusSearch(boolean intercept) {
        // Stored as the Integer 1 or 0 under the tag key.
        setTag(R.id.intercept_find_focus, intercept ? 1 : 0);
    }

    /**
     * Down keys that find no target inside the list are consumed.
     */
    public void setDisableVerticalBottomParentFocusSearch(boolean disable) {
        disableBottomParentFocusSearch = disable;
    }

    /**
     * When disabled, a focus request on the list with no remembered or pending item is refused,
     * so that focus enters only where the page puts it.
     */
    public void setDefaultFocusEnabled(boolean enabled) {
        defaultFocusEnabled = enabled;
    }

    /**
     * Whether focus moves scroll the focused item into view.
     */
    public void setScrollFocusEnabled(boolean enabled) {
        scrollFocusEnabled = enabled;
    }

    /**
     * When the list itself takes focus, it hands focus on to its selected (or first) item.
     */
    public void setFocusOptionEnabled(boolean enabled) {
        focusOptionEnabled = enabled;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // The fallback is child zero, which attachChild keeps as the lowest attached position; a
        // direction of zero or less becomes FOCUS_DOWN.
        if (gainFocus && focusOptionEnabled && getChildCount() > 0) {
            View target = lastSelectedView != null && lastSelectedView.getParent() == this ? lastSelectedView : getChildAt(0);
            requestItemFocus(target, direction > 0 ? direction : FOCUS_DOWN);
        }
    }

    public FocusManagerLayout getFocusManagerLayout() {
        return KeyUtils.findFocusManagerLayout(this);
    }

    /**
     * With overlapping items, the focused item is drawn last so that its zoom shows on top.
     */
    public void setHasChildOverlappingRendering(boolean hasOverlapping) {
        setChildrenDrawingOrderEnabled(hasOverlapping);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        View focused = getFocusedChild();
        int focusedIndex = focused == null ? -1 : indexOfChild(focused);
        if (focusedIndex < 0 || i < focusedIndex) {
            return i;
        }
        return i == childCount - 1 ? focusedIndex : i + 1;
    }

    // ---- scrolling ----

    public void scrollToPosition(int position) {
        scrollToPositionWithOffset(position, 0);
    }

    /**
     * Puts the item at position offset pixels after the start padding, without animation.
     */
    public void scrollToPositionWithOffset(int position, int offset) {
        // The running animation is stopped first, so it cannot keep moving the list after the
        // jump.
        stopScroll();
        if (layoutManager != null) {
            layoutManager.scrollToPositionWithOffset(position, offset);
        }
    }

    /**
     * Animates the item at position to offset pixels after the start padding; an item that is not
     * attached is jumped to.
     */
    public void smoothScrollToPositionWithOffset(int position, int offset) {
        smoothScrollToPositionWithOffset(position, offset, DEFAULT_SCROLL_DURATION);
    }

    public void smoothScrollToPositionWithOffset(int position, int offset, int duration) {
        // A detached item cannot be measured from, so it is jumped to instead of animated.
        View view = getViewByPosition(position);
        if (view == null || layoutManager == null) {
            scrollToPositionWithOffset(position, offset);
            return;
        }
        // Distance of the item from the start edge along the main axis; an item 500 px in, with
        // offset 100, gives a scroll of 400 px.
        int start = layoutManager.mainStart(view) - layoutManager.startEdge();
        smoothScrollByMain(start - offset, duration);
    }

    public void scrollBy(int x, int y) {
        if (layoutManager == null) {
            return;
        }
        // Only the main-axis component is used; the other one is ignored.
        int delta = isVertical() ? y : x;
        // The amount the layout manager reports, not the one asked for, is passed to listeners;
        // zero means nothing moved and nothing is dispatched.
        int done = layoutManager.scrollBy(delta, recycler);
        if (done != 0) {
            dispatchScrolled(done);
            invalidate();
        }
    }

    public void smoothScrollBy(int dx, int dy) {
        smoothScrollByMain(isVertical() ? dy : dx, DEFAULT_SCROLL_DURATION);
    }

    /**
     * Aborting first makes a new scroll replace a running one instead of adding to it. The y axis
     * carries the delta for either orientation, since only the number is fed to the layout
     * manager.
     */
    private void smoothScrollByMain(int delta, int duration) {
        if (delta == 0) {
            return;
        }
        scroller.abortAnimation();
        lastScrollerPos = 0;
        scroller.startScroll(0, 0, 0, delta, duration);
        setScrollState(SCROLL_STATE_SETTLING);
        removeCallbacks(scrollRunnable);
        postOnAnimation(scrollRunnable);
    }

    /**
     * Called once per frame through scrollRunnable until the scroller finishes, then reports IDLE.
     */
    private void stepScroll() {
        if (!scroller.computeScrollOffset()) {
            setScrollState(SCROLL_STATE_IDLE);
            return;
        }
        int pos = scroller.getCurrY();
        int delta = pos - lastScrollerPos;
        lastScrollerPos = pos;
        if (delta != 0) {
            int done = layoutManager == null ? 0 : layoutManager.scrollBy(delta, recycler);
            if (done != 0) {
                dispatchScrolled(done);
                invalidate();
            } else if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }
        }
        if (scroller.isFinished()) {
            setScrollState(SCROLL_STATE_IDLE);
        } else {
            postOnAnimation(scrollRunnable);
        }
    }

    /**
     * Also reports IDLE when nothing was running; setScrollState skips the report if the state is
     * already IDLE.
     */
    public void stopScroll() {
        removeCallbacks(scrollRunnable);
        scroller.abortAnimation();
        setScrollState(SCROLL_STATE_IDLE);
    }

    public boolean isScrolling() {
        return scrollState != SCROLL_STATE_IDLE;
    }

    private void setScrollState(int newState) {
        if (scrollState == newState) {
            return;
        }
        scrollState = newState;
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(this, newState);
        }
    }

    /**
     * Puts the main-axis amount on x or y to match the orientation.
     */
    private void dispatchScrolled(int delta) {
        int dx = isVertical() ? 0 : delta;
        int dy = isVertical() ? delta : 0;
        if (scrollListener != null) {
            scrollListener.onScrolled(this, dx, dy);
        }
    }

    /**
     * With no layout manager the list counts as vertical.
     */
    private boolean isVertical() {
        return layoutManager == null || layoutManager.orientation == VERTICAL;
    }

    private int mainSize() {
        return isVertical() ? getHeight() : getWidth();
    }

    // ---- focus ----

    @Override
    public void requestChildFocus(View child, View focused) {
        // child is the direct item and focused may be a view nested in it; the item is remembered
        // and scrolled into view.
        super.requestChildFocus(child, focused);
        if (child.getParent() == this) {
            if (focusMemoryEnabled) {
                lastSelectedView = child;
            }
            showChild(child, focused);
        }
    }

    /**
     * Scrolls the item holding focus into view, keeping the preview space of the focused view (a
     * PreviewProvider) or of this list before and after it.
     */
    private void showChild(View child, View focused) {
        // Before the first layout the width is zero and no distance can be computed, so nothing
        // scrolls.
        if (layoutManager == null || getWidth() == 0) {
            return;
        }
        PreviewProvider preview = focused instanceof PreviewProvider ? (PreviewProvider) focused : this;
        int before = 0;
        int after = 0;
        if (previewEnabled) {
            before = isVertical() ? preview.getPreviewTopLength() : preview.getPreviewLeftLength();
            after = isVertical() ? preview.getPreviewBottomLength() : preview.getPreviewRightLength();
            // If either side reports UNLIMITED_LENGTH, both sides drop to zero.
            if (before == PreviewProvider.UNLIMITED_LENGTH || after == PreviewProvider.UNLIMITED_LENGTH) {
                before = 0;
                after = 0;
            }
        }
        int delta = layoutManager.distanceToShow(child, before, after);
        // Small moves are ignored: with ignoreMoveLength at 40, a needed scroll of -30 px leaves
        // the list still.
        if (scrollFocusEnabled && delta != 0 && Math.abs(delta) >= ignoreMoveLength) {
            smoothScrollByMain(delta, DEFAULT_SCROLL_DURATION);
        }
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        View target = pendingFocusPosition != NO_POSITION ? getViewByPosition(pendingFocusPosition) : null;
        if (target == null && focusMemoryEnabled && lastSelectedView != null && lastSelectedView.getParent() == this) {
            target = lastSelectedView;
        }
        if (target != null && requestItemFocus(target, direction > 0 ? direction : FOCUS_DOWN)) {
            pendingFocusPosition = NO_POSITION;
            return true;
        }
        return defaultFocusEnabled && super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }

    /**
     * A Focusable view inside a FocusManagerLayout gets focus through that layout, and true is
     * returned without checking the result; other views use the standard requestFocus.
     */
    private boolean requestItemFocus(View view, int direction) {
        FocusManagerLayout layout = getFocusManagerLayout();
        if (layout != null && view instanceof com.telvino.lib.uisdk.focus.Focusable && view.isFocusable()) {
            layout.setFocusedView(view, direction);
            return true;
        }
        return view.requestFocus(direction);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (super.dispatchKeyEvent(event)) {
            return true;
        }
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        int direction = KeyUtils.keyCodeToDirection(event.getKeyCode());
        View focused = findFocus();
        // A key that maps to no direction yields NO_ID and skips the search.
        View next = focused == null || direction == NO_ID ? null : android.view.FocusFinder.getInstance().findNextFocus(this, focused, direction);
        if (next != null) {
            // a direction key moves focus to the next item of the list, through the page's focus layout
            return requestItemFocus(next, direction);
        }
        // Without a target inside the list, the key is consumed when its direction is blocked,
        // keeping focus in the list; otherwise false lets the parents handle it.
        boolean vertical = direction == FOCUS_UP || direction == FOCUS_DOWN;
        boolean horizontal = direction == FOCUS_LEFT || direction == FOCUS_RIGHT;
        return focused != null && ((vertical && disableVerticalParentFocusSearch) || (horizontal && disableHorizontalParentFocusSearch)
                || (direction == FOCUS_DOWN && disableBottomParentFocusSearch));
    }

    // ---- measure, layout, draw ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Spec sizes are used as they are when both modes are EXACTLY or when there is no adapter
        // or layout manager.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        boolean exactW = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY;
        boolean exactH = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY;
        if ((!exactW || !exactH) && adapter != null && layoutManager != null) {
            int contentW = 0;
            int contentH = 0;
            // Child right and bottom edges already include the left and top padding, so only the
            // far padding is added below.
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                contentW = Math.max(contentW, child.getRight() + ((LayoutParams) child.getLayoutParams()).rightMargin);
                contentH = Math.max(contentH, child.getBottom() + ((LayoutParams) child.getLayoutParams()).bottomMargin);
            }
            // With nothing attached, the first item is measured unconstrained to size the list,
            // then goes to the pool for the layout to reuse.
            if (getChildCount() == 0 && adapter.getItemCount() > 0) {
                View first = recycler.getViewForPosition(0);
                first.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                LayoutParams lp = (LayoutParams) first.getLayoutParams();
                contentW = first.getMeasuredWidth() + lp.leftMargin + lp.rightMargin + getPaddingLeft();
                contentH = first.getMeasuredHeight() + lp.topMargin + lp.bottomMargin + getPaddingTop();
                recycler.recycleView(first);
            }
            contentW += getPaddingRight();
            contentH += getPaddingBottom();
            if (!exactW) {
                // AT_MOST caps the content size: content 600 px under AT_MOST 1920 gives 600;
                // UNSPECIFIED takes the content size.
                width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(width, contentW) : contentW;
            }
            if (!exactH) {
                height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(height, contentH) : contentH;
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (layoutManager == null || adapter == null) {
            return;
        }
        // Read and cleared before the layout, so a change notified during this pass gets its own
        // callbacks on the next one.
        boolean byDataSet = dataSetNotified;
        dataSetNotified = false;
        if (byDataSet && dataSetLayoutListener != null) {
            // Called with the layout manager's anchor position before any view is placed.
            dataSetLayoutListener.onLayoutStart(layoutManager.anchorPosition);
        }
        state.itemCount = adapter.getItemCount();
        recycler.rebind = dataChanged;
        dataChanged = false;
        // Captured before layout, because the layout may recycle the focused view.
        View focused = findFocus();
        layoutManager.layoutChildren(recycler);
        recycler.rebind = false;
        // If the layout dropped the focused view, the list takes focus back, and
        // onRequestFocusInDescendants picks the pending or remembered item.
        if (focused != null && !hasFocus() && getChildCount() > 0) {
            requestFocus();
        }
        if (pendingFocusPosition != NO_POSITION && hasFocus()) {
            View view = getViewByPosition(pendingFocusPosition);
            if (view != null) {
                pendingFocusPosition = NO_POSITION;
                requestItemFocus(view, FOCUS_DOWN);
            }
        }
        if (byDataSet && dataSetLayoutListener != null) {
            dataSetLayoutListener.onLayoutFinish(layoutManager.findLastVisibleItemPosition());
        }
    }

    /**
     * Offsets of all decorations are added up; tmp is reset each time, so a decoration that leaves
     * outRect alone adds nothing. A new Rect is returned on every call.
     */
    Rect getItemDecorInsets(View child) {
        Rect insets = new Rect();
        Rect tmp = new Rect();
        for (ItemDecoration decoration : itemDecorations) {
            tmp.set(0, 0, 0, 0);
            decoration.getItemOffsets(tmp, child, this, state);
            insets.left += tmp.left;
            insets.top += tmp.top;
            insets.right += tmp.right;
            insets.bottom += tmp.bottom;
        }
        return insets;
    }

    /** Adds a laid-out item among the children in position order, unless it is attached. */
    void attachChild(View child) {
        if (child.getParent() == this) {
            return;
        }
        int position = getChildPosition(child);
        int index = getChildCount();
        while (index > 0 && getChildPosition(getChildAt(index - 1)) > position) {
            index--;
        }
        addViewInLayout(child, index, child.getLayoutParams(), true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (ItemDecoration decoration : itemDecorations) {
            decoration.onDraw(canvas, this, state);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so onDrawOver output sits on top of them.
        super.dispatchDraw(canvas);
        for (ItemDecoration decoration : itemDecorations) {
            decoration.onDrawOver(canvas, this, state);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopScroll();
        if (layoutManager != null && layoutManager.getRecycleChildrenOnDetach()) {
            // dataChanged makes the layout after reattaching rebind the reused views.
            recycler.recycleAll();
            dataChanged = true;
            // the children are gone: laid out again when attached to a window again
            requestLayout();
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof MarginLayoutParams) {
            return new LayoutParams((MarginLayoutParams) p);
        }
        return new LayoutParams(p);
    }

    // ---- nested types ----

    /**
     * Creates and binds the item views, and tells observers about data changes.
     */
    public abstract static class Adapter<VH extends ViewHolder> {
        /**
         * Each list using the adapter registers one observer here.
         */
        private final ArrayList<AdapterDataObserver> observers = new ArrayList<>();
        private boolean hasStableIds;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        /**
         * NO_POSITION, -1, as long as the subclass gives no ids.
         */
        public long getItemId(int position) {
            return NO_POSITION;
        }

        /** Whether getItemId gives each item an id that stays with it across data changes. */
        public void setHasStableIds(boolean hasStableIds) {
            this.hasStableIds = hasStableIds;
        }

        public final boolean hasStableIds() {
            return hasStableIds;
        }

        /**
         * Records the view type, the key under which the pool later files the holder.
         */
        public final VH createViewHolder(ViewGroup parent, int viewType) {
            VH holder = onCreateViewHolder(parent, viewType);
            holder.itemViewType = viewType;
            return holder;
        }

        /**
         * position is set before onBindViewHolder, so getPosition already gives the new position
         * inside it.
         */
        public final void bindViewHolder(VH holder, int position) {
            holder.position = position;
            onBindViewHolder(holder, position);
        }

        public void onViewRecycled(VH holder) {
        }

        public void registerAdapterDataObserver(AdapterDataObserver observer) {
            observers.add(observer);
        }

        public void unregisterAdapterDataObserver(AdapterDataObserver observer) {
            observers.remove(observer);
        }

        public final void notifyDataSetChanged() {
            // Iterates backwards, so an observer removing itself in onChanged does not cause
            // another to be skipped.
            for (int i = observers.size() - 1; i >= 0; i--) {
                observers.get(i).onChanged();
            }
        }

        /**
         * Every narrower notification becomes a full data-set change, so the next layout rebinds
         * every reused view.
         */
        public final void notifyItemChanged(int position) {
            notifyDataSetChanged();
        }

        public final void notifyItemRangeChanged(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }
    }

    /**
     * Told when an adapter's data change.
     */
    public abstract static class AdapterDataObserver {
        public void onChanged() {
        }
    }

    /**
     * Holds an item view and the position it is bound to.
     */
    public abstract static class ViewHolder {
        public final View itemView;
        /**
         * NO_POSITION until bound; reset to NO_POSITION when the holder enters the pool.
         */
        int position = NO_POSITION;
        int itemViewType;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        public final int getPosition() {
            return position;
        }

        public final int getAdapterPosition() {
            return position;
        }

        public final int getItemViewType() {
            return itemViewType;
        }
    }

    /**
     * Layout params of an item; they link the item view to its holder.
     */
    public static class LayoutParams extends MarginLayoutParams {
        /**
         * Set by the Recycler each time it hands out a view; getChildViewHolder reads it.
         */
        ViewHolder viewHolder;
        final Rect decorInsets = new Rect();

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(LayoutParams source) {
            super((ViewGroup.LayoutParams) source);
        }

        /**
         * NO_POSITION for params not linked to a holder.
         */
        public int getViewPosition() {
            return viewHolder == null ? NO_POSITION : viewHolder.position;
        }

        public int getViewLayoutPosition() {
            return getViewPosition();
        }

        public int getViewAdapterPosition() {
            return getViewPosition();
        }
    }

    /**
     * Adds space around items and draws under or over them.
     */
    public abstract static class ItemDecoration {
        public void onDraw(Canvas c, FocusRecyclerView parent, State state) {
        }

        public void onDrawOver(Canvas c, FocusRecyclerView parent, State state) {
        }

        public void getItemOffsets(Rect outRect, View view, FocusRecyclerView parent, State state) {
            // Writes zero on all sides unless a subclass overrides it.
            outRect.set(0, 0, 0, 0);
        }
    }

    /**
     * What the current layout pass knows about the data.
     */
    public static class State {
        /**
         * The adapter's count as read at the start of the current layout pass.
         */
        int itemCount;

        public int getItemCount() {
            return itemCount;
        }
    }

    /**
     * Told when the list starts or stops scrolling and after each scroll step.
     */
    public abstract static class ScrollStateListener {
        public void onScrollStateChanged(FocusRecyclerView recyclerView, int newState) {
        }

        public void onScrolled(FocusRecyclerView recyclerView, int dx, int dy) {
        }
    }

    /**
     * Told when a layout caused by a data change starts (first position) and ends (last visible
     * position).
     */
    public interface OnLayoutDueToDataSetHasChangedListener {
        void onLayoutStart(int firstIndex);

        void onLayoutFinish(int lastIndex);
    }

    /**
     * Item change animations; items are rebound in place.
     */
    public static class ItemAnimator {
        private boolean supportsChangeAnimations = true;

        public void setSupportsChangeAnimations(boolean supports) {
            supportsChangeAnimations = supports;
        }
    }

    /**
     * Holders that left the list, kept by view type for reuse.
     */
    public static class RecycledViewPool {
        /**
         * Holders kept per view type; more are dropped instead of pooled.
         */
        private static final int DEFAULT_MAX = 5;
        private final SparseArray<ArrayList<ViewHolder>> scrap = new SparseArray<>();

        /**
         * Last in, first out; null when the type has nothing pooled, and the caller then creates a
         * new holder.
         */
        public ViewHolder getRecycledView(int viewType) {
            ArrayList<ViewHolder> list = scrap.get(viewType);
            if (list == null || list.isEmpty()) {
                return null;
            }
            return list.remove(list.size() - 1);
        }

        public void putRecycledView(ViewHolder holder) {
            int type = holder.itemViewType;
            ArrayList<ViewHolder> list = scrap.get(type);
            if (list == null) {
                list = new ArrayList<>();
                scrap.put(type, list);
            }
            // A holder already pooled is not added twice; a full list leaves the holder out, with
            // its position unchanged.
            if (list.size() < DEFAULT_MAX && !list.contains(holder)) {
                holder.position = NO_POSITION;
                list.add(holder);
            }
        }

        public void clear() {
            scrap.clear();
        }
    }

    /**
     * Hands views to the layout manager: the attached ones first, then pooled holders rebound,
     * then new ones.
     */
    final class Recycler {
        /**
         * scrapped holds this pass's removed children keyed by their position; laidOut holds every
         * view handed out in the pass, which clearScrap uses to find children with no place.
         */
        RecycledViewPool pool = new RecycledViewPool();
        private final SparseArray<View> scrapped = new SparseArray<>();
        private final java.util.HashSet<View> laidOut = new java.util.HashSet<>();
        boolean rebind;

        @SuppressWarnings("unchecked")
        View getViewForPosition(int position) {
            View view = scrapped.get(position);
            if (view != null) {
                scrapped.remove(position);
            } else {
                view = getViewByPosition(position);
            }
            if (view != null) {
                ViewHolder holder = getChildViewHolder(view);
                if (holder.itemViewType != adapter.getItemViewType(position)) {
                    if (view.getParent() == FocusRecyclerView.this) {
                        recycleChild(view);
                    } else {
                        recycleDetached(view);
                    }
                } else {
                    if (rebind) {
                        adapter.bindViewHolder(holder, position);
                    }
                    laidOut.add(view);
                    return view;
                }
            }
            int type = adapter.getItemViewType(position);
            ViewHolder holder = pool.getRecycledView(type);
            if (holder == null) {
                holder = adapter.createViewHolder(FocusRecyclerView.this, type);
            }
            // Every item view ends up with this class's params, so the holder link is always
            // there.
            ViewGroup.LayoutParams p = holder.itemView.getLayoutParams();
            LayoutParams lp;
            if (p == null) {
                lp = (LayoutParams) generateDefaultLayoutParams();
            } else if (!(p instanceof LayoutParams)) {
                lp = (LayoutParams) generateLayoutParams(p);
            } else {
                lp = (LayoutParams) p;
            }
            lp.viewHolder = holder;
            holder.itemView.setLayoutParams(lp);
            adapter.bindViewHolder(holder, position);
            laidOut.add(holder.itemView);
            return holder.itemView;
        }

        /**
         * Removes every child but the one holding focus into the scrap, to be reused by position
         * in this layout pass.
         */
        void scrapAll() {
            laidOut.clear();
            for (int i = getChildCount() - 1; i >= 0; i--) {
                View child = getChildAt(i);
                if (!child.hasFocus()) {
                    scrapped.put(getChildPosition(child), child);
                    removeViewInLayout(child);
                }
            }
        }

        /**
         * Scrapped views that the layout did not take back go to the pool, and so does a kept
         * focused child that no longer has a place.
         */
        void clearScrap() {
            for (int i = 0; i < scrapped.size(); i++) {
                recycleDetached(scrapped.valueAt(i));
            }
            scrapped.clear();
            for (int i = getChildCount() - 1; i >= 0; i--) {
                View child = getChildAt(i);
                if (!laidOut.contains(child)) {
                    recycleChild(child);
                }
            }
            laidOut.clear();
        }

        /**
         * Detaches without requesting a layout, then pools.
         */
        void recycleChild(View child) {
            removeViewInLayout(child);
            recycleDetached(child);
        }

        void recycleView(View view) {
            recycleDetached(view);
        }

        @SuppressWarnings("unchecked")
        private void recycleDetached(View view) {
            ViewHolder holder = getChildViewHolder(view);
            if (holder == null) {
                return;
            }
            if (view == lastSelectedView) {
                lastSelectedView = null;
            }
            if (adapter != null) {
                adapter.onViewRecycled(holder);
            }
            pool.putRecycledView(holder);
        }

        /**
         * Runs backwards because each removal shifts the later indices.
         */
        void recycleAll() {
            for (int i = getChildCount() - 1; i >= 0; i--) {
                recycleChild(getChildAt(i));
            }
        }

        /**
         * After this no view or holder of the old adapter is kept.
         */
        void clearAll() {
            recycleAll();
            scrapped.clear();
            pool.clear();
        }
    }
}
