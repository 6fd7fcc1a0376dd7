/*
 * Shows one logo image from page info inside the presenter's host view and animates it in. On
 * first use setData creates the image view; later, when the URL changes, it instantly hides and
 * shrinks the current image. In both cases it loads the URL and schedules a show animation one
 * second later. onShow reschedules that animation while the image is not yet shown, and onHide
 * cancels any pending one.
 */
package com.app.launcher.viewpresenter.image;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.app.launcher.model.LauncherPageInfo;
import com.app.launcher.viewpresenter.base.BaseViewPresenter;
import com.app.launcher.viewpresenter.statusBar.ClockPresenter;
import com.telvino.lib.uisdk.a.CubicBezierInterpolator;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.lib.app.model.DataConstants;
import com.lib.baseView.rowview.interpolator.ScaleInterpolator;
import com.lib.view.widget.NetFocusImageView;
import com.nineoldandroids.view.ViewPropertyAnimator;

/**
 * 显示一个图片
 */
public class ImageWidgetPresenter extends BaseViewPresenter implements ClockPresenter.ClockListener {

    private static final int MSG_SHOW_ANIMATION = 0;

    private Interpolator alphaInterpolator = new CubicBezierInterpolator(0.25f, 0.1f, 0.25f, 1f);
    private Interpolator scaleInterpolator = new ScaleInterpolator();

    private NetFocusImageView imageView;
    private String imageUrl;
    /**
     * True once the show animation has fired; hideImage resets it so that a new URL animates in
     * again.
     */
    private boolean shown;


    /**
     * Created without an explicit Looper, so it uses the Looper of the thread that builds this
     * presenter, and delayed show messages run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_ANIMATION:
                    shown = true;
                    // Scale and fade start as two separate animations, each with its own duration
                    // and curve.
                    ViewPropertyAnimator.animate(imageView)
                            .scaleX(1)
                            .scaleY(1)
                            .setDuration(300)
                            .setInterpolator(scaleInterpolator)
                            .start();

                    ViewPropertyAnimator.animate(imageView)
                            .alpha(1f)
                            .setDuration(200)
                            .setInterpolator(alphaInterpolator)
                            .start();
                    break;
            }
        }
    };


    @Override
    public void attach(Context context, View parent) {
        super.attach(context, parent);
    }

    @Override
    public void onTimeChanged(String timeText) {
    }

    @Override
    public void onUserInfoChanged(DataConstants.AccountInfo info) {

    }

    private void addImageView(ViewGroup parent) {
        imageView = new NetFocusImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The pivot sits at the horizontal center and the bottom edge, so shrinking to 0.8 and
        // growing back both happen toward the bottom center.
        imageView.setPivotX(ScaleUtil.scale(290) / 2);
        imageView.setPivotY(ScaleUtil.scale(108));
        // Fixed scaled size of 290 by 108; setData casts getView() to ViewGroup, so the host view
        // must be one.
        parent.addView(imageView, ScaleUtil.scale(290), ScaleUtil.scale(108));
    }

    @Override
    public void onShow() {
        super.onShow();
        scheduleShowAnimation();
    }

    @Override
    public void onHide() {
        super.onHide();
        // A pending show is dropped here; because shown stays false, the next onShow schedules it
        // again.
        handler.removeMessages(MSG_SHOW_ANIMATION);
    }

    private void scheduleShowAnimation() {
        // Nothing is scheduled before the image view exists or after the animation has run;
        // removing first keeps at most one message pending, so a repeat call restarts the
        // one-second delay.
        if (imageView != null && !shown) {
            handler.removeMessages(MSG_SHOW_ANIMATION);
            handler.sendEmptyMessageDelayed(MSG_SHOW_ANIMATION, 1000);
        }
    }

    private void hideImage() {
        if (imageView != null) {
            shown = false;
            // Duration 0 applies alpha 0 and scale 0.8 at once, which is the start state the show
            // animation grows and fades from.
            ViewPropertyAnimator.animate(imageView)
                    .alpha(0f)
                    .scaleX(0.8f)
                    .scaleY(0.8f)
                    .setDuration(0)
                    .start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setData(LauncherPageInfo pageInfo) {
        super.setData(pageInfo);
        // Null page info and an unchanged URL are ignored. While the stored URL is null, any
        // non-null page info passes, even one whose logoUrl is also null.
        if (pageInfo != null && (imageUrl == null || !imageUrl.equals(pageInfo.logoUrl))) {
            if (imageView == null) {
                // A freshly added view starts at full alpha and scale, so only a replaced image
                // goes through hideImage first.
                addImageView((ViewGroup) getView());
            } else {
                hideImage();
            }
            imageUrl = pageInfo.logoUrl;
            imageView.displayImageOrClear(imageUrl);
            scheduleShowAnimation();
        }
    }
}
