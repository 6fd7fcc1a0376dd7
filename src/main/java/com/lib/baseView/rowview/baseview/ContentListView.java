/*
 * A vertical row list for D-pad navigation that keeps the focused item inside a band of the screen
 * and puts focus back after rows are rebound, after long jumps and when a saved position is
 * resumed. An internal scroll listener wraps any listener set from outside. It records the scroll
 * state, blocks focus moves while the list is moving, passes the state to each attached RowView
 * and to the outside listener, and reports idle and start events to an UpdateListener. Focus is
 * restored by posted runnables. focusRetryTask retries while no children are laid out, and
 * focusAfterScrollTask picks a focus in the target row once a long smooth scroll has settled. A
 * refreshing flag opened by setRefreshStatus is cleared later by a main-looper Handler.
 */
package com.lib.baseView.rowview.baseview;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.telvino.lib.uisdk.util.KeyUtil;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.focus.FocusNavigator;
import com.telvino.lib.uisdk.focus.Focusable;
import com.telvino.lib.uisdk.focus.PreviewProvider;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusRecyclerView;
import com.lib.baseView.rowview.contentupdate.UpdateListener;
import com.lib.baseView.rowview.resume.ResumeData;
import com.lib.card.model.ModuleInfo;
import com.lib.common.R;
import com.quadarix.rowreuse.data.RowData;
import com.quadarix.rowreuse.base.RowItemBinder;
import com.quadarix.rowreuse.baseview.FocusRowRecycleView;
import com.quadarix.rowreuse.baseview.RowView;
import com.quadarix.rowreuse.holder.RowViewHolder;

import java.util.ArrayList;

public class ContentListView extends FocusRowRecycleView {
    /**
     * True from setRefreshStatus(true) until the handler's message 4 arrives; read back through
     * initView.
     */
    private boolean refreshing;
    /**
     * Target adapter position and pixel offset stored by setPendingFocus and reused by
     * smoothScrollToFocus, focusRetryTask, focusAfterScrollTask and tryFocusNearRow.
     */
    private int focusPosition;
    private int focusOffset;
    /**
     * retryCount starts at 1 and each empty run reposts after retryCount * 50 ms while retryCount
     * <= 3, so an empty list is probed at 50, 100, 200 and 350 ms after setPendingFocus and then
     * no longer.
     */
    private static final int MAX_RETRY = 4;
    private int retryCount;

    /**
     * Latest state from onScrollStateChanged; 0 means idle.
     */
    private int scrollState = 0;

    /**
     * Holds the find_focus_view tag while it is cleared for a focus search, so it can be put back
     * afterwards.
     */
    private Object savedFindFocusTag;
    private UpdateListener scrollStateListener;
    /**
     * Lets updateScrollListenerState report each idle and each start only once per transition.
     */
    private int lastScrollState = 0;

    /**
     * Set for a long smoothScrollToFocus; the idle notification then posts focusAfterScrollTask,
     * which clears it.
     */
    private boolean pendingFocusScroll;

    private FocusRecyclerView.ScrollStateListener externalScrollListener;
    /**
     * Always the listener registered on the superclass; outside listeners only receive what it
     * forwards.
     */
    private FocusRecyclerView.ScrollStateListener scrollListener = new FocusRecyclerView.ScrollStateListener() {
        // -2 marks that a moving state was already forwarded from onScrolled; 0 or a positive
        // value is the raw state otherwise.
        private int previousState;

        @Override
        public void onScrollStateChanged(FocusRecyclerView recyclerView, int state) {
            super.onScrollStateChanged(recyclerView, state);
            scrollState = state;
            updateScrollListenerState(state, 0);
            if (state == 0) {
                // -2: 滚动状态已在 onScrolled 中转发, 静止时需再次通知
                if (this.previousState == -2) {
                    this.previousState = -1;
                    updateFocusState(state);
                    if (externalScrollListener != null) {
                        externalScrollListener.onScrollStateChanged(recyclerView, state);
                    }
                }
            }
            this.previousState = state;
        }

        @Override
        public void onScrolled(FocusRecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (Math.abs(dx) > 0 || Math.abs(dy) > 0) {
                if (this.previousState > 0) {
                    updateFocusState(this.previousState);
                    if (externalScrollListener != null) externalScrollListener.onScrollStateChanged(recyclerView, this.previousState);
                    this.previousState = -2;
                }
                if (externalScrollListener != null) externalScrollListener.onScrolled(recyclerView, dx, dy);
            }
            // Runs on every callback, including dy 0, so the idle and start tracking sees each
            // frame.
            updateScrollListenerState(scrollState, dy);
        }

    };

