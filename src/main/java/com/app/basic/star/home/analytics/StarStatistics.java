/*
 * Builds parameter maps for star-page analytics and hands them to the shared BiLogHelper
 * singleton. Each report method takes a fresh map from createParams, stamps it with the current
 * page name plus its own fields, then logs it under one of the two event names declared below.
 */
package com.app.basic.star.home.analytics;

import com.lib.bilog.BiLogHelper;

import java.util.Map;

public class StarStatistics {
    public static final String INTERVIEW_EVENT = "interview";
    public static final String PAGE_LOCATION_CLICK_EVENT = "page_location_click";

    /**
     * 星星访谈
     *
     * @param event    enter-进入 exit-退出
     * @param duration 进入停留时长(s) 只有 exit 时才需要获取设置值
     */
    public static void reportInterview(String event, String duration) {
        Map<String, String> params = BiLogHelper.getInstance().createParams();
        // The page name is read at report time, so it is whichever page BiLogHelper considers
        // current when the call happens.
        params.put("page", BiLogHelper.getInstance().getCurrentPageName());
        params.put("event", event);
        params.put("duration", duration);
        BiLogHelper.getInstance().logEvent(INTERVIEW_EVENT, true, params);
    }

    /**
     * 页面位置点击
     *
     * @param linkType      链接类型
     * @param channelType   频道类型
     * @param linkValue     链接值
     * @param locationIndex 所在位置
     */
    public static void reportPageLocationClick(String channelType, String linkType, String linkValue, String locationIndex) {
        Map<String, String> params = BiLogHelper.getInstance().createParams();
        params.put("page", BiLogHelper.getInstance().getCurrentPageName());
        params.put("channel_type", channelType);
        params.put("link_type", linkType);
        params.put("link_value", linkValue);
        params.put("location_index", locationIndex);
        BiLogHelper.getInstance().logEvent(PAGE_LOCATION_CLICK_EVENT, true, params);

        // Runs after the page-location event has been logged, with the same link type, value and
        // position.
        reportLinkClick(linkType, linkValue, locationIndex);
    }

    private static void reportLinkClick(String linkType, String linkValue, String locationIndex) {

    }
}
