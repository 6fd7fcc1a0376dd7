/*
 * Grid list that tells a listener about each right D-pad key-down before running its normal key
 * handling.
 */
package com.app.ucenter.consumeRecord.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.lib.baseView.widget.FocusExtGridView;

/**
 * 消费记录列表
 */
public class ConsumeRecordListView extends FocusExtGridView {

    private OnRightKeyListener rightKeyListener;

    public interface OnRightKeyListener {
        void onRightKey();
    }

    public ConsumeRecordListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ConsumeRecordListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConsumeRecordListView(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN events count, so one press notifies once. A held key that repeats sends
        // more key-down events and notifies again.
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if(rightKeyListener != null) {
                    rightKeyListener.onRightKey();
                }
            }
        }
        // The listener cannot consume the event: the grid still handles the right key normally
        // after the callback.
        return super.dispatchKeyEvent(event);
    }

    /**
     * Passing null turns off the right-key callback.
     */
    public void setOnRightKeyListener(OnRightKeyListener listener) {
        rightKeyListener = listener;
    }
}
