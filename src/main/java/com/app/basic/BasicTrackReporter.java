/*
 * Builds analytics event maps for page, tab and content interactions and sends them through the
 * BiLogHelper singleton. Every logEvent call here uses the SPECIAL_AREA event id and attaches the
 * current page name. The public static fields channelType, pageIdentify, contentChannel and
 * pageSource are shared state read at call time, so callers must set them before reporting or
 * events carry stale or empty values. Click reporters then copy link and position data onto the
 * top PageInfo through the private setters, so the page opened by the click keeps where it was
 * reached from.
 */
package com.app.basic;

import android.text.TextUtils;

import com.lib.bilog.BiLogHelper;
import com.lib.bilog.PageInfo;
import com.lib.app.model.AppConstants;
import com.lib.card.model.CardItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BasicTrackReporter {

    /**
     * Event id passed to every logEvent call in this class; the kind of event is told apart by the
     * map's "event" entry instead.
     */
    public static final String SPECIAL_AREA = "special_area";
    public static final String TAB_VIEW = "tabview";
    public static final String PAGE_LOCATION_CLICK = "page_location_click";
    public static final String WINDOW_FOCUS = "window_focus";
    public static final String WINDOW_SWITCH = "window_switch";
    public static final String TEXT_BAR_FOCUS_CHANGE = "text_bar_focus_change";
    public static final String STATION_CONTENT_CLICK = "station_content_click";
    public static final String FILTER_CONDITION_VIEW = "filter_condition_view";

    /**
     * Page context shared by all reporters and read whenever a map is built; it starts empty and
     * stays in effect until a caller overwrites it.
     */
    public static String pageIdentify = "";
    public static String channelType = "";
    public static String contentChannel = "";
    public static String pageSource = "";
    private static long lastClickTime = 0;
    private static long lastExposeTime = 0;
    /**
     * Millisecond timestamp stored by reportPageStay on enter and reset to 0 on exit.
     */
    private static long enterTime = 0;
    public static List<String> pathList = new ArrayList<>();

    /**
     * Sends a view event for one area, taking channel type from the argument rather than from the
     * static field.
     */
    public static void reportSpecialAreaView(String channelType, String area, boolean inScreen, boolean hasData) {
        Map<String, String> map = new HashMap<>();
        map.put("channel_type", channelType);
        map.put("event", "view");
        map.put("special_area", area);
        map.put("page", BiLogHelper.getInstance().getCurrentPageName());
        BiLogHelper.getInstance().logEvent(SPECIAL_AREA, true, map);
    }

    /**
     * Tracks page enter and exit; enter stores the current time and exit derives the stay length
     * from it.
     */
    public static void reportPageStay(String channelType, boolean enter) {
        Map<String, String> map = new HashMap<>();
        map.put("channel_type", channelType);
        if (enter) {
            map.put("event", "enter");
            enterTime = System.currentTimeMillis();
        } else {
            map.put("event", "exit");
            // Whole seconds, truncated: entering at 10,000 ms and exiting at 75,400 ms gives 65400
            // / 1000 = 65.
            map.put("duration", String.valueOf((System.currentTimeMillis() - enterTime) / 1000));
            enterTime = 0;
        }
        map.put("page_identify", "");
        map.put("page", BiLogHelper.getInstance().getCurrentPageName());
    }

    /**
     * Sends a tab exposure using the shared channelType and pageIdentify rather than parameters.
     */
    public static void reportTabView(String tabCode, String tabName) {
        Map<String, String> map = new HashMap<>();
        map.put("channel_type", channelType);
        map.put("event", "tab_view");
        map.put("tab_code", tabCode);
        map.put("tab_name", tabName);
        map.put("special_area", pageIdentify);
        map.put("page", BiLogHelper.getInstance().getCurrentPageName());
        BiLogHelper.getInstance().logEvent(SPECIAL_AREA, true, map);
    }

    /**
     * Reports a card click using the item's own groupIndex as location, then copies the item onto
     * the top page with that same index.
     */
    public static void reportElementClick(CardItem item) {
        Map<String, String> map = new HashMap<>();
        map.put("channel_type", channelType);
        map.put("event", "click");
        map.put("element_code", item.code);
        map.put("table_code", item.displayText);
        // TextUtils.isEmpty is true for null or "", so blank biz or alg become an empty string;
        // fields such as link_value are put as given.
        map.put("biz", TextUtils.isEmpty(item.biz) ? "" : item.biz);
        map.put("alg", TextUtils.isEmpty(item.alg) ? "" : item.alg);
        map.put("link_type", String.valueOf(item.linkType));
        map.put("link_value", item.linkValue);
        map.put("location_index", String.valueOf(item.groupIndex));
        map.put("content_index", String.valueOf(item.index));
        map.put("special_area", pageIdentify);
        map.put("sid", item.parentSid);
        map.put("content_title", item.title);
        map.put("page", BiLogHelper.getInstance().getCurrentPageName());
        BiLogHelper.getInstance().logEvent(SPECIAL_AREA, true, map);
        setContentInfo(contentChannel, item, item.groupIndex);
    }

    /**
     * Same as reportElementClick, but location_index comes from the index argument, while the
     * PageInfo still receives item.groupIndex.
     */
    public static void reportElementClickIndexed(CardItem item, int index) {
        Map<String, String> map = new HashMap<>();
        map.put("channel_type", channelType);
        map.put("element_code", item.code);
        map.put("event", "click");
        map.put("table_code", item.displayText);
        map.put("biz", TextUtils.isEmpty(item.biz) ? "" : item.biz);
        map.put("alg", TextUtils.isEmpty(item.alg) ? "" : item.alg);
        map.put("link_type", String.valueOf(item.linkType));
        map.put("link_value", item.linkValue);
        // Converts a zero-based position to one-based: index 0 is reported as "1".
        map.put("location_index", String.valueOf(index + 1));
        map.put("content_index", String.valueOf(item.index));
        map.put("special_area", pageIdentify);
        map.put("sid", item.parentSid);
        map.put("content_title", item.title);
        map.put("page", BiLogHelper.getInstance().getCurrentPageName());
        BiLogHelper.getInstance().logEvent(SPECIAL_AREA, true, map);
        setContentInfo(contentChannel, item, item.groupIndex);
    }

    /**
     * Like reportElementClickIndexed plus an empty link_style, but the PageInfo gets the same
     * one-based index as the event.
     */
    public static void reportContentClick(CardItem item, int index) {
        Map<String, String> map = new HashMap<>();
        map.put("channel_type", channelType);
        map.put("element_code", item.code);
        map.put("event", "click");
        map.put("table_code", item.displayText);
        map.put("biz", TextUtils.isEmpty(item.biz) ? "" : item.biz);
        map.put("alg", TextUtils.isEmpty(item.alg) ? "" : item.alg);
        map.put("link_style", "");
        map.put("link_type", String.valueOf(item.linkType));
        map.put("link_value", item.linkValue);
        map.put("location_index", String.valueOf(index + 1));
        map.put("content_index", String.valueOf(item.index));
        map.put("special_area", pageIdentify);
        map.put("sid", item.parentSid);
        map.put("content_title", item.title);
        map.put("page", BiLogHelper.getInstance().getCurrentPageName());
        BiLogHelper.getInstance().logEvent(SPECIAL_AREA, true, map);
        setContentInfo(contentChannel, item, index + 1);
    }

    public static void reportPageView() {
        Map<String, String> map = new HashMap<>();
        map.put("channel_type", channelType);
        map.put("page_identify", pageIdentify);
        map.put("page", BiLogHelper.getInstance().getCurrentPageName());
    }

    public static void reportWindowEvent(String windowType) {
        Map<String, String> map = new HashMap<>();
        map.put("channel_type", channelType);
        map.put("window_type", windowType);
        map.put("page_identify", pageIdentify);
        map.put("page", BiLogHelper.getInstance().getCurrentPageName());
    }

    /**
     * sid is taken from the item's linkValue, not parentSid, and a null or empty one becomes an
     * empty string.
     */
    public static void reportLocationShow(CardItem item, int location) {
        Map<String, String> map = new HashMap<>();
        map.put("channel_type", channelType);
        map.put("sid", TextUtils.isEmpty(item.linkValue) ? "" : item.linkValue);
        map.put("location_index", String.valueOf(location + 1));
        map.put("page_identify", pageIdentify);
        map.put("page", BiLogHelper.getInstance().getCurrentPageName());
    }

    /**
     * A null info sends empty link, sid and title fields, and records link type 0 on the page.
     */
    public static void reportTabClick(String tabCode, String tabName, int location, AppConstants.RouterInfo info) {
        Map<String, String> map = new HashMap<>();
        if (info == null) {
            map.put("link_type", "");
            map.put("link_value", "");
            map.put("sid", "");
            map.put("content_title", "");
        } else {
            // linkValue, parentSid and title are put unchanged; HashMap accepts null values, so
            // nulls in info pass into the map.
            map.put("link_type", String.valueOf(info.linkType));
            map.put("link_value", info.linkValue);
            map.put("sid", info.parentSid);
            map.put("content_title", info.title);
        }
        map.put("channel_type", channelType);
        map.put("event", "click");
        map.put("tab_code", tabCode);
        map.put("tab_name", tabName);
        map.put("special_area", pageIdentify);
        map.put("page", BiLogHelper.getInstance().getCurrentPageName());
        BiLogHelper.getInstance().logEvent(SPECIAL_AREA, true, map);
        // setPageInfo also stores tabCode as the page tab and clears both access areas, so a tab
        // click drops any content area left by an earlier content click.
        setPageInfo(tabCode, location, info == null ? 0 : info.linkType, info == null ? "" : info.linkValue, info == null ? "" : info.parentSid);
    }

    /**
     * Only updates the top page; no event is logged for a selection.
     */
    public static void reportTabItemSelect(int location, AppConstants.RouterInfo info) {
        setStatisticsInfo(location, info);
    }

    /**
     * Variant of reportTabClick that takes the link fields directly, so the event and the top page
     * get exactly the passed values.
     */
    public static void reportTabItemClick(String tabCode, String tabName, int location, int linkType, String linkValue, String sid, String contentTitle) {
        Map<String, String> map = new HashMap<>();
        map.put("link_type", String.valueOf(linkType));
        map.put("link_value", linkValue);
        map.put("channel_type", channelType);
        map.put("event", "click");
        map.put("tab_code", tabCode);
        map.put("tab_name", tabName);
        map.put("sid", sid);
        map.put("content_title", contentTitle);
        map.put("special_area", pageIdentify);
        map.put("page", BiLogHelper.getInstance().getCurrentPageName());
        BiLogHelper.getInstance().logEvent(SPECIAL_AREA, true, map);
        setPageInfo(tabCode, location, linkType, linkValue, sid);
    }

    /**
     * Like reportContentClick, but the event's link type and value come from the arguments, while
     * setContentInfo still copies the item's own linkType and linkValue onto the page.
     */
    public static void reportLinkClick(CardItem item, int linkType, String linkValue, int index) {
        Map<String, String> map = new HashMap<>();
        map.put("channel_type", channelType);
        map.put("element_code", item.code);
        map.put("event", "click");
        map.put("table_code", item.displayText);
        map.put("biz", TextUtils.isEmpty(item.biz) ? "" : item.biz);
        map.put("alg", TextUtils.isEmpty(item.alg) ? "" : item.alg);
        map.put("link_style", "");
        map.put("link_type", String.valueOf(linkType));
        // Only the link value is normalized here; a null linkValue becomes an empty string.
        map.put("link_value", TextUtils.isEmpty(linkValue) ? "" : linkValue);
        map.put("location_index", String.valueOf(index + 1));
        map.put("content_index", String.valueOf(item.index));
        map.put("special_area", pageIdentify);
        map.put("sid", item.parentSid);
        map.put("content_title", item.title);
        map.put("page", BiLogHelper.getInstance().getCurrentPageName());
        BiLogHelper.getInstance().logEvent(SPECIAL_AREA, true, map);
        setContentInfo(contentChannel, item, index + 1);
    }

    /**
     * Writes a selection onto the top page, including pageSource as filterCondition; returns
     * without change when there is no top page or info is null.
     */
    public static void setStatisticsInfo(int location, AppConstants.RouterInfo info) {
        PageInfo page = BiLogHelper.getInstance().getTopPage();
        if (page == null || info == null)
            return;
        // Stores the raw position with no +1, so location 4 stays "4".
        page.locationIndex = location + "";
        page.linkType = info.linkType + "";
        page.linkValue = info.linkValue;
        page.filterCondition = pageSource;
        page.parentSid = info.parentSid;
    }

    /**
     * Same as setStatisticsInfo but leaves filterCondition alone, so any earlier filter value on
     * the page stays.
     */
    public static void setPlayerInfo(int location, AppConstants.RouterInfo info) {
        PageInfo page = BiLogHelper.getInstance().getTopPage();
        if (page == null || info == null)
            return;
        page.locationIndex = location + "";
        page.linkType = info.linkType + "";
        page.linkValue = info.linkValue;
        page.parentSid = info.parentSid;
    }

    /**
     * Used by tab clicks: sets the tab, clears both access areas to empty, and overwrites location
     * and link data.
     */
    private static void setPageInfo(String tabCode, int locationIndex, int type, String value, String sid) {
        PageInfo page = BiLogHelper.getInstance().getTopPage();
        if (page == null)
            return;
        page.pageTab = tabCode;
        page.accessArea = "";
        page.subAccessArea = "";
        page.locationIndex = locationIndex + "";
        page.linkType = type + "";
        page.linkValue = value;
        page.parentSid = sid;
    }

    /**
     * Used by content clicks: pageTab is the shared contentChannel passed by callers, and the
     * card's displayText and code become the access and sub-access areas.
     */
    private static void setContentInfo(String pageTab, CardItem cardItem, int locationIndex) {
        PageInfo page = BiLogHelper.getInstance().getTopPage();
        if (page == null)
            return;
        page.pageTab = pageTab;
        page.accessArea = cardItem.displayText;
        page.subAccessArea = cardItem.code;
        page.locationIndex = locationIndex + "";
        page.linkType = cardItem.linkType + "";
        page.linkValue = cardItem.linkValue;
        page.parentSid = cardItem.parentSid;
    }

    /**
     * Sets channel position only; link type, value and sid on the page are left as they were.
     * pageTab comes from the static contentChannel, so set that first.
     */
    public static void setChannelInfo(String accessArea, String subAccessArea, int locationIndex) {
        PageInfo page = BiLogHelper.getInstance().getTopPage();
        if (page == null)
            return;
        page.pageTab = contentChannel;
        page.accessArea = accessArea;
        page.subAccessArea = subAccessArea;
        page.locationIndex = locationIndex + "";
    }

}
