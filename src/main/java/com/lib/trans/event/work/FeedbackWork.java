/*
 * Main-thread callback that hands an event's type, success flag and result (data or error message)
 * to the event's feedback listener, and does nothing if either is null.
 */
package com.lib.trans.event.work;

import com.lib.trans.event.EventParams;

/**
 *
 * 回调线程类
 */
public class FeedbackWork implements Runnable {
    private Object result;
    private boolean success;
    private EventParams params;

    public FeedbackWork(EventParams eventParams, boolean success, Object result) {
        this.params = eventParams;
        this.success = success;
        this.result = result;
    }

    @Override
    public void run() {
        // The second argument is always an empty string.
        if(params != null && params.getFeedback() != null) {
            //回调
            params.getFeedback().processFeedback(params.getType(), "", success, result);
        }
    }
}
