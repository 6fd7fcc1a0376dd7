/*
 * Exit module for the live player: attach creates a TvExitView, then defers to
 * ExitViewModule.attach.
 */
package com.hm.playsdk.viewModule.exit.tvexit;

import android.content.Context;
import android.widget.RelativeLayout;

import com.hm.playsdk.viewModule.exit.ExitViewModule;

/**
 * The exit panel of the TV (live channel) player.
 */
public class TvExitPresenter extends ExitViewModule<TvExitView> {
    public TvExitPresenter() {
        super("exittv");
    }

    @Override
    public void attach(Context context, RelativeLayout parent, int layer) {
        // Assigned first, so target is already set while super.attach runs.
        target = new TvExitView(context);
        super.attach(context, parent, layer);
    }
}
