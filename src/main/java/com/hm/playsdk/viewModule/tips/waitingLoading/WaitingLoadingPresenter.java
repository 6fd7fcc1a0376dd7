/*
 * Tip module that builds a WaitingLoadingView on attach and is marked modal from construction on;
 * all display logic is inherited from AbstractTipModule.
 */
package com.hm.playsdk.viewModule.tips.waitingLoading;

import android.content.Context;
import android.widget.RelativeLayout;

import com.hm.playsdk.viewModule.tips.AbstractTipModule;

/**
 * The waiting spinner; it takes focus so that keys other than back are held while it shows.
 */
public class WaitingLoadingPresenter extends AbstractTipModule<WaitingLoadingView> {
    public WaitingLoadingPresenter() {
        super("waitingloading");
        // Set in the constructor, so the flag already holds before the first attach or show.
        modal = true;
    }

    @Override
    public void attach(Context context, RelativeLayout parent, int layer) {
        target = new WaitingLoadingView(context);
        super.attach(context, parent, layer);
    }
}
