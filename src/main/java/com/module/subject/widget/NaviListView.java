/*
 * Vertical recycler list for the nav column that does not take focus itself: the view is not
 * focusable, and onRequestFocusInDescendants always refuses. It tracks one last selected item and
 * keeps the View selected flag on that item, which NavDoubleListView relies on when switching
 * groups.
 */
package com.module.subject.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusRecyclerView;
import com.telvino.lib.uisdk.widget.LinearLayoutManager;

public class NaviListView extends FocusRecyclerView{
    private LinearLayoutManager layoutManager;
    private View lastSelectedView;



    public NaviListView(Context context) {
        super(context);

        initLayout();
    }

    public NaviListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initLayout();
    }

    public NaviListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initLayout();
    }


    /**
     * Every constructor runs the same setup: a linear layout manager that recycles children on
     * detach, no change animations, and 200 scaled pixels of preload and preview space at top and
     * bottom.
     */
    private void initLayout() {
        setFocusable(false);
        setClipChildren(false);

        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setRecycleChildrenOnDetach(true);
        setLayoutManager(layoutManager);
        setHasChildOverlappingRendering(true);
        getItemAnimator().setSupportsChangeAnimations(false);
        setDisableVerticalParentFocusSearch(true);

        setPreloadBottomSpace(ScaleUtil.scale(200));
        setPreloadTopSpace(ScaleUtil.scale(200));

        setPreviewTopLength(ScaleUtil.scale(200));
        setPreviewBottomLength(ScaleUtil.scale(200));
    }


    @Override
    public View getLastSelectedView() {
        return lastSelectedView;
    }

    @Override
    public void setLastSelectedView(View lastSelectedView) {
        // Clears the selected flag on the previous item first, so only the item tracked here stays
        // selected; passing null just clears it.
        if (this.lastSelectedView != null) {
            this.lastSelectedView.setSelected(false);
        }
        this.lastSelectedView = lastSelectedView;
        if (this.lastSelectedView != null) {
            this.lastSelectedView.setSelected(true);
        }
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        // Refusing here means directional focus requests do not move into the items.
        return false;
    }

    /**
     * Both visible-position helpers read the layout manager created in initLayout.
     */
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
}
