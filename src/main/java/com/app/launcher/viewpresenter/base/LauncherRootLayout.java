/*
 * Acts as the home page's root focus container. Every constructor applies the same focus animation
 * and flag setup. During key dispatch it tells the focus navigator when the old view lost focus,
 * and when a direction key leaves nothing focused it reports the old view to the focus-lost
 * listener. It remembers the focused view across detach and reattach and requests focus on it
 * again. setBackground loads a remote image as the background and falls back to a default drawable
 * if loading fails or is cancelled.
 */
package com.app.launcher.viewpresenter.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.telvino.lib.uisdk.a.CubicBezierInterpolator;
import com.telvino.lib.uisdk.util.KeyUtil;
import com.telvino.lib.uisdk.focus.AnimParams;
import com.telvino.lib.uisdk.focus.FocusNavigator;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.lib.service.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.imageaware.NormalViewAware;

public class LauncherRootLayout extends FocusManagerLayout {

    /**
     * Overwritten on every detach and re-focused on each following attach; it is never cleared.
     */
    private View lastFocusedView;
    private FocusLostListener focusLostListener;

    public LauncherRootLayout(Context context) {
        super(context);
        syncFocusWithScroll();
    }

    public LauncherRootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        syncFocusWithScroll();
    }

    public LauncherRootLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        syncFocusWithScroll();
    }

    /**
     * All three constructors call this, so the layout gets the same focus setup however it is
     * created.
     */
    private void syncFocusWithScroll() {
        findFocusedAdapterView();
    }

    private void findFocusedAdapterView() {
        // Separate easing curves for the focus movement and its text, both passed into AnimParams
        // with the timing and scale values.
        CubicBezierInterpolator textInterpolator = new CubicBezierInterpolator(0.53f, 0.33f, 0.35f, 0.97f);
        CubicBezierInterpolator interpolator = new CubicBezierInterpolator(0.48f, 0.46f, 0.59f, 1f);
        setAnimationSetter(new AnimParams(15, 250, 1.1f, 1.1f, 0, 1f, interpolator, textInterpolator));

        setFlags(33);
        setFindFirstFocusEnable(false);

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result;
        // Focus is read before and after the superclass handles the key, so a focus change caused
        // by this event can be detected.
        View oldFocus = getFocusedView();
        result = super.dispatchKeyEvent(event);
        if (oldFocus != getFocusedView()) {
            // Also runs when focus moved to no view at all.
            FocusNavigator.getInstance().onFocusLeave(oldFocus);
        }
        // Only the four d-pad directions count as focus being lost; other keys that end with
        // nothing focused are ignored.
        if (getFocusedView() == null) {
            int keyCode = KeyUtil.getKeyCode(event);
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (focusLostListener != null) {
                        // oldFocus is null if nothing was focused before the key either.
                        focusLostListener.onFocusLost(oldFocus);
                    }
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    public void setBackground(final String url, final Drawable defaultDrawable) {
        // A null or empty url does nothing, leaving the current background in place and not
        // applying the default.
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.getInstance().displayImage(url, new NormalViewAware(this), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // Failure and cancellation both fall back to defaultDrawable, which may itself
                    // be null.
                    setBackgroundDrawable(defaultDrawable);
                    Logger.getInstance().log("FocusManagerLayout", "background onLoadingFailed");
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    setBackgroundDrawable(defaultDrawable);
                    Logger.getInstance().log("FocusManagerLayout", "background onLoadingCancelled");
                }
            });
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Super runs first so the layout is attached before focus is requested on the remembered
        // view.
        super.onAttachedToWindow();
        if (lastFocusedView != null) {
            lastFocusedView.requestFocus();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Captured before super detaches, while the focused view can still be read.
        lastFocusedView = getFocusedView();
        super.onDetachedFromWindow();
    }

    /**
     * 电视上下左右离开回调
     *
     * @param focusLostListener
     */
    public void setFocusLostListener(FocusLostListener focusLostListener) {
        this.focusLostListener = focusLostListener;
    }
}
