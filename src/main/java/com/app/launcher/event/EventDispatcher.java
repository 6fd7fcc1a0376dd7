/*
 * Forwards each posted item straight to CmsDataManager.dispatch, on the caller's thread.
 */
package com.app.launcher.event;

import com.app.launcher.cms.CmsDataManager;
import com.app.launcher.cms.item.CmsItem;

/**
 * Posts the home view's item events to the CMS data listeners.
 */
public class EventDispatcher {

    public static void post(CmsItem item) {
        CmsDataManager.dispatch(item);
    }
}
