/*
 * Maps a course status code to text, with 4 giving "watching", 2 giving "end" and any other value
 * giving "fail". Also logs an "interlocution" page-view event carrying the current course sid from
 * CourseTaskManager and the given detail.
 */
package com.hm.playsdk.util;

import com.hm.playsdk.request.CourseTaskManager;
import com.lib.bilog.BiLogHelper;

import java.util.Map;

/**
 * 互动教育Util
 */

public class InterlocutionUtil {

    public static String statusText(int status){
        String ret="fail";
        if (4 == status){
            ret = "watching";
        }else if (2 == status){
            ret ="end";
        }
        return ret;
    }

    public static void sendPageView(String detail){
        Map<String,String> event = BiLogHelper.getInstance().createParams();
        event.put("course_sid",CourseTaskManager.getInstance().getCourseSid());
        event.put("event","view");
        event.put("page_view",detail);
        BiLogHelper.getInstance().logEvent("interlocution",false,event);
    }
}
