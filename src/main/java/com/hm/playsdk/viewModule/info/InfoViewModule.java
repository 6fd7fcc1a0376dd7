/*
 * Base for the player info overlays: each subclass is registered under the "info" group with its
 * own id, and all share layer 20, while show and hide only defer to DelegateViewModule.
 */
package com.hm.playsdk.viewModule.info;

import com.hm.playsdk.viewModule.base.DelegateViewModule;
import com.hm.playsdk.viewModule.base.FocusCallback;

public abstract class InfoViewModule<T extends FocusCallback> extends DelegateViewModule<T> {
    public InfoViewModule(String id) {
        super("info", id);
    }

    @Override
    public void show(Object param) {
        super.show(param);
    }

    @Override
    public void hide(Object param) {
        super.hide(param);
    }

    @Override
    public int getLayer() {
        return 20;
    }
}
