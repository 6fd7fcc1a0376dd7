/*
 * Sends analytics events. Each method gets a fresh parameter map from BiLogHelper.createParams,
 * adds its own keys, and logs the map under one of four event names with the flag false.
 * reportHistoryClick also writes the next tab's name into the current top PageInfo, and
 * setReportTabName does that on its own. Callers pass the event type as a plain string;
 * ReportEventType lists the values used for it.
 */
package com.app.kids;

import com.lib.bilog.BiLogHelper;
import com.lib.bilog.PageInfo;

import java.util.Map;

public class StatsReporter {

    /**
     * Values callers pass as the "event" parameter; the methods here do not check them.
     */
    public interface ReportEventType {
        String VIEW = "view";
        String CLICK = "click";
        String TAB_VIEW = "tabview";
    }

    private static final String TODAY_TASK = "today_task";
    private static final String STAR_DIARY = "star_diary";
    private static final String SYLLABUS = "syllabus";
    private static final String HISTORY_COLLECT = "history_collect";

    /* 今日任务：
     * eventName="today_task"
     */
    public static void reportTodayTaskEvent(String event, String linkType, String linkValue) {
        Map<String, String> map = BiLogHelper.getInstance().createParams();
        map.put("event", event);
        map.put("link_type", linkType);
        map.put("link_value", linkValue);
        BiLogHelper.getInstance().logEvent(TODAY_TASK, false, map);
    }

    /* 星空日记：
     * eventName="star_diary"
     */
    public static void reportStarDiaryEvent(String event, String tab_name, String linkType, String linkValue) {
        Map<String, String> map = BiLogHelper.getInstance().createParams();
        map.put("event", event);
        map.put("tab_name", tab_name);
        map.put("link_type", linkType);
        map.put("link_value", linkValue);
        BiLogHelper.getInstance().logEvent(STAR_DIARY, false, map);
    }

    /* 电子课表：
     * eventName="syllabus"
     *   event:view
     */
    public static void reportSyllabusView() {
        Map<String, String> map = BiLogHelper.getInstance().createParams();
        map.put("event", "view");
        BiLogHelper.getInstance().logEvent(SYLLABUS, false, map);
    }

    /* 学习记录：
     * eventName="history_collect"
     */
    public static void reportHistoryCollectEvent(String event, String tab_name) {
        Map<String, String> map = BiLogHelper.getInstance().createParams();
        map.put("event", event);
        map.put("tab_name", tab_name);
        BiLogHelper.getInstance().logEvent(HISTORY_COLLECT, false, map);
    }

    /**
     * Order matters: the click is logged with currentTab first, and only then is the top page
     * switched to nextTab, so this event never carries the new tab name.
     */
    public static void reportHistoryClick(String currentTab, String nextTab, String linkType, String linkValue) {
        // 上报上一个页签的点击事件
        Map<String, String> map = BiLogHelper.getInstance().createParams();
        map.put("event", "click");
        map.put("tab_name", currentTab);
        map.put("link_type", linkType);
        map.put("link_value", linkValue);
        BiLogHelper.getInstance().logEvent(HISTORY_COLLECT, false, map);
        // 设置tab name为下一个页签的名字
        setReportTabName(nextTab);
    }

    public static void setReportTabName(String tabName) {
        PageInfo pageInfo = BiLogHelper.getInstance().getTopPage();
        // If there is no top page, the tab name is dropped without any error.
        if (pageInfo != null) {
            pageInfo.pageTab = tabName;
        }
    }
}
