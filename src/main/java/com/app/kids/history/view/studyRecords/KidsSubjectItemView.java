/*
 * A subject poster tile with no title. The outer layout stays unfocusable while an inflated inner
 * layout takes focus, scales up and shows the shared focus frame. Its fade listener turns the fade
 * rate into an alpha in the same way as the course tile. All three constructors call initView, so
 * focusView is set before any other use.
 */
package com.app.kids.history.view.studyRecords;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.app.kids.R;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.lib.baseView.widget.FocusDrawRelativeLayout;
import com.plugin.res.ResManager;

public class KidsSubjectItemView extends FocusRelativeLayout {
    public FocusDrawRelativeLayout focusView;

    public KidsSubjectItemView(Context context) {
        super(context);
        initView(context);
    }

    public KidsSubjectItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public KidsSubjectItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private float minAlpha = 0.6f, maxAlpha = 1.0f;
    /**
     * The same handler serves fade-in and fade-out and passes the rate to updateAlpha.
     */
    private FocusDrawRelativeLayout.DrawFocusListener focusListener = new FocusDrawRelativeLayout.DrawFocusListener() {
        @Override
        public void onFadeIn(float v) {
            updateAlpha(v);
        }

        @Override
        public void onFadeOut(float v) {
            updateAlpha(v);
        }
    };

    private void initView(Context context) {
        // Children are not clipped, so the scaled inner layout can draw past this view's bounds.
        setClipChildren(false);
        // Focus is kept off the outer layout so that it goes to the inner one.
        setFocusable(false);

        LayoutInflater.from(context).inflate(R.layout.view_kids_history_subject_item, this, true);
        focusView = (FocusDrawRelativeLayout) findViewById(R.id.kids_subject_item_view);

        focusView.setFocusable(true);
        // The focus scale is 1.05 here, smaller than the course tile's 1.1.
        FocusParams focusParams = new FocusParams(1.05f, 1.05f, 0.0f, 1.0f, 0.0f, -10.0f, 12, 200);
        FocusDrawable focusDrawable = new FocusDrawable(ResManager.getInstance().getDrawable(com.lib.common.R.drawable.common_normal_focused));
        focusParams.setFocusDrawable(focusDrawable);
        setOverlayRoundedConnerRadius(4);
        focusView.setFocusPadding(new Rect(30, 18, 30, 54));
        focusView.setFocusParams(focusParams);
        focusView.setOnDrawFocusListener(focusListener);
    }

    @Override
    public boolean canInside() {
        return true;
    }

    private void updateAlpha(float rate) {
        // Rate 0 gives alpha 0.6 and rate 1 gives 1.0, the same range as the course title.
        float islandAlpha = minAlpha + (maxAlpha - minAlpha) * rate;
        // the color is computed but not applied to any view
        int color = Color.argb((int) (255.0f * islandAlpha), 255, 255, 255);
    }
}
