/*
 * Posted by DialogView.addUserView when asked to scroll, moving the dialog to its bottom on a
 * later handler turn.
 */
package com.iflytek.innerxiriview;

import android.view.View;

class ScrollToBottomRunnable implements Runnable {
	
    final DialogView dialogView;
    
    ScrollToBottomRunnable(DialogView dialogClient) {
        this.dialogView = dialogClient;
    }
    
    @Override
    public void run() {
    	dialogView.fullScroll(View.FOCUS_DOWN);
    }
}
