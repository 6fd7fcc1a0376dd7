/*
 * Callbacks that a delegate view module forwards its show, hide and focus-view hooks to.
 */
package com.hm.playsdk.viewModule.base;

import android.view.View;

/**
 * 焦点的回调
 */
public interface FocusCallback {

    /**
     * Called from DelegateViewModule.onShow.
     */
    void onShow();

    void onHide();

    void onCreate();

    /**
     * Supplies the view that gets focus shortly after the module is shown.
     */
    View getDefaultFocueView();
}
