/*
 * Builds a horizontal strip with a 48-pixel scaled arrow icon and a fixed label, and runs the icon
 * through a five-frame animation. Callers start or stop the animation with setAnimating and can
 * park it on its last frame with showIdleFrame. Every constructor calls initViews, which creates
 * the animator, so both methods can be used right after construction.
 */
package com.app.launcher.viewpresenter.statusBar.base;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvino.lib.uisdk.util.ScaleUtil;
import com.lib.anim.FrameAnimator;
import com.lib.entry.R;
import com.plugin.res.ResManager;

public class ArrowView extends LinearLayout {
    private ImageView iconView;
    private TextView labelView;

    private FrameAnimator arrowAnimation;


    public ArrowView(Context context) {
        super(context);
        initViews();
    }

    public ArrowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public ArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        //arrow
        iconView = new ImageView(getContext());
        addView(iconView, ScaleUtil.scale(48), ScaleUtil.scale(48));

        labelView = new TextView(getContext());
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scale(30));
        labelView.setTextColor(ResManager.getInstance().getColor(R.color.white_60));
        labelView.setText(R.string.up_switch_account);
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = ScaleUtil.scale(6);
        addView(labelView, params);

        int[] arrowIcons = {R.drawable.launcher_toobar_icon_arrow_1, R.drawable.launcher_toobar_icon_arrow_2,
                R.drawable.launcher_toobar_icon_arrow_3, R.drawable.launcher_toobar_icon_arrow_4,
                R.drawable.launcher_toobar_icon_arrow_5};
        // Durations pair with frames by index: four steps of 128, then 320 for the last frame, so
        // one pass totals 832 and the final frame is held longest.
        arrowAnimation = new FrameAnimator(iconView, arrowIcons,
                new int[]{128, 128, 128, 128, 160 + 160});
        arrowAnimation.setRepeatCount(3);
        // Frame 0 is shown without playing, so the icon has an image before the first start.
        arrowAnimation.showFrameAndStop(0);//idle frame
    }

    public void setAnimating(boolean animationRun) {
        if (animationRun) {
            arrowAnimation.start();
        } else {
            arrowAnimation.stop();
        }
    }

    public void showIdleFrame() {
        // Index 4 is the last entry of arrowIcons, so the animation stops on its final frame.
        arrowAnimation.showFrameAndStop(4);
    }
}
