/*
 * Tip module that creates a WaterMaskView on attach and hands a HashMap payload of show to the
 * view before the inherited show runs.
 */
package com.hm.playsdk.viewModule.tips.watermask;

import android.content.Context;
import android.widget.RelativeLayout;

import com.hm.playsdk.viewModule.tips.AbstractTipModule;

import java.util.HashMap;

/**
 * The water mark over the picture, placed by the size and position given with show.
 */
public class WatermaskPresenter extends AbstractTipModule<WaterMaskView> {
    public WatermaskPresenter() {
        super("watermask");
    }

    @Override
    public void attach(Context context, RelativeLayout parent, int layer) {
        target = new WaterMaskView(context);
        super.attach(context, parent, layer);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void show(Object data) {
        if (target != null && data instanceof HashMap) {
            // The cast is unchecked: any HashMap passes the instanceof test, so its values must
            // really be Integer or reading them fails later.
            target.setWaterMaskInfo((HashMap<String, Integer>) data);
        }
        super.show(data);
    }
}
