/*
 * Shows a toast-like view in a top window of an activity, keeping at most one ToastWidget per
 * activity hash code in a static map. makeText creates or updates that instance, show posts the
 * display work to the main looper, and a delayed runnable hides the view after a short or long
 * interval. The text view and its pop-in and pop-out animators are built on the first show and
 * then reused. The animators are stored as view tags under their ids.
 */
package com.lib.view.widget.toast;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.util.SparseArray;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.telvino.lib.uisdk.a.CubicBezierInterpolator;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.lib.view.R;
import com.lib.view.widget.popup.TopWindowHelper;
import com.nineoldandroids.animation.ValueAnimator;

public class ToastWidget {

    public @interface Duration {
    }

    public static final int LENGTH_SHORT = 0;
    public static final int LENGTH_LONG = 1;

    /**
     * Keyed by activity.hashCode(). Entries stay until cancel removes them, and each one holds its
     * activity.
     */
    private static SparseArray<ToastWidget> INSTANCES = new SparseArray<>();
    private Activity activity;
    private ToastTextView textView;
    private CharSequence text;
    private int duration;
    private Handler handler;
    private float translationOffset = ScaleUtil.scale(24);

    public static ToastWidget makeText(Activity activity, @StringRes int id, @Duration int duration) {
        return makeText(activity, activity.getResources().getText(id), duration);
    }

    public static synchronized ToastWidget makeText(Activity activity, CharSequence text, @Duration int duration) {
        // Reusing an instance only swaps the text and duration; the new values appear at the next
        // show.
        ToastWidget instance = INSTANCES.get(activity.hashCode());
        if (null == instance) {
            instance = new ToastWidget(activity, text, duration);
            INSTANCES.put(activity.hashCode(), instance);
        } else {
            instance.setText(text);
            instance.setDuration(duration);
        }
        return instance;
    }

    public static void cancel(Activity activity) {
        if (null != activity) {
            // Only drops the cached instance, so the next makeText builds a fresh one; a view
            // already shown is not hidden here.
            INSTANCES.remove(activity.hashCode());
        }
    }

    private Runnable hideRunnable = new Runnable() {

        @Override
        public void run() {
            hide();
        }
    };

    private Runnable showRunnable = new Runnable() {

        @Override
        public void run() {
            if (textView == null) {
                createViews();
            }
            textView.setText(text);
            TopWindowHelper.showMiddle(activity, textView, Gravity.NO_GRAVITY);
            // LENGTH_SHORT gives 2000 ms, and any other value gives 3500 ms. Removing the pending
            // hide first restarts the timer: a short toast shown at 0 ms and again at 1000 ms
            // hides at 3000 ms.
            int delayMill = (duration == LENGTH_SHORT) ? 2000 : 3500;
            handler.removeCallbacks(hideRunnable);
            handler.postDelayed(hideRunnable, delayMill);
        }
    };

    private ToastWidget(Activity activity, CharSequence text, int duration) {
        this.activity = activity;
        // Bound to the main looper, so show can be called from any thread while the view work runs
        // on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        this.duration = duration;
        this.text = text;
    }

    private void createViews() {
        textView = new ToastTextView(activity);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                ScaleUtil.scale(96)
        );
        // The view sits centred at the bottom, 82 scaled units up, with a fixed scaled height of
        // 96.
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        layoutParams.bottomMargin = ScaleUtil.scale(82);
        textView.setLayoutParams(layoutParams);
        // Pop-in animation
        ValueAnimator popInAnim = ValueAnimator.ofFloat(0, 1).setDuration(200);
        popInAnim.setInterpolator(new CubicBezierInterpolator(0.25, 0.1, 0.25, 1));
        popInAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                // value goes from 0 to 1. The view starts translationOffset below its place and
                // fully transparent, and ends in place and opaque.
                textView.setTranslationY(translationOffset * (1 - value));
                textView.setAlpha(value);
            }
        });
        textView.setTag(R.id.pop_in_anim, popInAnim);
        // Pop-out animation
        ValueAnimator popOutAnim = ValueAnimator.ofFloat(0, 1).setDuration(200);
        popOutAnim.setInterpolator(new CubicBezierInterpolator(0.25, 0.1, 0.25, 1));
        popOutAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                // This is the reverse motion: the view slides down by translationOffset while
                // fading to transparent.
                textView.setTranslationY(translationOffset * value);
                textView.setAlpha(1 - value);
            }
        });
        textView.setTag(R.id.pop_out_anim, popOutAnim);
    }

    public ToastWidget setText(CharSequence text) {
        this.text = text;
        return this;
    }

    public ToastWidget setDuration(@Duration int duration) {
        this.duration = duration;
        return this;
    }

    public void show() {
        handler.post(showRunnable);
    }

    public void hide() {
        TopWindowHelper.hideView(activity, textView);
    }

    public void release() {
        if (null != textView) {
        }
    }
}
