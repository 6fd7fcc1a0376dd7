/*
 * Tip module that creates a CycleGuideView on attach and sets the inherited modal flag at
 * construction; showing and hiding come from AbstractTipModule.
 */
package com.hm.playsdk.viewModule.tips.cycleGuide;

import android.content.Context;
import android.widget.RelativeLayout;

import com.hm.playsdk.viewModule.tips.AbstractTipModule;

/**
 * The guide picture of the carousel player; it takes focus so that any key closes it.
 */
public class CycleGuidePresenter extends AbstractTipModule<CycleGuideView> {
    public CycleGuidePresenter() {
        super("cycleguide");
        modal = true;
    }

    @Override
    public void attach(Context context, RelativeLayout parent, int layer) {
        // Assigned before super.attach, so target is already set during it.
        target = new CycleGuideView(context);
        super.attach(context, parent, layer);
    }
}
