/*
 * Sends BI analytics events through BiLogHelper. Each method builds a fresh parameter map stamped
 * with the current page name and an event type, adds its own fields and logs it; the tab and
 * course methods log under myclass and the link click under class_detail.
 */
package com.app.basic.myCourse.report;

import com.app.basic.myCourse.model.CourseConstants;
import com.lib.bilog.BiLogHelper;
import com.lib.bilog.PageInfo;
import com.lib.core.CoreInitializer;

import java.util.Map;

public class TrackingReporter {
    public static void reportTabView(String tabName){
        Map<String,String> params = BiLogHelper.getInstance().createParams();
        params.put("page",BiLogHelper.getInstance().getCurrentPageName());
        params.put("event","view");
        params.put("tab_name",tabName);
        // Only the current_class tab carries a course_sid, taken from the course in shared memory
        // data, and it is an empty string when none is stored.
        if("current_class".equals(tabName)){
            CourseConstants.Course courseData = (CourseConstants.Course) CoreInitializer.getStorageManager().getMemoryData("key_current_course_data");
            params.put("course_sid",courseData != null ? courseData.courseSid : "");
        }
        BiLogHelper.getInstance().logEvent("myclass",false,params);
    }

    /**
     * Same as reportTabView except that the event is tabview instead of view.
     */
    public static void reportTabSwitch(String tabName){
        Map<String,String> params = BiLogHelper.getInstance().createParams();
        params.put("page",BiLogHelper.getInstance().getCurrentPageName());
        params.put("event","tabview");
        params.put("tab_name",tabName);
        if("current_class".equals(tabName)){
            CourseConstants.Course courseData = (CourseConstants.Course) CoreInitializer.getStorageManager().getMemoryData("key_current_course_data");
            params.put("course_sid",courseData != null ? courseData.courseSid : "");
        }
        BiLogHelper.getInstance().logEvent("myclass",false,params);
    }

    public static void reportCourseClick(String courseSid,String tabName,String linkValue,int position){
        Map<String,String> params = BiLogHelper.getInstance().createParams();
        params.put("page",BiLogHelper.getInstance().getCurrentPageName());
        params.put("event","click");
        params.put("tab_name",tabName);
        // The position is sent as link_type, and course_sid is set whatever the tab name is.
        params.put("link_type",String.valueOf(position));
        params.put("link_value",linkValue);
        params.put("course_sid",courseSid);
        // The tab is written onto the top page before the event is logged.
        setTabName(tabName);
        BiLogHelper.getInstance().logEvent("myclass",false,params);
    }

    public static void reportLinkClick(int position,String linkValue){
        Map<String,String> params = BiLogHelper.getInstance().createParams();
        params.put("page",BiLogHelper.getInstance().getCurrentPageName());
        params.put("event","click");
        params.put("link_type",String.valueOf(position));
        params.put("link_value",linkValue);
        BiLogHelper.getInstance().logEvent("class_detail",false,params);
    }

    /**
     * Does nothing when BiLogHelper has no top page.
     */
    public static void setTabName(String tabName){
        PageInfo pageInfo = BiLogHelper.getInstance().getTopPage();
        if(pageInfo != null){
            pageInfo.pageTab = tabName;
        }
    }
}
