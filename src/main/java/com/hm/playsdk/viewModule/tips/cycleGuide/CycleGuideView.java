/*
 * Full-screen picture overlay that takes every key event and asks to be hidden when a key is
 * released or six seconds after it is shown. onShow loads the picture, makes the view visible and
 * starts the timer. onHide and onCreate share one reset path that makes the view gone and cancels
 * any pending timer.
 */
package com.hm.playsdk.viewModule.tips.cycleGuide;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.hm.playsdk.helper.BaseTimer;
import com.hm.playsdk.resource.DrawableUtil;
import com.hm.playsdk.viewModule.ViewMessageSender;
import com.hm.playsdk.viewModule.base.FocusCallback;

/**
 * 循环直播引导视图，只保留一个节点焦点
 */
public class CycleGuideView extends FocusImageView implements FocusCallback {
    /**
     * Created in onShow and cancelled and cleared in onCreate, so it is null after any reset.
     */
    private BaseTimer timer;

    public CycleGuideView(Context context) {
        super(context);
        init();
    }

    public CycleGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CycleGuideView(Context context, AttributeSet attrs,
                          int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * All three constructors call this, so the view is set up the same whether it is built in code
     * or from XML. The transparent focus drawable and zero focus padding mean that taking focus
     * draws nothing over the picture. MATCH_PARENT with FIT_XY stretches the picture across the
     * whole container.
     */
    private void init() {
        setFocusable(true);
        focusParams = new FocusParams(1.0F, 1.0F, 0.0F, 0.0F);
        focusParams.setFocusDrawable(new FocusDrawable(new ColorDrawable(Color.TRANSPARENT)));
        setFocusPadding(0, 0, 0, 0);
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        setScaleType(ImageView.ScaleType.FIT_XY);
    }

    @Override
    public void onShow() {
        DrawableUtil.setImageFromAssets(getContext(), this, "cycle_guide_pic.png");
        setVisibility(View.VISIBLE);
        timer = new BaseTimer();
        // After 6000 ms the view asks to be hidden through the same message that a key release
        // sends, rather than hiding itself directly.
        timer.schedule(6000, new BaseTimer.TimerCallback() {
            @Override
            public void onTick() {
                ViewMessageSender.showCycleGuide(false);
            }
        });
    }

    @Override
    public void onHide() {
        // Hiding reuses the reset in onCreate, so both leave the view gone with no pending timer.
        onCreate();
    }

    @Override
    public void onCreate() {
        setVisibility(View.GONE);
        // Only the background is cleared here; the image set in onShow stays until the next show
        // sets it again.
        setBackgroundDrawable(null);

        // The null check covers a hide or reset that comes before any show. Clearing the field
        // makes a second reset do nothing more.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public View getDefaultFocueView() {
        return this;
    }

    /**
     * Every key, whether pressed or released, is consumed here. Only the release sends the hide
     * request, so one press sends it once rather than twice.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        //不执行焦点逻辑，所以不调用了super
        if (event.getAction() == KeyEvent.ACTION_UP) {
            ViewMessageSender.showCycleGuide(false);
        }
        return true;   //不响应别的按钮功能
    }

}
