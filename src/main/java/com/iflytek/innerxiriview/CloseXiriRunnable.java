/*
 * Posted by MainView with a delay; it logs the moment the hide really runs, then hides the MyView.
 */
package com.iflytek.innerxiriview;

import android.util.Log;

class CloseXiriRunnable implements Runnable {
    final MainView mainView;
    
    CloseXiriRunnable(MainView mainClient) {
        this.mainView = mainClient;
    }

    @Override
    public void run() {
        Log.d(MainView.TAG, "truely onhide " + System.currentTimeMillis());
        mainView.mMainView.hide();
     }
}
