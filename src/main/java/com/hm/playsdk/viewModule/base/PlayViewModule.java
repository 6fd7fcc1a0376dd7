/*
 * Base class for a player view module that wraps a target object, usually a View, and, when
 * scalable, keeps it aligned with the playback rectangle. attach places the view in the player
 * layout and wires key and layout listeners. show and hide update the state and post work to a
 * lazily created Handler, whose messages either request focus or rescale the view to the current
 * play rect. destroy undoes attach and drops the target. Subclasses set target and scalable and
 * supply onShow, onHide and getFocusView.
 */
package com.hm.playsdk.viewModule.base;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.telvino.lib.uisdk.util.ScaleUtil;
import com.hm.playsdk.PlayerView;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.resource.DrawableUtil;
import com.hm.playsdk.util.PlayUtil;
import com.hm.playsdk.viewModule.baseview.AbstractPlayLinearLayout;
import com.hm.playsdk.viewModule.baseview.AbstractPlayRelativeLayout;
import com.nineoldandroids.view.ViewPropertyAnimator;

/**
 * 添加到播放器中的视图模块，处理屏幕适配的变化
 */
public abstract class PlayViewModule<T> implements Handler.Callback, View.OnLayoutChangeListener, PlayView {
    protected static final int MSG_FOCUS = 0;
    protected static final int MSG_UPDATE_RECT = 1;
    /**
     * Cast to View wherever it is one; destroy sets it to null, after which getView returns null.
     */
    protected T target;
    protected int state = STATE_NONE;
    /**
     * Must be true before attach for the layout listener to be registered; it also gates rect
     * updates, animation clearing and rescaling.
     */
    protected boolean scalable;
    protected Context context;

    //是否已经重置了画布
    protected boolean resetPending = false;
    /**
     * Created on first use by getHandler, so it binds to the Looper of the thread that first posts
     * a message.
     */
    private Handler handler;

    private final String name;
    private final String tag;

    public PlayViewModule(String name, String tag) {
        this.name = name;
        this.tag = tag;
    }

    /**
     * Context and STATE_INIT are set even when target is null or not a View.
     */
    @Override
    public void attach(Context context, RelativeLayout parent, int layer) {
        if (target != null && target instanceof View) {
            addToLayout(parent, layer, (View) target);

            if (scalable) {
                ((View) target).addOnLayoutChangeListener(this);
            }
        }
        this.context = context;
        state = STATE_INIT;
    }

    @Override
    public void show(Object data) {
        resetPending = false;

        if (target != null) {
            // Only a module not already shown or paused runs onShow and its first rect update, so
            // repeated show calls just re-request focus.
            if (state != STATE_SHOWN && state != STATE_PAUSED) {
                onShow();

                if (scalable) {
                    sendDelayedMessage(MSG_UPDATE_RECT, 0);
                }
            }

            if (shouldFocus()) {
                sendDelayedMessage(MSG_FOCUS, getFocusDelay());
            }
        }

        // SHOWN when controls are shown and the module is enabled, otherwise PAUSED, which
        // isActive still counts as active.
        if (shouldFocus()) {
            state = STATE_SHOWN;
        } else {
            state = STATE_PAUSED;
        }
    }

    public boolean isScalable() {
        return scalable;
    }

    protected long getFocusDelay() {
        return 20;
    }

    private boolean shouldFocus() {
        return PlayInfoCenter.getPlayParams().isShowControls() && isEnabled();
    }

    @Override
    public void pause(Object data) {
        state = STATE_PAUSED;
    }

    @Override
    public void hide(Object data) {
        state = STATE_HIDDEN;
        // Drops a pending rescale so the view is not transformed after hide.
        removeMessage(MSG_UPDATE_RECT);

        if (target != null) {
            onHide();

            if (scalable && target instanceof View) {
                ((View) target).clearAnimation();
            }
        }
    }

