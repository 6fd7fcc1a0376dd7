/*
 * Passes PlayViewModule's show, hide and focus-view hooks straight to the FocusCallback target, so
 * that behavior lives in the target.
 */
package com.hm.playsdk.viewModule.base;

import android.view.View;

/**
 * 委托
 */
public abstract class DelegateViewModule<T extends FocusCallback> extends PlayViewModule<T> {
    public DelegateViewModule(String name, String tag) {
        super(name, tag);
    }

    @Override
    protected void onHide() {
        target.onHide();
    }

    @Override
    protected void onShow() {
        target.onShow();
    }

    @Override
    protected View getFocusView() {
        return target.getDefaultFocueView();
    }
}
