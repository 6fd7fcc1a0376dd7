/*
 * An item tile: inflates a layout whose inner FocusDrawRelativeLayout is the focusable target,
 * with a rounded focus frame drawn beneath its content. The tile listens to that layout's
 * draw-focus fade-in and fade-out callbacks and passes each animation scale to applyAlpha, which
 * maps it onto an alpha range.
 */
package com.app.basic.myCourse.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.app.basic.R;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.lib.baseView.widget.FocusDrawRelativeLayout;
import com.plugin.res.ResManager;

public class KidsMyLessonCourseItemView extends FocusRelativeLayout {

    /**
     * The inner focusable layout, public so callers can reach the focus target directly.
     */
    public FocusDrawRelativeLayout itemLayout;

    /**
     * Alpha bounds for applyAlpha: scale 0 maps to 0.6 and scale 1 maps to 1.
     */
    private float minAlpha = 0.6f;
    private float maxAlpha = 1f;

    public KidsMyLessonCourseItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public KidsMyLessonCourseItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public KidsMyLessonCourseItemView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setClipChildren(false);
        setFocusable(false);
        LayoutInflater.from(context).inflate(R.layout.view_kids_mylesson_course_item, this, true);
        itemLayout = (FocusDrawRelativeLayout) findViewById(R.id.kids_course_item_view);
        itemLayout.setFocusable(true);
        itemLayout.setDrawFocusAboveContent(false);
        FocusParams params = new FocusParams(1.05f, 1.05f, 0, 1f, 0, -10, 12, 200);
        params.setFocusDrawable(new FocusDrawable(ResManager.getInstance().getDrawable(com.lib.common.R.drawable.common_normal_focused)));
        setOverlayRoundedConnerRadius(4);
        itemLayout.setFocusPadding(new Rect(30, 18, 30, 54));
        itemLayout.setFocusParams(params);
        itemLayout.setOnDrawFocusListener(focusListener);
    }

    @Override
    public boolean canInside() {
        return true;
    }

    /**
     * Both fade directions go to the same mapping, so the alpha depends only on the scale the
     * animation reports.
     */
    private FocusDrawRelativeLayout.DrawFocusListener focusListener = new FocusDrawRelativeLayout.DrawFocusListener() {
        @Override
        public void onFadeIn(float scale) {
            applyAlpha(scale);
        }

        @Override
        public void onFadeOut(float scale) {
            applyAlpha(scale);
        }
    };

    /**
     * A linear map from scale to alpha, then to a white ARGB color; for example scale 0 gives
     * alpha 0.6, and (int)(0.6 * 255) is 153.
     */
    private void applyAlpha(float scale) {
        float alpha = minAlpha + (maxAlpha - minAlpha) * scale;
        int color = Color.argb((int) (alpha * 255), 255, 255, 255);
    }

}
