/*
 * Converts the "data" array of a JSON body into member banner entries, stores the list in memory
 * under "KEY_MEMBER_BANNER_DATA", and returns it in an EventResult with code 200. A failure during
 * conversion gives code -1 and null data, and nothing is stored.
 */
package com.app.basic.myCourse.network;

import com.app.basic.myCourse.model.CourseConstants.CourseSubjectDetail;
import com.lib.core.CoreInitializer;
import com.lib.request.JsonResponseTask;
import com.lib.service.Logger;
import com.lib.trans.event.http.EventResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberBannerParser extends JsonResponseTask {
    @Override
    protected EventResult<?> handResponse(JSONObject body) {
        EventResult result = new EventResult<>();
        try {
            final JSONArray bannerArray = body.optJSONArray("data");
            final ArrayList<CourseSubjectDetail> banners = parseBanners(bannerArray);
            // A missing or empty "data" array still gives an empty list, code 200 and an empty
            // cached list; a null body throws on the line above and ends in code -1.
            result.data = banners;
            result.code = 200;
            CoreInitializer.getStorageManager().saveMemoryData("KEY_MEMBER_BANNER_DATA", banners);
        } catch (Exception e) {
            result.data = null;
            result.code = -1;
            e.printStackTrace();
        }

        return result;
    }

    private ArrayList<CourseSubjectDetail> parseBanners(JSONArray bannerArray) {
        ArrayList<CourseSubjectDetail> bannerList = new ArrayList<>();
        if (bannerArray != null && bannerArray.length() > 0) {
            Logger.getInstance().info("KidsMemberBannerParser", "banner size=" + bannerArray.length());
            for (int i = 0; i < bannerArray.length(); i++) {
                // Banner JSON keys are stored in CourseSubjectDetail fields with unrelated names,
                // for example "bannerCode" into courseSid, "linkType" into changeFlag and "pic"
                // into name; readers of the cached list must use these same fields.
                CourseSubjectDetail banner = new CourseSubjectDetail();
                try {
                    // getJSONObject throws for a non-object element; the catch below skips only
                    // that element, so the rest of the array is still parsed.
                    JSONObject jsBanner = bannerArray.getJSONObject(i);
                    if (jsBanner != null) {
                        banner.courseSid = jsBanner.optString("bannerCode");
                        banner.pageNum = jsBanner.optString("memberChannel");
                        banner.changeFlag = jsBanner.optInt("linkType");
                        banner.lastCourse = jsBanner.optString("linkValue");
                        banner.vipType = jsBanner.optString("memberEffective");
                        banner.totalProcess = jsBanner.optString("memberName");
                        banner.totalSubjectCount = jsBanner.optString("memberCode");
                        banner.courseType = jsBanner.optString("sid");
                        banner.totalRewards = jsBanner.optInt("redirectType");
                        banner.bannerImage = jsBanner.optString("title");
                        banner.poster = jsBanner.optString("tag");
                        banner.name = jsBanner.optString("pic");
                        bannerList.add(banner);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return bannerList;
    }
}
