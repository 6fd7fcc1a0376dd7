/*
 * Reports search page behaviour as named events through BiLogHelper. Each report method builds a
 * parameter map from createParams, adds its own fields and logs it under one of the event name
 * constants. Two of them also write onto the current top PageInfo, so the page keeps the location
 * or search context. When no top page exists, the page is left alone. Only the tab view event
 * passes true as the logEvent flag.
 */
package com.app.basic.search.statistics;

import com.lib.bilog.BiLogHelper;
import com.lib.bilog.PageInfo;

import java.util.Map;

public class SearchStatistics {
    public static final String pageEntranceEvent = "page_entrance_click";
    public static final String pageLocationEvent = "page_location_click";
    public static final String searchRightEvent = "search_right";
    public static final String searchResultClickEvent = "search_result_click";
    public static final String switchInputMethodEvent = "search_switchinputmethod";
    public static final String tabViewEvent = "tabview";

    /**
     * 页面出入口
     */
    public static void reportPageEntrance(String page, String channelType) {
        Map<String, String> ext = BiLogHelper.getInstance().createParams();
        ext.put("page", page);
        ext.put("channel_type", channelType);
        BiLogHelper.getInstance().logEvent(pageEntranceEvent, false, ext);
    }

    /**
     * 页面位置click事件
     */
    public static void reportPageLocationClick(String page, String channelType, String linkType,
                                               String linkValue, String locationIndex, String tableCode) {
        Map<String, String> ext = BiLogHelper.getInstance().createParams();
        ext.put("page", page);
        ext.put("channel_type", channelType);
        ext.put("link_type", linkType);
        ext.put("link_value", linkValue);
        ext.put("location_index", locationIndex);
        ext.put("table_code", tableCode);
        BiLogHelper.getInstance().logEvent(pageLocationEvent, false, ext);

        // Logged first; then the same link and index are copied onto the top page, with table_code
        // as its access area.
        fillLocationInfo(tableCode, linkType, linkValue, locationIndex);
    }

    /**
     * 搜索多传的一条log
     */
    public static void reportSearchRight(String eventName, String input, String matchWord,
                                         String alg, String biz) {
        Map<String, String> ext = BiLogHelper.getInstance().createParams();
        // eventName is sent as a parameter, while the event itself is always logged as
        // search_right.
        ext.put("event", eventName);
        ext.put("input", input);
        ext.put("match_word", matchWord);
        ext.put("alg", alg);
        ext.put("biz", biz);
        BiLogHelper.getInstance().logEvent(searchRightEvent, false, ext);
    }

    /**
     * 搜索结果页点击
     */
    public static void reportSearchResultClick(String resultSid,
                                               String resultIndex, String matchWord,
                                               String searchText, boolean isKeyword,
                                               String linkType, String linkValue,
                                               String alg, String biz) {
        Map<String, String> ext = BiLogHelper.getInstance().createParams();
        ext.put("result_sid", resultSid);
        ext.put("result_index", resultIndex);
        ext.put("match_word", matchWord);
        ext.put("search_text", searchText);
        ext.put("alg", alg);
        ext.put("biz", biz);
        // linkType, linkValue and isKeyword are not in the logged map; they reach the top page
        // only through fillSearchResultInfo.
        BiLogHelper.getInstance().logEvent(searchResultClickEvent, false, ext);
        fillSearchResultInfo(isKeyword, matchWord, searchText, linkValue, resultSid, resultIndex, linkType);
    }

    /**
     * 切换输入法
     */
    public static void reportSwitchInputMethod(String inputMethod) {
        Map<String, String> ext = BiLogHelper.getInstance().createParams();
        ext.put("input_method", inputMethod);
        BiLogHelper.getInstance().logEvent(switchInputMethodEvent, false, ext);
    }

    /**
     * Tab子频道tab曝光
     */
    public static void reportTabView(String channelType, String stationCode) {
        Map<String, String> ext = BiLogHelper.getInstance().createParams();
        ext.put("channel_type", channelType);
        // The page name comes from the helper's current page rather than from a parameter.
        ext.put("page", BiLogHelper.getInstance().getCurrentPageName());
        ext.put("station_code", stationCode);
        BiLogHelper.getInstance().logEvent(tabViewEvent, true, ext);
    }

    /**
     * 填充推荐位信息
     */
    private static void fillLocationInfo(String accessArea, String linkType, String linkValue, String locationIndex) {
        PageInfo topPage = BiLogHelper.getInstance().getTopPage();
        if (topPage != null) {
            topPage.accessArea = accessArea;
            // Concatenating with an empty string turns a null index into the text null instead of
            // leaving the field null.
            topPage.locationIndex = "" + locationIndex;
            topPage.linkType = linkType;
            topPage.linkValue = linkValue;
        }
    }

    private static void fillSearchResultInfo(boolean isKeyword, String matchWord, String searchText, String linkValue,
                                             String resultSid, String resultIndex, String linkType) {
        PageInfo page = BiLogHelper.getInstance().getTopPage();
        if (page != null) {
            // accessArea is overwritten only for keyword searches; otherwise the value set
            // earlier, for example by fillLocationInfo, is kept.
            if (isKeyword) {
                //来源于关键字搜索：accessArea=keyWord
                page.accessArea = "keyWord";
            }
            page.locationIndex = resultIndex;
            page.linkType = linkValue;
            page.linkValue = resultSid;
            page.subAccessArea = linkType;
            // For example, searchText abc and matchWord abcd give abc_abcd.
            page.searchContent = searchText + "_" + matchWord;
        }
    }
}
