/*
 * Posted by DialogView.addAppView, so the view is moved or added to the end of the container on a
 * later handler turn.
 */
package com.iflytek.innerxiriview;

import android.view.View;

class AddAppViewRunnable implements Runnable {
	
    final DialogView dialogView;
    final View view;

    
    AddAppViewRunnable(DialogView dialogClient, View v) {
        this.dialogView = dialogClient;
        view = v;
    }
    
    @Override
    public void run() {
    	dialogView._addAppView(view);
    }
}
