/*
 * A full-screen, focusable layout with a centered 180 by 180 progress image loaded from the
 * assets, shown and hidden through FocusCallback. While it has focus it consumes every key-down
 * and every key-up except Back. Back key-ups go to notifyKeyUp, so Back is the only key that gets
 * through during loading.
 */
package com.hm.playsdk.viewModule.tips.waitingLoading;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.telvino.lib.uisdk.util.KeyUtil;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.hm.playsdk.resource.DrawableUtil;
import com.hm.playsdk.viewModule.base.FocusCallback;
import com.hm.playsdk.viewModule.baseview.AbstractPlayRelativeLayout;
import com.hm.playsdk.viewModule.baseview.PlayProgressView;

/**
 * loading框
 */
public class WaitingLoadingView extends AbstractPlayRelativeLayout implements FocusCallback {

    public WaitingLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public WaitingLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public WaitingLoadingView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // Focusable so that getDefaultFocueView, which returns this layout, can actually take
        // focus.
        setFocusable(true);
        clearFocusDrable();
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addProgressView(context);
    }

    private void addProgressView(Context context) {
        PlayProgressView progressView = new PlayProgressView(context);
        DrawableUtil.setImageFromAssets(context, progressView, "playing_loading_l.png");
        LayoutParams layoutParams = new LayoutParams(ScaleUtil.scale(180), ScaleUtil.scale(180));
        // Centered in the full-screen parent, so the progress image sits in the middle of the
        // player area.
        layoutParams.addRule(CENTER_IN_PARENT, TRUE);
        addView(progressView, layoutParams);
    }

    @Override
    public void onShow() {
        setVisibility(View.VISIBLE);
    }

    @Override
    public void onHide() {
        // INVISIBLE keeps the layout's space, unlike the other tip views, which use GONE.
        setVisibility(View.INVISIBLE);
    }

    @Override
    public void onCreate() {
    }

    @Override
    public boolean onGetKeyDown(int keyCode, KeyEvent event) {
        // Even Back key-downs are consumed; only the matching key-up is passed on.
        return true;
    }

    @Override
    public boolean onGetKeyUp(int keyCode, KeyEvent event) {
        if (KeyUtil.getKeyCode(event) == KeyEvent.KEYCODE_BACK) {
            // The result comes from notifyKeyUp, so whether Back is consumed depends on that call.
            return notifyKeyUp(keyCode, event);
        } else {
            return true;
        }
    }

    @Override
    public View getDefaultFocueView() {
        return this;
    }
}