    @Override
    public void destroy() {
        //尚未还原过画布时还原一次
        if (!resetPending) {
            // show clears resetPending, so a module destroyed after show without a later
            // resetAnimation is returned to identity scale and translation first.
            resetAnimation(null);
        }

        state = STATE_DESTROYED;
        if (handler != null) {
            handler.removeMessages(MSG_FOCUS);
        }

        if (target != null && target instanceof View) {
            ((View) target).removeOnLayoutChangeListener(this);

            // Clears the key listener that addToLayout installed, then detaches the view from
            // whatever parent holds it.
            if (target instanceof AbstractPlayLinearLayout) {
                ((AbstractPlayLinearLayout) target).setBaseKeyListener(null);
            } else if (target instanceof AbstractPlayRelativeLayout) {
                ((AbstractPlayRelativeLayout) target).setBaseKeyListener(null);
            }

            ViewParent parent = ((View) target).getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView((View) target);
            }
        }
        target = null;
    }

    @Override
    public void resume(Object data) {
    }

    @Override
    public void resetAnimation(Object data) {
        // Marks the reset as done so destroy does not repeat it; the zero-duration animation
        // applies scale 1 and translation 0 at once.
        resetPending = true;

        if (target != null && target instanceof View) {
            ViewPropertyAnimator.animate(((View) target))
                    .scaleX(1)
                    .scaleY(1)
                    .translationX(0)
                    .translationY(0)
                    .setDuration(0)
                    .start();
        }
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public View getView() {
        return target == null ? null : (View) target;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_FOCUS:
                requestFocus();
                break;
            case MSG_UPDATE_RECT:
                if (PlayInfoCenter.getPlayParams() != null && PlayInfoCenter.getPlayData() != null) {
                    onRectChanged(PlayInfoCenter.getPlayParams().isShowControls(), PlayInfoCenter.getPlayData().getRect());
                }
                break;
        }

        return false;
    }

    protected boolean isActive() {
        return state == STATE_SHOWN || state == STATE_PAUSED;
    }

    protected abstract void onHide();

    protected abstract void onShow();

    protected abstract View getFocusView();

    protected Handler getHandler() {
        if (handler == null) {
            handler = new Handler(this);
        }

        return handler;
    }

    protected void sendDelayedMessage(int msgId, long delay) {
        getHandler().sendEmptyMessageDelayed(msgId, delay);
    }

    protected void removeMessage(int msgId) {
        getHandler().removeMessages(msgId);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (scalable) {
            sendDelayedMessage(MSG_UPDATE_RECT, 0);
        }
    }

    /**
     * The layer is used as the child index in parent, and the view is added INVISIBLE.
     */
    protected void addToLayout(RelativeLayout parent, int layer, View view) {
        view.setVisibility(View.INVISIBLE);
        parent.addView(view, layer, view.getLayoutParams());

        View viewParent;
        // Key events go to the PlayerView itself, or else to the parent's parent, and only if that
        // object implements IPlayViewKeyEventListener and the view is one of the two base layouts.
        if (!(parent instanceof PlayerView)) {
            viewParent = (View) parent.getParent();
        } else {
            viewParent = parent;
        }

        if (viewParent instanceof IPlayViewKeyEventListener) {
            if (view instanceof AbstractPlayLinearLayout) {
                ((AbstractPlayLinearLayout) view).setBaseKeyListener((IPlayViewKeyEventListener) viewParent);
            } else if (view instanceof AbstractPlayRelativeLayout) {
                ((AbstractPlayRelativeLayout) view).setBaseKeyListener((IPlayViewKeyEventListener) viewParent);
            }
        }
    }

    @Override
    public void onRectChanged(boolean needReset, Rect playRect) {
        // A top-left pivot keeps the view's left and top fixed while scaling, so the translation
        // alone places it.
        if (scalable && target != null && target instanceof View) {
            ((View) target).setPivotX(0);
            ((View) target).setPivotY(0);

            if (needReset) {
                ViewPropertyAnimator.animate(((View) target))
                        .scaleX(1)
                        .scaleY(1)
                        .translationX(0)
                        .translationY(0)
                        .setDuration(0)
                        .start();
            } else {
                // Maps a layout made for the virtual screen into playRect. Example: virtual
                // 1920x1080 and playRect left 100, top 50, size 960x540 give sX = sY = 0.5; a view
                // at left 200 gets x = 100 + 100 - 200 = 0, ending at 200 = 100 + 200 * 0.5.
                float virtualWidth = ScaleUtil.virtualWidth;
                float virtualHeight = ScaleUtil.virtualHeight;
                float originWidth = playRect.width();
                float originHeight = playRect.height();
                float sX = originWidth / virtualWidth;
                float sY = originHeight / virtualHeight;

                float l = ((View) target).getLeft();
                float t = ((View) target).getTop();

                float x = playRect.left + l * sX - l;
                float y = playRect.top + t * sY - t;


                ViewPropertyAnimator.animate(((View) target))
                        .scaleX(sX)
                        .scaleY(sY)
                        .translationX(x)
                        .translationY(y)
                        .setDuration(0)
                        .start();
            }
        }
    }

    private void requestFocus() {
        // Focus moves through the manager layout without animation; with no manager layout only an
        // error is logged.
        if (isEnabled()) {
            if (DrawableUtil.getManagerLayout() != null) {
                DrawableUtil.getManagerLayout().setFocusedViewWithoutAnimation(getFocusView(), 0);
            } else {
                PlayUtil.errorLog("current is not focusmanagerlayout,please check..");
            }
        }
    }
}
