/*
 * Tip module whose only work of its own is creating an ExceptionView in attach before
 * AbstractTipModule.attach runs; showing and hiding are inherited.
 */
package com.hm.playsdk.viewModule.tips.exception;

import android.content.Context;
import android.widget.RelativeLayout;

import com.hm.playsdk.viewModule.tips.AbstractTipModule;

/**
 * The "not here yet" screen shown when a programme cannot be played.
 */
public class ExceptionTip extends AbstractTipModule<ExceptionView> {
    public ExceptionTip() {
        super("exceptiontip");
    }

    @Override
    public void attach(Context context, RelativeLayout parent, int layer) {
        // Set before the inherited attach runs.
        target = new ExceptionView(context);
        super.attach(context, parent, layer);
    }
}
