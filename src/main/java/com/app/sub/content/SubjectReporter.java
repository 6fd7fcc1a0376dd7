/*
 * Builds BI event parameter maps and hands them to BiLogHelper: a general subject event, an
 * element click and a window switch. Each report method starts from createParams, adds its own
 * keys and logs with the second argument set to true. The string constants give callers shared
 * event and position names, and SUBJECT and WINDOW_SWITCH also name the events logged here.
 */
package com.app.sub.content;

import com.lib.bilog.BiLogHelper;

import java.util.Map;

/**
 * 专题页 BI 上报工具类
 */
public class SubjectReporter {

    public static final String SUBJECT = "subject";
    public static final String WINDOW_SWITCH = "window_switch";
    public static final String VIEW_ACCESS = "view_access";
    public static final String VIEW_EXIT = "view_exit";
    public static final String CLICK = "click";
    public static final String COLLECT = "collect";
    public static final String CANCEL_COLLECT = "cancel_collect";
    public static final String BUTTON = "button";
    public static final String FALSE = "false";
    public static final String FULL = "full";
    public static final String WINDOW = "window";

    /**
     * eventPosition and eventData are logged under link_type and link_value, and the whole event
     * goes out under the subject event name rather than eventName.
     */
    public static void reportSubjectEvent(String code, String eventName, String eventPosition, String eventData) {
        Map<String, String> params = BiLogHelper.getInstance().createParams();
        params.put("event", eventName);
        params.put("link_type", eventPosition);
        params.put("link_value", eventData);
        params.put("subject_code", code);

        BiLogHelper.getInstance().logEvent(SUBJECT, true, params);

        trackSubjectView(code);
    }


    private static void trackSubjectView(String code) {
    }

    /**
     * Keys follow parameter position, not parameter name: uiType goes to main_subject_code,
     * elementType to subject_template as text, contentLocations to element_code, contentIds to
     * button_info, algId to alg and alg to biz. The event name logged is an empty string.
     */
    public static void reportElementClick(String subjectCode, String uiType, int elementType, String contentLocations, String location, String contentIds, String locationType, String locationContext, String algId, String alg) {

        Map<String, String> values = BiLogHelper.getInstance().createParams();
        values.put("subject_code", subjectCode);
        values.put("subject_template", elementType + "");
        values.put("element_code", contentLocations);
        values.put("location_index", location);
        values.put("main_subject_code", uiType);
        values.put("button_info", contentIds);
        values.put("link_type", locationType);
        values.put("link_value", locationContext);
        values.put("alg", algId);
        values.put("biz", alg);
        BiLogHelper.getInstance().logEvent("", true, values);

        trackElementLink(subjectCode, contentLocations, location, locationType, locationContext);
    }

    private static void trackElementLink(String subjectCode, String uiType, String contentLocations, String locationType, String locationContext) {
    }


    /**
     * The page comes from BiLogHelper's current page name; a null example_code becomes the text
     * null through the string concatenation rather than being left out.
     */
    public static void reportWindowSwitch(String subject_code, String example_code) {
        Map<String, String> values = BiLogHelper.getInstance().createParams();
        values.put("code", subject_code);
        values.put("page", BiLogHelper.getInstance().getCurrentPageName());
        values.put("window_type", example_code + "");
        BiLogHelper.getInstance().logEvent(WINDOW_SWITCH, true, values);
    }

}
