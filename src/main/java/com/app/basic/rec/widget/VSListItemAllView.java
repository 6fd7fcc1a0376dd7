/*
 * A focusable tile with a centered, fixed label. It sets up a scale-up focus effect with a shared
 * focus drawable and padding, brings itself in front of its siblings when focused, and stores the
 * index given to it through PositionHolder.
 */
package com.app.basic.rec.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.common.R;
import com.plugin.res.ResManager;

public class VSListItemAllView extends FocusRelativeLayout implements PositionHolder {


    private int position;

    public VSListItemAllView(Context context) {
        super(context);
        init(context);
    }

    public VSListItemAllView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public VSListItemAllView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The focus padding rect is in unscaled pixels, unlike the text size and height, which go
     * through ScaleUtil.
     */
    private void init(Context context) {
        setFocusable(true);
        setClipChildren(false);
        FocusTextView focusTextView = new FocusTextView(context);
        focusTextView.setTextSize(0, ScaleUtil.scale(24));
        focusTextView.setTextColor(Color.parseColor("#ccFFFFFF"));
        focusTextView.setGravity(Gravity.CENTER);
        focusTextView.setText("全部赛程");
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScaleUtil.scale(72));
        layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(focusTextView, layoutParams2);
        FocusParams focusParams = new FocusParams(1.05f, 1.05f, 0, 1f, 0, -10, 12, 200);
        FocusDrawable focusDrawable = new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.common_focus));
        focusParams.setFocusDrawable(focusDrawable);
        setOverlayRoundedConnerRadius(4);
        Rect padding = new Rect(48, 16, 48, 90);
        setFocusPadding(padding);
        setFocusParams(focusParams);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if(gainFocus){
            // Moves the tile to the end of its parent's child list, so it draws over its
            // neighbours while its focus effect is larger than its bounds.
            bringToFront();

        }
    }
    @Override
    public boolean canInside() {
        // Returns false, unlike RecVSListWidget, which returns true.
        return false;
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public void setPosition(int position) {
        this.position = position;
    }
}
