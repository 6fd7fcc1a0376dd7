/*
 * Static reporters for user-center analytics events. Each one starts from BiLogHelper's common
 * parameter map, adds event-specific keys and logs it under a fixed event name with the flag
 * false.
 */
package com.app.ucenter.common;

import com.lib.bilog.BiLogHelper;

import java.util.Map;

public class StudyEventReporter {
    public final static String EVENT_SET = "set";
    public final static String EVENT_STUDY_MANAGE = "study_manage";//学习管理事件名称
    public final static String EVENT_PARENT_LOCK = "parent_lock";//家长锁事件名称
    public final static String EVENT_DEFAULT_STUDY = "default_study";//默认模式下学习管理事件名称
    public final static String EVENT_BABY_STUDY = "baby_study";//儿童版学习管理不同页面数据上报类型
    public final static String EVENT_PERSONAL = "personal";//我的-个人中心事件名称
    public final static String EVENT_BABY_EDIT = "baby_edit";

    /**
     * Logged under "set" with the event, link_type and link_value keys.
     */
    public static void reportSetEvent(String event, String pageType, String pageValue) {
        Map<String, String> params = BiLogHelper.getInstance().createParams();
        params.put("event", event);//点击曝光事件
        params.put("link_type", pageType);//点击曝光位置/品牌位展示
        params.put("link_value", pageValue);//点击参数值
        BiLogHelper.getInstance().logEvent(EVENT_SET, false, params);
    }

    /**
     * Same keys as reportSetEvent plus study_num, logged under "study_manage". The count is passed
     * as a string.
     */
    public static void reportStudyManage(String event, String pageType, String pageValue, String studyCount) {
        Map<String, String> params = BiLogHelper.getInstance().createParams();
        params.put("event", event);//点击曝光事件
        params.put("link_type", pageType);//点击曝光位置/品牌位展示
        params.put("link_value", pageValue);//点击参数值
        params.put("study_num", studyCount);//学习总人数
        BiLogHelper.getInstance().logEvent(EVENT_STUDY_MANAGE, false, params);
    }

    /**
     * Uses the page and entrance keys instead of the link keys, logged under "parent_lock".
     */
    public static void reportParentLock(String event, String pageType, String entrance) {
        Map<String, String> params = BiLogHelper.getInstance().createParams();
        params.put("event", event);//点击曝光事件
        params.put("page", pageType);//页面编码
        params.put("entrance", entrance);//当前位置
        BiLogHelper.getInstance().logEvent(EVENT_PARENT_LOCK, false, params);
    }

    /**
     * Fixed dialog style, dialog type and "click" event. Only button_info varies, and the event
     * name is inlined.
     */
    public static void reportPopupAction(String action) {
        Map<String, String> params = BiLogHelper.getInstance().createParams();
        params.put("dialog_style", "universal");//弹窗形式
        params.put("dialog_type", "course_merge");//弹窗类型
        params.put("event", "click");//点击曝光事件
        params.put("button_info", action);//按钮信息
        BiLogHelper.getInstance().logEvent("pop_up_dialog_action", false, params);
    }

    /**
     * Carries only the operate key, logged under "default_study".
     */
    public static void reportDefaultStudy(String operate) {
        Map<String, String> params = BiLogHelper.getInstance().createParams();
        params.put("operate", operate);//操作信息
        BiLogHelper.getInstance().logEvent(EVENT_DEFAULT_STUDY, false, params);
    }

    /**
     * Carries only the event key, logged under "baby_study".
     */
    public static void reportBabyStudy(String event) {
        Map<String, String> params = BiLogHelper.getInstance().createParams();
        params.put("event", event);//点击曝光事件
        BiLogHelper.getInstance().logEvent(EVENT_BABY_STUDY, false, params);
    }

    /**
     * Carries only the event key, logged under "baby_edit".
     */
    public static void reportBabyEdit(String event) {
        Map<String, String> params = BiLogHelper.getInstance().createParams();
        params.put("event", event);
        BiLogHelper.getInstance().logEvent(EVENT_BABY_EDIT, false, params);
    }

    /**
     * The event is always "click". pageType goes to module_name, and the two values go to
     * link_type and link_value.
     */
    public static void reportPersonalClick(String pageType, String value1, String value2) {
        Map<String, String> params = BiLogHelper.getInstance().createParams();
        params.put("event", "click");//点击曝光事件
        params.put("module_name", pageType);//页面名称
        params.put("link_type", value1);
        params.put("link_value", value2);
        BiLogHelper.getInstance().logEvent(EVENT_PERSONAL, false, params);
    }
}
