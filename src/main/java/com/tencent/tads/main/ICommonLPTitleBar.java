/*
 * An implementation only has to handle onProcess; the two enums fix the states it can be told of
 * and the tags its buttons may carry.
 */
package com.tencent.tads.main;

/**
 * Title bar of an ad landing page: the page reports its web view's state to it and tags its
 * buttons so that one click listener can tell them apart.
 */
public interface ICommonLPTitleBar {

    void onProcess(WEBVIEW_STATUS status);

    enum WEBVIEW_STATUS {
        START, SHOW_LOADING_VIEW, DISMISS_LOADING_VIEW, BACK_BUTTON_VISIBLE, BACK_BUTTON_GONE, FINISH, ERROR
    }

    enum VIEW_TAG {
        CLOSE, REFRESH, SHARE, BACK, ERROR_REFRESH
    }
}
