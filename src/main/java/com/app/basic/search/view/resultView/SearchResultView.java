/*
 * Holds the search result list and can move focus to its first child once layout has produced it.
 * The owner sets a one-shot flag with setListNeedFocus. Every layout pass then posts a task that,
 * while the flag is set and the list has a first child, focuses that child through the nearest
 * FocusManagerLayout ancestor and clears the flag.
 */
package com.app.basic.search.view.resultView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewParent;

import com.app.basic.R;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusRecyclerView;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.plugin.res.ResManager;

public class SearchResultView extends FocusRelativeLayout {

    private FocusRecyclerView recyclerView;

    /**
     * One-shot flag: it stays true until a layout pass finds a first child, then it is cleared.
     */
    private boolean needFocus = false;
    private Runnable focusRunnable = new Runnable() {
        @Override
        public void run() {
            if (needFocus && recyclerView.getChildAt(0) != null) {
                // Needs a FocusManagerLayout ancestor; getFocusManagerLayout returns null when
                // there is none.
                getFocusManagerLayout().setFocusedView(recyclerView.getChildAt(0), FOCUS_DOWN);
                needFocus = false;
            }
        }
    };

    public SearchResultView(Context context) {
        super(context);
        initView(context);
    }

    public SearchResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SearchResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setClipChildren(false);
        ResManager.getInstance().inflate(R.layout.search_result_view, this, true);
        this.recyclerView = (FocusRecyclerView) findViewById(R.id.search_result_recycler_view);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Removing before posting collapses a burst of layout passes into one focus attempt after
        // the last pass.
        removeCallbacks(focusRunnable);
        postDelayed(focusRunnable, 1);
    }

    public void setListNeedFocus(boolean needFocus) {
        this.needFocus = needFocus;
    }

    /**
     * Walks up the parents until it finds a FocusManagerLayout, and returns null if it reaches the
     * top without one.
     */
    public FocusManagerLayout getFocusManagerLayout() {
        ViewParent parent = getParent();
        while (!(parent instanceof FocusManagerLayout)) {
            if (parent == null) {
                break;
            }
            parent = parent.getParent();
        }
        if (parent instanceof FocusManagerLayout) {
            return (FocusManagerLayout) parent;
        } else {
            return null;
        }
    }
}
