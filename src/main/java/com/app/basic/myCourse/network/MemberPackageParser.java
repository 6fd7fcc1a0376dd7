/*
 * Reads the "member" array inside the body's "data" object and turns each package into a
 * CourseBrief through parsePackages. handResponse sets result.code to 200 with the list, or to -1
 * with null data on every other path. The cache key "KEY_MEMBER_PACKAGE_DATA" is written only on
 * the 200 path, so callers reading it see the last good list.
 */
package com.app.basic.myCourse.network;

import com.app.basic.myCourse.model.CourseConstants.CourseBrief;
import com.lib.core.CoreInitializer;
import com.lib.request.JsonResponseTask;
import com.lib.trans.event.http.EventResult;
import com.lib.util.CollectionUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses member packages from data.member; an absent or empty list is reported as code -1 and is
 * not cached.
 */
public class MemberPackageParser extends JsonResponseTask {
    @Override
    protected EventResult<?> handResponse(JSONObject body) {
        EventResult result = new EventResult<>();
        try {
            // A body without a "data" object, or with a non-object value there, takes the -1
            // branch below.
            JSONObject jsData = body.optJSONObject("data");
            if (jsData != null) {
                JSONArray jsPackages = jsData.optJSONArray("member");
                if (jsPackages != null) {
                    ArrayList<CourseBrief> list = parsePackages(jsPackages);
                    // The list is empty when the array is empty or none of its elements is a JSON
                    // object.
                    if (CollectionUtils.isEmpty(list)) {
                        result.data = null;
                        result.code = -1;
                    } else {
                        // Only a non-empty list replaces the cached packages, so a failed response
                        // keeps the previous ones.
                        CoreInitializer.getStorageManager().saveMemoryData("KEY_MEMBER_PACKAGE_DATA", list);
                        result.data = list;
                        result.code = 200;
                    }
                } else {
                    result.data = null;
                    result.code = -1;
                }
            } else {
                result.data = null;
                result.code = -1;
            }
        } catch (Exception e) {
            // Any exception while parsing or saving ends up here with the same -1 result as a
            // missing list.
            result.data = null;
            result.code = -1;
            e.printStackTrace();
        }
        return result;
    }

    private ArrayList<CourseBrief> parsePackages(JSONArray array) {
        ArrayList<CourseBrief> list = new ArrayList<>();
        // An empty array skips the loop and returns the new empty list.
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                // The try sits inside the loop, so a failure on one element only skips that
                // element.
                try {
                    // optJSONObject gives null for a non-object element, and the null check then
                    // skips it.
                    JSONObject object = array.optJSONObject(i);
                    if (object != null) {
                        CourseBrief brief = new CourseBrief();
                        brief.courseSid = object.optString("code");
                        // The fields are repurposed: name holds the picture URL and markCode holds
                        // the link value.
                        brief.name = object.optString("tvPicUrl");
                        brief.bannerImage = object.optString("statusDesc");
                        brief.poster = object.optString("vipType");//members type
                        // A missing or non-numeric "linkType" reads as 0.
                        brief.courseType = object.optInt("linkType");
                        brief.markCode = object.optString("linkValue");
                        list.add(brief);
                    }
                } catch (Exception e) {
                }
            }
        }
        return list;
    }
}