    /**
     * Moving states block focus changes in FocusManagerLayout; on idle the block lifts and
     * scrollFocusedIntoView may start a correcting scroll.
     */
    private void updateFocusState(int state) {
        getFocusManagerLayout().setFocusBlocked(state != 0);
        notifyRowsScrollState(state);
        scrollFocusedIntoView(state);
    }

    public ContentListView(Context context) {
        super(context);
        init();
    }
    public ContentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public ContentListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The list itself takes no focus, so focus lands on row items; the overridden
     * setOnScrollListener keeps the internal listener installed.
     */
    private void init() {
        setFocusable(false);
        setIgnoreMoveLength(ScaleUtil.scale(40));
        setOnScrollListener(scrollListener);
        setDefaultFocusEnabled(false);
    }

    @Override
    public void setOnScrollListener(FocusRecyclerView.ScrollStateListener scrollStateListener) {
        if (scrollStateListener != scrollListener) {
            externalScrollListener = scrollStateListener;
        }
        super.setOnScrollListener(scrollListener);
    }

    private boolean ignoreIdle;
    public void setIgnoreIDLE(boolean ignore) {
        this.ignoreIdle = ignore;
    }

    /**
     * Reports whether a refresh window opened by setRefreshStatus(true) is still active.
     */
    public boolean initView() {
        return refreshing;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        boolean ret = super.dispatchKeyEvent(event);
        if (ret && event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = KeyUtil.getKeyCode(event);
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    scrollFocusedIntoView(scrollState);
                    break;
            }
        }
        return ret;
    }

    /**
     * Returns false when it consumed an ignored idle or started a smooth scroll, and true in every
     * other case, including touch mode or a non-idle state.
     */
    public boolean scrollFocusedIntoView(int state) {
        if (isInTouchMode()) return true;

        if (state == 0) {
            // 当本次是由于滚动引起的IDLE时, 不再进行处理!
            if (ignoreIdle) {
                ignoreIdle = false;
                return false;
            }

            int TOP_QUARTER = 0;
            int BOTTOM_QUARTER = 0;
            View focusView = getFocusManagerLayout().getFocusedView();
            if (focusView == null) {
                focusView = getLastSelectedView();
                if (focusView != null) {
                    getFocusManagerLayout().setFocusedView(focusView, View.FOCUS_DOWN);
                }
            }
            if (focusView == null) {
                return true;
            }

            int[] loc = new int[2];
            focusView.getLocationOnScreen(loc);

            int delta = 0;
            int TOP_MAX = Integer.MAX_VALUE;
            int BOTTOM_MAX = Integer.MAX_VALUE;
            float scroll = 0;

            int height = focusView.getHeight();

            // A PreviewProvider focus view sets the band at a quarter of its own preview lengths;
            // otherwise a third of this list's lengths is used. Example: a list top length of 300
            // gives a band of 100, so a focus top at y 40 yields scroll 60 and delta 100.
            if (focusView instanceof PreviewProvider) {
                TOP_MAX = ((PreviewProvider) focusView).getPreviewTopLength();
                BOTTOM_MAX = ((PreviewProvider) focusView).getPreviewBottomLength();

                TOP_QUARTER = TOP_MAX / 4;
                BOTTOM_QUARTER = BOTTOM_MAX / 4;
            }

            // A PreviewProvider that returns Integer.MAX_VALUE also falls back to the list's own
            // lengths.
            if (TOP_MAX == Integer.MAX_VALUE) TOP_QUARTER = (int)(this.getPreviewTopLength() / 3f);
            if (BOTTOM_MAX == Integer.MAX_VALUE) BOTTOM_QUARTER = (int)(this.getPreviewBottomLength() / 3f);

            if (loc[1] < TOP_QUARTER) { //当前位置过于靠上!
                scroll = TOP_QUARTER - loc[1];
                delta = TOP_QUARTER;
            } else if (ScaleUtil.screenHeight - loc[1] - height < BOTTOM_QUARTER) { // 过于靠下
                scroll = BOTTOM_QUARTER - (ScaleUtil.screenHeight - loc[1] - height);
                delta = ScaleUtil.screenHeight - BOTTOM_QUARTER - height;
            }

            // The RowView must be the focus view's parent or grandparent; the params of the child
            // directly inside it supply the top margin that is taken off the offset.
            if (delta != 0) {
                ViewGroup.LayoutParams params = focusView.getLayoutParams();
                View m = (View) focusView.getParent();
                // A focus view with no parent is detached, so focus is chosen again from the top.
                if (m == null) {
                    recycleViews(true);
                    return true;
                }
                if (!(m instanceof RowView)) {
                    params = m.getLayoutParams();
                    m = (View) m.getParent();
                }
                if (m instanceof RowView) {
                    int row = ((FocusRecyclerView.LayoutParams) m.getLayoutParams()).getViewLayoutPosition();
                    // A layout position of -1, which a row has before it is laid out, falls back
                    // to the index carried by its ModuleInfo.
                    if (row < 0) {
                        RowData data = ((RowView) m).getData();
                        if (data instanceof ModuleInfo) {
                            row = ((ModuleInfo) data).getIndex();
                        }
                    }
                    int offset;
                    if (params instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
                        offset = delta - marginParams.topMargin;
                    } else {
                        offset = delta;
                    }
                    if (row >= 0) {
                        ignoreIdle = true;
                        // The duration follows the distance, clamped to 400..600 ms: 60 px gives
                        // 400 ms and 1000 px gives 600 ms.
                        smoothScrollToPositionWithOffset(row, offset, (int) (scroll >= 600f ? 600f : scroll <= 400f ? 400f : scroll));
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Only direct RowView children are told the state; an idle that ends a long focus scroll then
     * schedules focusAfterScrollTask.
     */
    private void notifyRowsScrollState(int state) {
        int N = this.getChildCount();
        for (int i = 0; i < N; i++) {
            View v = this.getChildAt(i);
            if (v instanceof RowView) {
                ((RowView)v).onScrollStateChanged(state);
            }
        }
        if (pendingFocusScroll && state == 0) {
            post(focusAfterScrollTask);
        }
    }

    /**
     * Idle is reported once per transition, with the screen y of the first visible item, or 0 if
     * none. A zero dy resets lastScrollState to 0, so the next nonzero dy with a moving state
     * reports a start again.
     */
    private void updateScrollListenerState(int scrollState, int scrollY) {
        if (scrollStateListener != null) {
            if (scrollState == 0 && scrollState != lastScrollState) {
                //静止时
                lastScrollState = scrollState;
                int pos = getLayoutManager().findFirstVisibleItemPosition();
                int offset = 0;
                if (-1 != pos) {
                    View v = this.getLayoutManager().findViewByPosition(pos);
                    if (v != null) {
                        int[] loc = new int[2];
                        v.getLocationOnScreen(loc);
                        offset = loc[1];
                    }
                }
                scrollStateListener.onScrollIdle(offset);
            } else if (scrollY == 0) {
                //相对静止! 速度为0
                lastScrollState = 0;
            } else if (scrollState != lastScrollState) {
                //有速度, 且与上一次的状态不一样时  !
                lastScrollState = scrollState;
                scrollStateListener.onScrollStart();
            }
        }
    }

    /**
     * The search rectangle sits just above the row at focusPosition, so a downward search picks
     * its top-most focusable. If none is found and focus is lost, the saved rectangle is tried
     * first, then a fresh pick from the top.
     */
    private Runnable focusAfterScrollTask = new Runnable() {
        @Override
        public void run() {
            if (isInTouchMode()) return ;

            boolean hasFocus = false;
            if (pendingFocusScroll) {
                View child = getLayoutManager().findViewByPosition(focusPosition);
                if (child != null) {
                    if (child instanceof ViewGroup) {
                        //找到合适的Focus View
                        Rect r = new Rect(0, -2, 1, -1);
                        View nextFocus = FocusNavigator.getInstance().findNextFocus(((ViewGroup)child), r, FOCUS_DOWN);
                        FocusManagerLayout selector = getFocusManagerLayout();
                        if (nextFocus != null && selector != null) {
                            selector.setFocusedView(nextFocus, FOCUS_DOWN);
                            hasFocus = true;
                        }
                    }
                }
            }

            if (!hasFocus && getFocusManagerLayout().isFocusLost()) {
                if (getFocusManagerLayout().resumeLastFocusRect()) {
                    return;
                }
                recycleViews(true);
            }

            getFocusManagerLayout().setFocusBlocked(false);
            pendingFocusScroll = false;
        }
    };

    /**
     * Message 4 ends the refresh window; removeMessages drops any duplicate still queued.
     */
    private Handler refreshHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    removeMessages(4);
                    refreshing = false;
                    break;
            }
        }
    };

    /**
     * 绑定列数据, 并恢复焦点
     */
    public void bindRowData(int row, ModuleInfo info) {
        resetFocusLayout();
        int first, last, N = getChildCount();
        if (N > 0) {
            first = ((FocusRecyclerView.LayoutParams) getChildAt(0).getLayoutParams()).getViewLayoutPosition();
            last = ((FocusRecyclerView.LayoutParams) getChildAt(N - 1).getLayoutParams()).getViewLayoutPosition();
            if (row >= first && row <= last) {
                View child = getChildAt(row - first);
                FocusRecyclerView.ViewHolder holder = getChildViewHolder(child);
                if (holder instanceof RowViewHolder) {
                    ((RowViewHolder)holder).setRow(info);
                }
            }
            post(focusAfterScrollTask);
        }
    }

    public void resetFocusLayout() {
        FocusManagerLayout layout = getFocusManagerLayout();
        if (layout != null) {
            layout.setFocusBlocked(true);
            layout.saveLastFocusRect();
        }
    }

    /**
     * true opens a 2000 ms window and restarts it if called again; false cuts whatever is left to
     * 200 ms.
     */
    public void setRefreshStatus(boolean style) {
        if (style) {
            refreshHandler.removeMessages(4);
            refreshing = true;
            refreshHandler.sendEmptyMessageDelayed(4,2000);
        } else {
            refreshHandler.removeMessages(4);
            refreshHandler.sendEmptyMessageDelayed(4,200);
        }
    }

    /**
     * Position 0 causes no jump; the scroll stays where it is. The retry chain then starts, with
     * its first run after 50 ms.
     */
    public void setPendingFocus(int position, int offset) {
        focusPosition = position;
        focusOffset = offset;
        if (focusPosition > 0)
            scrollToPositionWithOffset(focusPosition, offset);
        retryCount = 1;
        postDelayed(focusRetryTask, retryCount * 50);
    }

    /**
     * The distance is counted in rows from the last visible item. Example: last 3 and target 5
     * give 200 ms, and the retry task focuses at the end. Last 20 and target 2 give 18 * 40 = 720
     * ms, and focus follows on idle. The cap of 20000 ms is reached at 500 rows.
     */
    public void smoothScrollToFocus() {
        int lastPosition = getLayoutManager().findLastVisibleItemPosition();
        int df = Math.abs(lastPosition - focusPosition);
        int duration = Math.min(20000, df <= 5 ? lastPosition <= 1 ? 10 : 200 : df * 40);
        ignoreIdle = true;
        if (df <= 5) {
            smoothScrollToPositionWithOffset(focusPosition, focusOffset, duration);
            postDelayed(focusRetryTask, duration);
        } else {
            pendingFocusScroll = true;
            smoothScrollToPositionWithOffset(focusPosition, focusOffset, duration);
        }
    }

    /**
     * Scans forward from position to the first laid-out row that holds a focusable non-row item;
     * an out-of-range item index falls back to item 0. Any exception during the lookup makes it
     * return false.
     */
    private boolean focusRowAt(int position, int arg) {
        try {
            View child;
            do {
                child = getLayoutManager().findViewByPosition(position);
                position ++;
            } while (!findDirectChild(child) && position < getAdapter().getItemCount());

            if (child != null && child instanceof RowView) {
                if (arg >= ((RowView)child).getChildCount()) {
                    arg = 0;
                }
                child = ((RowView)child).getItemAt(arg).getFocusView();
                setLastSelectedView(child);
                FocusNavigator.getInstance().reset();
                getFocusManagerLayout().setFocusedView(child, View.FOCUS_DOWN);
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * The find_focus_view tag is cleared for the search and restored afterwards. The 1x1 rectangle
     * at the origin makes the downward search start from the top of the list, and the refresh
     * window is shortened.
     */
    private void recycleViews(boolean scroll) {
        savedFindFocusTag = getTag(R.id.find_focus_view);
        setTag(R.id.find_focus_view, null);
        FocusManagerLayout layout = getFocusManagerLayout();
        View v = FocusNavigator.getInstance().findNextFocus(this, new Rect(0, 0, 1, 1), FOCUS_DOWN);
        if (scroll) {
            layout.setFocusedView(v, FOCUS_DOWN);
        } else {
            layout.setFocusedViewWithoutAnimation(v, FOCUS_DOWN);
        }
        setRefreshStatus(false);
        setTag(R.id.find_focus_view, savedFindFocusTag);
    }

    /**
     * Picks a focus only if none is set, and always shortens the refresh window.
     */
    public void ensureFocus() {
        if (getFocusManagerLayout().getFocusedView() == null) {
            recycleViews(true);
        }
        setRefreshStatus(false);
    }

    /**
     * Rows that only contain nested RowViews do not count; a Focusable leaf item is required.
     */
    private boolean findDirectChild(View child) {
        if (child instanceof RowView) {
            ArrayList<View> views = child.getFocusables(FOCUS_DOWN);
            if (views == null) {
                return false;
            }
            for (View v : views) {
                if (!(v instanceof RowView) && v instanceof com.telvino.lib.uisdk.focus.Focusable) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Pending resume data takes precedence over focusPosition and is used once; either way the
     * refresh window is shortened when children exist.
     */
    private Runnable focusRetryTask = new Runnable() {
        @Override
        public void run() {
            if (getChildCount() == 0) {
                if (retryCount <= MAX_RETRY - 1) {
                    postDelayed(focusRetryTask, retryCount * 50);
                }
                retryCount ++;
            } else {
                if (pendingResumeData != null) {
                    if (!focusRowAt(pendingResumeData.position, pendingResumeData.childIndex)) {
                        recycleViews(true);
                    }
                    pendingResumeData = null;
                } else if (!focusRowAt(focusPosition, 0)) {
                    recycleViews(true);
                }
                setRefreshStatus(false);
            }
        }
    };

    /**
     * Returns true when it started scrolling toward the focus row, because that row is off screen
     * or its nearest focusable is not the current focus. Returns false for a negative
     * focusPosition, when no focusable is found, or when that item already has focus.
     */
    public boolean tryFocusNearRow() {
        if (focusPosition >= 0) {
            int position = focusPosition;
            View child;
            do {
                child = getLayoutManager().findViewByPosition(position);
                position ++;
                if (child == null) break;
            } while (!findDirectChild(child) && position < getAdapter().getItemCount());

            if (child == null || !(child instanceof ViewGroup)) {
                smoothScrollToFocus();
                return true;
            }
            savedFindFocusTag = getTag(R.id.find_focus_view);
            setTag(R.id.find_focus_view, null);
            //在当前子区域内寻找最近的Focus! 必须!
            Rect r = new Rect(0, -2, 0, -1);
            child = FocusNavigator.getInstance().findNextFocus((ViewGroup) child, r, FOCUS_DOWN);
            setTag(R.id.find_focus_view, savedFindFocusTag);
            if (child == null) {
                return false;
            }

            if (child != getFocusManagerLayout().getFocusedView()) {
                smoothScrollToFocus();
                return true;
            }
        }
        return false;
    }

    /**
     * true restores toward a row with the retry chain; false only re-runs the after-scroll focus
     * pick.
     */
    public void applyPosition(boolean toRow, int pos, int offset) {
        if (toRow) {
            setPendingFocus(pos, offset);
        } else {
            post(focusAfterScrollTask);
        }
    }

    private ResumeData pendingResumeData;
    /**
     * resumeData must be non-null. The retry task is posted without delay because the jump has
     * already been requested from the layout manager.
     */
    public void setResumeData(ResumeData resumeData) {
        pendingResumeData = resumeData;
        setRefreshStatus(true);
        getLayoutManager().scrollToPositionWithOffset(pendingResumeData.position, pendingResumeData.offset);
        post(focusRetryTask);
    }

    /**
     * Walks up from the last selected view to the nearest RowItemBinder and records its adapter
     * position, its top in this list's coordinates and the index of the child holding the
     * selection. It returns null if nothing is selected, no binder is found or mapping the
     * rectangle throws.
     */
    public ResumeData getResumeData() {
        View v = getLastSelectedView();
        if (v == null) return null;
        RowItemBinder holder = null;
        int index = 0;
        if (v instanceof RowItemBinder) {
            index = 0;
            holder = ((RowItemBinder) v);
        } else {
            while (holder == null && v != null) {
                if (v.getParent() instanceof RowItemBinder) {
                    holder = (RowItemBinder) v.getParent();
                    index = ((ViewGroup) holder).indexOfChild(v);
                } else if (v.getParent() instanceof View) {
                    v = (View) v.getParent();
                } else {
                    break;
                }
            }
        }
        if (holder == null) {
            return null;
        } else {
            ResumeData data = new ResumeData();
            data.position = ((FocusRecyclerView.LayoutParams)((View)holder).getLayoutParams()).getViewAdapterPosition();
            Rect rect = new Rect();
            try {
                ((View) holder).getDrawingRect(rect);
                offsetDescendantRectToMyCoords((View) holder, rect);
            } catch (Exception e) {
                return null;
            }
            data.offset = rect.top;
            data.childIndex = index;
            return data;
        }
    }

    public void setScrollStateListener(UpdateListener scrollStateCallback) {
        scrollStateListener = scrollStateCallback;
    }

    /**
     * Stops the retry chain so it does not keep reposting for a detached list.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(focusRetryTask);
    }
}
