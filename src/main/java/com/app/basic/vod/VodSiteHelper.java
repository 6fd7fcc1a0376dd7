/*
 * Refreshes a local site's item list from the local records before focus enters it, and lets every
 * other site pass through untouched.
 */
package com.app.basic.vod;

import com.app.basic.vod.parser.CachedListTask;
import com.lib.app.model.AppConstants.ChannelRecord.ChannelEntry;

/**
 * Readies the focused site before focus moves into its content.
 */
public class VodSiteHelper {

    /**
     * A local site (type 7, the collected items) is read again from the local records, which can
     * change between visits, so that VodSiteLoader.canOpenSite sees the current list. Server sites
     * are loaded by the page when they are selected.
     */
    public static void prepareSite(ChannelEntry site) {
        if (site != null && site.itemType == 7) {
            CachedListTask task = new CachedListTask();
            task.inputs(site);
            // doTask is called directly on the caller's thread rather than queued.
            task.doTask();
        }
    }
}
