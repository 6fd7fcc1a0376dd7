/*
 * Shows an icon at a fixed scaled spot whose drawable is a one-shot frame animation that blinks it
 * a few times. A caller sets needAnim through setNeedAnim before the view is shown. onShow then
 * makes the view visible and starts the blink, unless play params report that the controls are
 * hidden. onHide clears the flag, hides the view and stops the animation. onCreate drops the
 * drawable, so later shows have nothing to draw or animate.
 */
package com.hm.playsdk.viewModule.tips.singcycle;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.hm.playsdk.define.PlayStateHolder;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.resource.DrawableUtil;
import com.hm.playsdk.viewModule.base.FocusCallback;

/**
 * 单曲循环图标
 */
public class SingCycleView extends FocusImageView implements FocusCallback {

    /**
     * Read by the next onShow and reset to false by onHide, so a blink has to be requested again
     * before each show.
     */
    private boolean needAnim;

    private void initLayout(Context context) {
        // A 158 by 158 scaled square, placed by left and top margins. These margins only take
        // effect inside a RelativeLayout parent.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ScaleUtil.scale(158), ScaleUtil.scale(158));
        layoutParams.leftMargin = ScaleUtil.scale(1705);
        layoutParams.topMargin = ScaleUtil.scale(897);
        setLayoutParams(layoutParams);
    }

    public SingCycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public SingCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SingCycleView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        initLayout(context);
        initDrawable(context);
    }

    private void initDrawable(Context context) {
        Drawable normalDrawable = DrawableUtil.loadDrawable(context, "playing_btn_repeat_normal.png");
        AnimationDrawable animationDrawable = new AnimationDrawable();
        // Five frames play once: icon 150 ms, empty 300 ms, icon 150 ms, empty 300 ms, icon 150
        // ms, 1050 ms in all. The empty BitmapDrawable draws nothing and makes the gap. Ending on
        // an icon frame leaves the icon showing after the blink.
        animationDrawable.setOneShot(true);
        animationDrawable.addFrame(normalDrawable, 150);
        animationDrawable.addFrame(new BitmapDrawable(), 300);
        animationDrawable.addFrame(normalDrawable, 150);
        animationDrawable.addFrame(new BitmapDrawable(), 300);
        animationDrawable.addFrame(normalDrawable, 150);
        setImageDrawable(animationDrawable);
    }

    /**
     * 控制是否需要闪烁
     */
    public void setNeedAnim(boolean need) {
        this.needAnim = need;
    }

    @Override
    public void onShow() {
        PlayStateHolder playParams = PlayInfoCenter.getPlayParams();
        // Null play params do not block the show; only params that exist and report hidden
        // controls do.
        if (playParams != null && !playParams.isShowControls()) {
            return;
        }
        setVisibility(View.VISIBLE);
        applyAnimation(true, needAnim);
    }

    @Override
    public void onHide() {
        needAnim = false;
        setVisibility(View.GONE);
        applyAnimation(false, false);
    }

    /**
     * The cast relies on the drawable being the AnimationDrawable built in initDrawable. After
     * onCreate the drawable is null and nothing happens.
     */
    private void applyAnimation(boolean visible, boolean needAnim) {
        Drawable d = getDrawable();
        if (d != null) {
            if (visible) {
                setVisibility(View.VISIBLE);
                if (needAnim) {
                    ((AnimationDrawable) d).start();
                }
            } else {
                ((AnimationDrawable) d).stop();
            }
        }
    }

    @Override
    public void onCreate() {
        // Clearing the image means later onShow calls show an empty view and skip the blink.
        clearAnimation();
        setImageDrawable(null);
    }

    @Override
    public View getDefaultFocueView() {
        return null;
    }



}
