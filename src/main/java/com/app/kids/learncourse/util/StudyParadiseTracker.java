/*
 * Sends learning-page analytics events through BiLogHelper under the study_paradise module. Every
 * event starts from the helper's fresh parameter map, filled with the current page name and the
 * event type. The methods differ only in which link or tab fields they add. setTabName writes the
 * tab onto the top page record rather than into an event; reportLinkWithTab calls it after
 * logging, and reportEvent calls it before logging.
 */
package com.app.kids.learncourse.util;

import android.text.TextUtils;

import com.lib.bilog.BiLogHelper;
import com.lib.bilog.PageInfo;

import java.util.Map;

public class StudyParadiseTracker {
    private static final String MODULE_NAME = "study_paradise";
    private static final String KEY_PAGE = "page";
    private static final String KEY_EVENT = "event";
    private static final String KEY_TAB_NAME = "tab_name";
    private static final String KEY_TAB_CODE = "tab_code";
    private static final String KEY_LINK_TYPE = "link_type";
    private static final String KEY_LINK_VALUE = "link_value";
    private static final String KEY_LOCATION_INDEX = "location_index";
    private static final String KEY_SID = "sid";
    private static final String KEY_CONTENT_TITLE = "content_title";

    public interface EventType {
        String VIEW = "view";
        String CLICK = "click";
        String TAB_VIEW = "tabview";
    }

    public static void reportLinkEvent(String eventType, String linkType, String contentId) {
        Map<String, String> params = BiLogHelper.getInstance().createParams();
        params.put(KEY_PAGE, BiLogHelper.getInstance().getCurrentPageName());
        params.put(KEY_EVENT, eventType);
        params.put(KEY_LINK_TYPE, linkType);
        params.put(KEY_LINK_VALUE, contentId);
        BiLogHelper.getInstance().logEvent(MODULE_NAME, false, params);
    }

    public static void reportTabEvent(String eventType, String name, String code) {
        Map<String, String> params = BiLogHelper.getInstance().createParams();
        params.put(KEY_PAGE, BiLogHelper.getInstance().getCurrentPageName());
        params.put(KEY_EVENT, eventType);
        params.put(KEY_TAB_NAME, name);
        params.put(KEY_TAB_CODE, code);
        BiLogHelper.getInstance().logEvent(MODULE_NAME, false, params);
    }

    /**
     * Fills exactly the same fields as reportLinkEvent.
     */
    public static void reportLinkAction(String eventType, String linkType, String linkValue) {
        Map<String, String> params = BiLogHelper.getInstance().createParams();
        params.put(KEY_PAGE, BiLogHelper.getInstance().getCurrentPageName());
        params.put(KEY_EVENT, eventType);
        params.put(KEY_LINK_TYPE, linkType);
        params.put(KEY_LINK_VALUE, linkValue);
        BiLogHelper.getInstance().logEvent(MODULE_NAME, false, params);
    }

    /**
     * The tab is not added to this event; it is stored on the top page only after the event has
     * been logged.
     */
    public static void reportLinkWithTab(String eventType, String tab, String linkType, String linkValue) {
        Map<String, String> params = BiLogHelper.getInstance().createParams();
        params.put(KEY_PAGE, BiLogHelper.getInstance().getCurrentPageName());
        params.put(KEY_EVENT, eventType);
        params.put(KEY_LINK_TYPE, linkType);
        params.put(KEY_LINK_VALUE, linkValue);
        BiLogHelper.getInstance().logEvent(MODULE_NAME, false, params);

        setTabName(tab);
    }

    public static void setTabName(String tab) {
        PageInfo top = BiLogHelper.getInstance().getTopPage();
        // With no top page, the tab is dropped.
        if (top != null) {
            top.pageTab = tab;
        }
    }

    public static void reportEvent(String eventType, String tabCode, String tabName, String linkType, String contentId, String position,
            String sid, String title, boolean updateTab) {
        Map<String, String> params = BiLogHelper.getInstance().createParams();
        params.put(KEY_PAGE, BiLogHelper.getInstance().getCurrentPageName());
        params.put(KEY_EVENT, eventType);

        // Link fields are added only for clicks, and the optional position, sid and title are
        // skipped when they are null.
        if (TextUtils.equals(eventType, EventType.CLICK)) {
            params.put(KEY_LINK_TYPE, linkType);
            params.put(KEY_LINK_VALUE, contentId);

            if (position != null) {
                params.put(KEY_LOCATION_INDEX, position);
            }

            if (sid != null) {
                params.put(KEY_SID, sid);
            }

            if (title != null) {
                params.put(KEY_CONTENT_TITLE, title);
            }

            if (updateTab) {
                // The top page's tab is set from tabCode, not tabName.
                setTabName(tabCode);
            }
        }

        // Every event except a view gets the tab fields. So a click carries link and tab fields, a
        // tabview carries only the tab fields, and a view carries just the page and event.
        if (!TextUtils.equals(eventType, EventType.VIEW)) {
            params.put(KEY_TAB_NAME, tabName);
            params.put(KEY_TAB_CODE, tabCode);
        }

        BiLogHelper.getInstance().logEvent(MODULE_NAME, false, params);
    }

}
