package com.module.subject.common;

import com.lib.bilog.BiLogHelper;

import java.util.Map;

/**
 * 专题大数据工具类
 */

public class SubjectStatistics {
    public static final String SUBJECT = "subject";
    public static final String EVENT_VIEW_ACCESS = "view_access";
    public static final String EVENT_VIEW_EXIT = "view_exit";
    public static final String EVENT_SUBJECT_CLICK = "subject_click";

    public static final String VALUE_TRUE = "true";
    public static final String VALUE_FALSE = "false";

    /**
     * 上报专题进入/退出事件
     * @param subjectCode       专题id
     * @param isMainSubject     是否专题组
     * @param subjectTemplate   专题页面模板
     * @param event             事件类型
     * @param alg               内容所属算法
     * @param biz               算法biz
     */
    public static void reportSubjectEvent(String subjectCode, String isMainSubject, int subjectTemplate,
                                          String event, String alg, String biz){
        // Logs one "subject" event for both entry and exit; the event argument tells the two
        // apart.
        Map<String,String> source = BiLogHelper.getInstance().createParams();
        source.put("subject_code",subjectCode); //专题id
        // isMainSubject is sent as a string; the VALUE_TRUE and VALUE_FALSE constants are meant
        // for it.
        source.put("is_group_subject", isMainSubject);
        source.put("subject_template",subjectTemplate+"");  //专题页面模板
        source.put("event",event);  //事件类型
        source.put("alg",alg);  //算法
        source.put("biz",biz);  //算法biz
        BiLogHelper.getInstance().logEvent(SUBJECT,true,source);

        // This currently does nothing.
        reportSubjectView(subjectCode);
    }

    /**
     * 上报专题访问事件指标（空实现）
     * @param subjectCode 专题id
     */
    public static void reportSubjectView(String subjectCode){
    }

    /**
     * 上报专题点击事件指标
     * @param subjectCode       专题编号
     * @param mainSubjectCode   父专题code
     * @param subjectTemplate   专题模板
     * @param elementCode       元素code
     * @param locationIndex     内容所在位置
     * @param buttonInfo        按钮信息
     * @param linkType          跳转类型
     * @param linkValue         跳转值
     * @param alg               算法
     * @param biz               算法biz
     */
    public static void reportSubjectClick(String subjectCode, String mainSubjectCode,
                                          String subjectTemplate, String elementCode, String locationIndex, String buttonInfo, String linkType, String linkValue,String alg, String biz) {
        Map<String, String> source = BiLogHelper.getInstance().createParams();
        source.put("subject_code", subjectCode);                                                //专题编号(所属专题)
        source.put("subject_template", subjectTemplate);                                        //专题模板
        source.put("element_code", elementCode);                                                //内容所在的元素/区域编号
        source.put("location_index", locationIndex);                                            //内容所在位置
        source.put("main_subject_code", mainSubjectCode);                                       //父专题code
        source.put("button_info", buttonInfo);
        source.put("link_type", linkType);                                                      //内容的跳转类型
        source.put("link_value", linkValue);                                                    //内容的跳转值
        source.put("alg", alg);
        source.put("biz", biz);
        // Logged under the event name "subject_click"; the arguments are copied into the map
        // unchanged, nulls included.
        BiLogHelper.getInstance().logEvent(EVENT_SUBJECT_CLICK, true, source);

        reportElementClick(subjectCode, elementCode, locationIndex, linkType, linkValue);
    }

    /**
     * 上报子内容点击事件指标（空实现）
     * @param subjectCode       专题code
     * @param mElementCode      元素code
     * @param locationIndex     元素位置
     * @param linkType          跳转类型
     * @param linkValue         跳转参数
     */
    private static void reportElementClick(String subjectCode, String mElementCode,
                                    String locationIndex, String linkType, String linkValue){
    }
}
