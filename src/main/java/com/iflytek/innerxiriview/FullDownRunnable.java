/*
 * Posted by DialogView.fullDown to scroll the dialog to its bottom on a later handler turn.
 */
package com.iflytek.innerxiriview;

import android.view.View;

class FullDownRunnable implements Runnable {
	
    final DialogView dialogView;
    
    FullDownRunnable(DialogView dialogClient) {
        this.dialogView = dialogClient;
    }
    
    @Override
    public void run() {
    	dialogView.fullScroll(View.FOCUS_DOWN);
    }
}
