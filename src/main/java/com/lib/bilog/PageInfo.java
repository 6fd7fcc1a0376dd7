/*
 * Holds one entry of the page stacks and turns it into the JSON objects that make up the path and
 * path_back arrays. pushPage and resetPageStack fill only pageId, pageType and pageUrl, so the
 * other fields stay null unless an entry is built elsewhere and added with pushPageInfo.
 */
package com.lib.bilog;

import org.json.JSONObject;

/**
 * 加入到堆栈里的信息，子页面的跳转打点直接取堆栈最顶层的页面信息
 */

public class PageInfo {
    // 当前页面id
    public String pageId;

    // 页面类型，页面入栈时取页面类的简单类名
    public String pageType;

    /**
     * Filled by pushPage with the link query string built from the page's Uri.
     */
    public String pageUrl;

    public String pageTab;

    public String accessArea;

    public String subAccessArea;

    public String locationIndex;

    public String linkType;

    public String linkValue;

    // 子专题code
    public String subSubjectCode;

    public String filterCondition;

    public String searchContent;

    public String linkStyle;

    // 父级Id
    public String parentSid;

    /**
     * JSONObject.put with a null value stores nothing for that key, so fields that were never set
     * are left out of the output rather than written as null.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("page_id", pageId);
            jsonObject.put("page_type", pageType);
            jsonObject.put("page_url", pageUrl);
            jsonObject.put("page_tab", pageTab);
            jsonObject.put("access_area", accessArea);
            jsonObject.put("sub_access_area", subAccessArea);
            jsonObject.put("location_index", locationIndex);
            jsonObject.put("link_type", linkType);
            jsonObject.put("link_value", linkValue);
            jsonObject.put("sub_subject_code", subSubjectCode);
            jsonObject.put("filter_condition", filterCondition);
            jsonObject.put("search_content", searchContent);
            jsonObject.put("link_style", linkStyle);
            jsonObject.put("parent_sid", parentSid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }
}
