/*
 * Posted by DialogView.rmErrorView, so the given view is taken out of the container on a later
 * handler turn.
 */
package com.iflytek.innerxiriview;

import android.view.View;

class RemoveErrorViewRunnable implements Runnable {
    final DialogView dialogView;
    final View view;

    
    RemoveErrorViewRunnable(DialogView dialogClient, View v) {
        this.dialogView = dialogClient;
        view = v;
    }
    
    @Override
    public void run() {
    	dialogView._removeMyView(view);
    }
}
