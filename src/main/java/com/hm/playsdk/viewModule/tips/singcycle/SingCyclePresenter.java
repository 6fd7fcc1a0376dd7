/*
 * Tip module that creates a SingCycleView on attach and, on show, passes a Boolean payload to the
 * view before the inherited show runs.
 */
package com.hm.playsdk.viewModule.tips.singcycle;

import android.content.Context;
import android.widget.RelativeLayout;

import com.hm.playsdk.viewModule.tips.AbstractTipModule;

/**
 * The single-cycle mark; a Boolean given with show says whether it blinks.
 */
public class SingCyclePresenter extends AbstractTipModule<SingCycleView> {
    public SingCyclePresenter() {
        super("singcycle");
    }

    @Override
    public void attach(Context context, RelativeLayout parent, int layer) {
        target = new SingCycleView(context);
        super.attach(context, parent, layer);
    }

    @Override
    public void show(Object data) {
        // Any other payload, or a show before attach, leaves the view's previous setting
        // unchanged.
        if (target != null && data instanceof Boolean) {
            target.setNeedAnim((Boolean) data);
        }
        super.show(data);
    }
}
