/*
 * Three no-argument notifications from an AdPage to its host, none of which returns a value.
 */
package com.tencent.ads.view;

/**
 * Host of an AdPage: told when the page is dismissed, removed, or its close button is clicked.
 */
public interface PageCallback {
    void onDismiss();

    void onRemoved();

    void onCloseClicked();
}
