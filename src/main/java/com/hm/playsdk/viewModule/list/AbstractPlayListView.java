/*
 * Base view for playback list panels that hides itself after a delay. onShow starts a one-shot
 * java.util.Timer. Its task only posts MSG_AUTO_HIDE to a Handler, so the hide work (closing the
 * list and showing the cycle info tip) runs on the Handler's thread rather than the timer thread.
 * startTimer cancels any pending countdown first, so each call restarts the full delay. The back
 * key drops a queued hide message and closes the list at once. Up and down keys fall back to
 * PlayUtil.consumeBaseKeyEvent when normal dispatch leaves them unconsumed.
 */
package com.hm.playsdk.viewModule.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.telvino.lib.uisdk.util.KeyUtil;
import com.hm.playsdk.util.PlayUtil;
import com.hm.playsdk.viewModule.ViewMessageSender;
import com.hm.playsdk.viewModule.base.FocusCallback;
import com.hm.playsdk.viewModule.baseview.AbstractPlayRelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

public abstract class AbstractPlayListView extends AbstractPlayRelativeLayout implements FocusCallback {

    public AbstractPlayListView(Context context) {
        super(context);
    }

    public AbstractPlayListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractPlayListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private static final int MSG_AUTO_HIDE = 0;
    /**
     * Delay in milliseconds before the list hides. With 5000, the list closes five seconds after
     * the last startTimer call unless that call is cancelled or replaced.
     */
    private int autoHideTime = 5000;
    // 默认自动隐藏
    private boolean autoHideEnabled = true;

    protected void setAutoHideTime(int autoHideTime) {
        this.autoHideTime = autoHideTime;
    }

    protected void setAutoHideEnable(boolean enable) {
        this.autoHideEnabled = enable;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = KeyUtil.getKeyCode(event);
        // Up/down go through normal dispatch first. PlayUtil.consumeBaseKeyEvent is asked only
        // when that returns false, and a true from either stops the key here.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            boolean consumed = super.dispatchKeyEvent(event);
            // 自带的按键处理
            return consumed || PlayUtil.consumeBaseKeyEvent(event);
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public void onShow() {
        startTimer();
    }

    @Override
    public boolean onGetKeyUp(int keyCode, KeyEvent event) {
        boolean valid = false;
        if (KeyUtil.getKeyCode(event) == KeyEvent.KEYCODE_BACK) {
            // Removes a hide message that is already queued, so the auto-hide branch, which also
            // turns on the cycle info tip, does not run after back has closed the list.
            handler.removeMessages(MSG_AUTO_HIDE);
            ViewMessageSender.showList(false);
            valid = true;
        } else {
            valid = super.onGetKeyUp(keyCode, event);
        }
        return valid;
    }

    protected void startTimer() {
        // stopTimer nulls both the Timer and the task, so every call builds new ones; a cancelled
        // java.util.Timer cannot schedule again.
        stopTimer();
        // With auto-hide disabled the list stays until closed by key or another caller, though any
        // earlier countdown is still cancelled just above.
        if (autoHideEnabled) {
            if (timer == null) {
                timer = new Timer();
            }
            if (hideTask == null) {
                hideTask = new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the timer's background thread, so it only posts a message and
                        // leaves the view work to handleMessage.
                        handler.sendEmptyMessage(MSG_AUTO_HIDE);
                    }
                };
            }

            timer.schedule(hideTask, autoHideTime);
        }
    }

    protected void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (hideTask != null) {
            hideTask.cancel();
            hideTask = null;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                // Auto-hide closes the list and turns the cycle info tip on.
                case MSG_AUTO_HIDE:
                    // 隐藏该节目单
                    ViewMessageSender.showList(false);
                    ViewMessageSender.showCycleInfoTip(true);
                    break;

                default:
                    break;
            }

            super.handleMessage(message);
        }
    };

    private Timer timer;

    private TimerTask hideTask;
}
