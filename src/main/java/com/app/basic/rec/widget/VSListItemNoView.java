/*
 * Builds one fixed match row in init: a poster view pinned top right, a single-line title with the
 * start time below it, and a centered subtitle pinned to the bottom. It then attaches focus params
 * and a focus frame. setData fills only the three texts from a VsMatch. The row index is stored
 * for PositionHolder callers through getPosition and setPosition.
 */
package com.app.basic.rec.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.app.basic.rec.model.VsMatch;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.common.R;
import com.lib.util.DateUtil;
import com.plugin.res.ResManager;

/**
 * One match row in the schedule list: a poster at top right, title, start time, and subtitle along
 * the bottom.
 */
public class VSListItemNoView extends FocusRelativeLayout implements PositionHolder {

    private FocusImageView posterView;
    private FocusTextView titleView;
    private FocusTextView timeView;
    private FocusTextView subtitleView;

    private int position;

    public VSListItemNoView(Context context) {
        super(context);
        init(context);
    }

    public VSListItemNoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public VSListItemNoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Each row takes focus itself, unlike RecVSListWidget, which sets itself not focusable and
        // passes focus to its children.
        setFocusable(true);
        setClipChildren(false);
        posterView = new FocusImageView(context);
        posterView.setScaleType(ImageView.ScaleType.FIT_XY);
        // 72*30
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(ScaleUtil.scale(72), ScaleUtil.scale(30));
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams1.setMargins(0, ScaleUtil.scale(10), ScaleUtil.scale(12), 0);
        addView(posterView, layoutParams1);

        titleView = new FocusTextView(context);
        // The generated id lets timeView be placed below the title with RelativeLayout.BELOW.
        titleView.setId(View.generateViewId());
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextSize(0, ScaleUtil.scale(22));
        titleView.setTextColor(Color.parseColor("#66ffffff"));
        // Title is capped at 156 wide and ends in an ellipsis, so long titles do not run into the
        // poster.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ScaleUtil.scale(156), RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.setMargins(ScaleUtil.scale(18), ScaleUtil.scale(12), 0, 0);
        addView(titleView, layoutParams);

        timeView = new FocusTextView(context);
        timeView.setTextSize(0, ScaleUtil.scale(22));
        timeView.setTextColor(Color.parseColor("#66ffffff"));
        // The time is 150 wide, sits 15 below the title and has no ellipsis set, unlike the title
        // and subtitle.
        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(ScaleUtil.scale(150), RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams3.addRule(RelativeLayout.BELOW, titleView.getId());
        layoutParams3.setMargins(ScaleUtil.scale(18), ScaleUtil.scale(15), 0, 0);
        addView(timeView, layoutParams3);

        subtitleView = new FocusTextView(context);
        subtitleView.setGravity(Gravity.CENTER);
        subtitleView.setSingleLine();
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        subtitleView.setTextSize(0, ScaleUtil.scale(28));
        subtitleView.setTextColor(Color.parseColor("#ccFFFFFF"));
        // The subtitle spans the row width less 18 on each side and sits 18 above the bottom edge.
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams2.setMargins(ScaleUtil.scale(18), 0, ScaleUtil.scale(18), ScaleUtil.scale(18));
        addView(subtitleView, layoutParams2);
        FocusParams focusParams = new FocusParams(1.05f, 1.05f, 0, 1f, 0, 0, 12, 200);
        // The focus frame image comes from the shared common_focus resource through ResManager and
        // is attached to the params before they are applied.
        FocusDrawable focusDrawable = new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.common_focus));
        focusParams.setFocusDrawable(focusDrawable);
        // The radius 4 matches the corner radii of the rounded first and last row backgrounds in
        // RecVSListWidget.
        setOverlayRoundedConnerRadius(4);
        // The large bottom padding of 90 matches VSListItemAllView so every row shows the same
        // focus frame.
        Rect padding = new Rect(48, 16, 48, 90);
        // These padding values are not passed through ScaleUtil.scale, unlike the layout sizes
        // above.
        setFocusPadding(padding);
        setFocusParams(focusParams);
    }

    /**
     * Expects a non-null item; startTime is shown through DateUtil.formatShortDateTime.
     */
    public void setData(VsMatch item) {
        titleView.setText(item.title);
        // The time text comes entirely from DateUtil.formatShortDateTime on startTime.
        timeView.setText(DateUtil.formatShortDateTime(item.startTime));
        subtitleView.setText(item.subtitle);
        // Every status value currently falls to default, so status changes nothing in the display.
        switch (item.status) {
            default:
                return;
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // Only calls super; the focus visuals come from the focus params set in init.
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }


    @Override
    public boolean canInside() {
        return false;
    }

    @Override
    public int getPosition() {
        // Returns the index last passed to setPosition, or 0 if it was never called.
        return position;
    }

    @Override
    public void setPosition(int position) {
        this.position = position;
    }
}
