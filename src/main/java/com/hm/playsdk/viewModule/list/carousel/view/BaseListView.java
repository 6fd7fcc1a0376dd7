/*
 * Builds a list panel from an inflated layout that holds a recycler list inside a content area,
 * left and right arrow tips, an error text and a progress area. Callers switch these parts on and
 * off through the setters. setErrorTipVisibleWithAlpha shows one of the error tip and the list and
 * hides the other, and showing progress hides the content area and the error tip. Play state is
 * applied by walking the recycler's attached children and calling startPlaying or stopPlaying on
 * those that are PlayableItemView. Hidden states use INVISIBLE rather than GONE, so hidden parts
 * keep their layout space.
 */
package com.hm.playsdk.viewModule.list.carousel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusRecyclerView;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.hm.playsdk.R;
import com.hm.playsdk.viewModule.list.carousel.view.item.PlayableItemView;
import com.plugin.res.ResManager;

public class BaseListView extends FocusRelativeLayout {

    private FocusRecyclerView recyclerView;
    private FocusRelativeLayout contentLayout;
    private FocusRelativeLayout leftTipLayout;
    private FocusRelativeLayout rightTipLayout;

    private FocusTextView errorTipView;
    private FocusRelativeLayout progressLayout;
    private boolean enabled = false;
    private boolean animDirection = false;

    public BaseListView(Context context) {
        super(context);
        initViews();
    }

    public BaseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BaseListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // The layout is attached to this view, so every findViewById below depends on this inflate
        // running first.
        ResManager.getInstance().inflate(R.layout.view_base_list, this, true);

        contentLayout = (FocusRelativeLayout) findViewById(R.id.content_layout_view);
        recyclerView = (FocusRecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setAlpha(1.0f);
        recyclerView.setFocusMemoryEnabled(true);
        leftTipLayout = (FocusRelativeLayout) findViewById(R.id.left_tip_layout_view);

        leftTipLayout.setBackgroundResource(R.drawable.channel_list_shadow);

        rightTipLayout = (FocusRelativeLayout) findViewById(R.id.right_tip_layout_view);

        errorTipView = (FocusTextView) findViewById(R.id.error_tip_txt_view);
        // The error tip and progress area start hidden, so a new panel shows the list until a
        // setter changes that.
        errorTipView.setVisibility(View.INVISIBLE);

        progressLayout = (FocusRelativeLayout) findViewById(R.id.progress_layout_view);
        progressLayout.setVisibility(View.INVISIBLE);

        ((FocusImageView) findViewById(R.id.left_tip_img_view)).setImageResource(R.drawable.ic_channel_list_arrow_right);
        ((FocusImageView) findViewById(R.id.right_tip_img_view)).setImageResource(R.drawable.ic_channel_list_arrow_left);
    }

    public void setLeftIconVisible(boolean isShow) {
        if (isShow) {
            leftTipLayout.setVisibility(View.VISIBLE);
        } else {
            leftTipLayout.setVisibility(View.INVISIBLE);
        }
    }

    public void setRightIconVisible(boolean isShow) {
        if (isShow) {
            rightTipLayout.setVisibility(View.VISIBLE);
        } else {
            rightTipLayout.setVisibility(View.INVISIBLE);
        }
    }

    public void setListViewVisible(boolean isShow) {
        if (isShow) {
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.INVISIBLE);
        }
    }

    public void setAnimDirection(boolean isReverse) {
        this.animDirection = isReverse;
    }

    /**
     * Reads only the recycler's own visibility flag, so this is true even while the content area
     * or this panel is hidden.
     */
    public boolean isListViewVisible() {
        return recyclerView.getVisibility() == View.VISIBLE;
    }

    public FocusRecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setContentLayoutVisible(boolean isVisibility) {
        if (isVisibility) {
            contentLayout.setVisibility(VISIBLE);
        } else {
            contentLayout.setVisibility(INVISIBLE);
        }
    }

    public FocusTextView getErrorTipView() {
        return errorTipView;
    }

    /**
     * The error tip wins only when it is VISIBLE; otherwise the recycler is returned even if it is
     * itself invisible, for example while progress is shown.
     */
    public View getShowView() {
        View view = recyclerView;
        if (errorTipView.getVisibility() == View.VISIBLE) {
            view = errorTipView;
        }
        return view;
    }

    public View getLastSelectedView() {
        return recyclerView.getLastSelectedView();
    }

    public void setLastSelectedView(View view) {
        recyclerView.setLastSelectedView(view);
    }

    /** Shows either the error tip or the list, applying the given alpha to the one shown. */
    public void setErrorTipVisibleWithAlpha(boolean isShowErrorTip, float alpha) {
        // Alpha is applied only to the view being shown, so the hidden one keeps whatever alpha it
        // had before.
        if (isShowErrorTip) {
            errorTipView.setAlpha(alpha);
            errorTipView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        } else {
            recyclerView.setAlpha(alpha);
            errorTipView.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hiding progress does not restore the content area or the error tip, so callers must show
     * them again with setContentLayoutVisible or setErrorTipVisibleWithAlpha.
     */
    public void setProgressVisible(boolean isVisible) {
        if (isVisible) {
            progressLayout.setVisibility(VISIBLE);
            contentLayout.setVisibility(INVISIBLE);
            errorTipView.setVisibility(View.INVISIBLE);
        } else {
            progressLayout.setVisibility(INVISIBLE);
        }
    }

    /** Marks the item whose tag equals the given id as playing and clears the others. */
    public void setViewPlayState(String assetId) {
        View itemView;
        // Only views currently attached to the recycler are visited, so items bound after this
        // call are not updated by it.
        int count = recyclerView.getChildCount();
        for (int i = 0; i < count; i++) {
            itemView = recyclerView.getChildAt(i);
            if (itemView instanceof PlayableItemView) {
                // assetId is the receiver of equals, so a null id throws, while an item with a
                // null or different tag is stopped; with id "a7", only the child tagged "a7"
                // starts and every other playable child stops.
                if (assetId.equals(itemView.getTag())) {
                    ((PlayableItemView)itemView).startPlaying();
                } else {
                    ((PlayableItemView)itemView).stopPlaying();
                }
            }
        }
    }

    /**
     * Uses the same walk as setViewPlayState but stops every attached playable item, whatever its
     * tag.
     */
    public void stopAllItems() {
        View itemView;
        int count = recyclerView.getChildCount();
        for (int i = 0; i < count; i++) {
            itemView = recyclerView.getChildAt(i);
            if (itemView instanceof PlayableItemView) {
                ((PlayableItemView)itemView).stopPlaying();
            }
        }
    }

    /**
     * Only delegates to the parent, so drawing is the same as in FocusRelativeLayout.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }
}
