/*
 * Shows the current time as HH:mm, redrawn every second by a Handler that calls back into
 * handleMessage. onShow creates the handler and starts the loop, and updateTime re-posts itself
 * for as long as a handler exists. resetView and onCreate stop the loop by clearing queued
 * messages and dropping the handler. scheduleHide queues a one-minute message that sends
 * showTimeTip(false, View.GONE), the same View.GONE flag the presenter turned into that scheduled
 * hide.
 */
package com.hm.playsdk.viewModule.tips.time;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.hm.playsdk.resource.ColorPalette;
import com.hm.playsdk.resource.DrawableUtil;
import com.hm.playsdk.viewModule.ViewMessageSender;
import com.hm.playsdk.viewModule.base.FocusCallback;
import com.lib.service.Logger;

import java.text.SimpleDateFormat;

/**
 * 系统时间
 */
public class TimeTipsView extends FocusTextView implements Handler.Callback, FocusCallback {

    protected static final int MSG_UPDATE_TIME = 10;     //更新时间
    protected static final int MSG_HIDE = 11;            //隐藏时间

    /**
     * HH is the 24-hour field, so a time such as 2:05 pm shows as 14:05.
     */
    protected SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private Handler handler;

    private void initLayout() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.setMargins(0, ScaleUtil.scale(24), ScaleUtil.scale(72), 0);
        DrawableUtil.styleTextView(this, ColorPalette.colorWhite80, "", ScaleUtil.scale(36));
        setLayoutParams(layoutParams);
    }

    public TimeTipsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout();
    }

    public TimeTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public TimeTipsView(Context context) {
        super(context);
        initLayout();
    }

    private void updateTime() {
        long time = Logger.getInstance().getCurrentTime();
        setText(timeFormat.format(time));
        if (handler != null) {
            // Each run queues the next one, giving a one-second refresh loop until the handler is
            // cleared and nulled.
            handler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, 1000);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_UPDATE_TIME:
                updateTime();
                break;
            case MSG_HIDE:
                ViewMessageSender.showTimeTip(false, View.GONE);
                break;
        }
        // Returning false passes the message on to the Handler's own handleMessage. The plain
        // Handler built here does nothing with it there.
        return false;
    }

    private void resetView() {
        if (handler != null) {
            // Removes both the pending refresh and any pending hide, so a hide timer set before
            // onHide cannot fire afterwards.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        setText("");
        setVisibility(View.GONE);
    }

    public void scheduleHide() {
        // May run before onShow; onShow then reuses this handler and its queued hide.
        if (handler == null) {
            handler = new Handler(this);
        }
        handler.sendEmptyMessageDelayed(MSG_HIDE, 60 * 1000);
    }

    @Override
    public void onShow() {
        if (handler == null) {
            handler = new Handler(this);
        }
        updateTime();
        setVisibility(View.VISIBLE);
    }

    @Override
    public void onHide() {
        resetView();
    }

    @Override
    public void onCreate() {
        // Unlike resetView, this stops the messages but leaves the text and visibility as they
        // were.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        clearAnimation();
    }

    @Override
    public View getDefaultFocueView() {
        return null;
    }
}
