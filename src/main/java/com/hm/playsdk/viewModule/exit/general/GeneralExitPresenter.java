/*
 * Exit module whose attach creates a GeneralExitView and then runs ExitViewModule.attach;
 * everything else is inherited.
 */
package com.hm.playsdk.viewModule.exit.general;

import android.content.Context;
import android.widget.RelativeLayout;

import com.hm.playsdk.viewModule.exit.ExitViewModule;

/**
 * The plain exit panel: one button that leaves the player.
 */
public class GeneralExitPresenter extends ExitViewModule<GeneralExitView> {
    public GeneralExitPresenter() {
        super("exitgeneral");
    }

    @Override
    public void attach(Context context, RelativeLayout parent, int layer) {
        // Assigned first, so target is already set while super.attach runs.
        target = new GeneralExitView(context);
        super.attach(context, parent, layer);
    }
}
