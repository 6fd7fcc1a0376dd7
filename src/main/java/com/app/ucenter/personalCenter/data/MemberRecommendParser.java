/*
 * Turns the member recommend response body into a list of PersonalCenterData.MemberBanner objects
 * and keeps it in the storage manager's memory data. doTask checks the envelope's status and data
 * array, then hands the array to parseBanners, which copies each object's fields by key. doTask
 * returns true only after the list has been saved.
 */
package com.app.ucenter.personalCenter.data;

import com.lib.core.CoreInitializer;
import com.lib.request.BaseTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberRecommendParser extends BaseTask {

    /**
     * Saves banners under key_member_recommend; a non-200 status or empty array returns false and
     * leaves older banners in place.
     */
    @Override
    public boolean doTask() {
        try {
            // The body is parsed as a JSON object; a body that is not valid JSON, or one with no
            // status key, throws from getInt and ends in the catch below with false.
            JSONObject dataJson = new JSONObject(requestParams.getBody());
            int status = dataJson.getInt("status");
            if (status != 200) { //接口未访问成功
                return false;
            }
            // optJSONArray gives null when data is missing or is not an array, so both cases take
            // the early false return.
            JSONArray array = dataJson.optJSONArray("data");
            if(array == null || array.length() <= 0){
                return false;
            }

            // Exceptions here are printed and the task returns false.
            ArrayList<PersonalCenterData.MemberBanner> banners = parseBanners(array);
            CoreInitializer.getStorageManager().saveMemoryData("key_member_recommend", banners);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Non-object entries are skipped; missing string fields become empty strings and missing ints
     * become 0.
     */
    private ArrayList<PersonalCenterData.MemberBanner> parseBanners(JSONArray array){
        ArrayList<PersonalCenterData.MemberBanner> banners = new ArrayList<>();
        if(array != null){
            // An exception inside the loop stops it, and parseBanners returns the banners built so
            // far; doTask then saves that partial list and still returns true.
            try {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = array.optJSONObject(i);
                    if(json != null){
                        PersonalCenterData.MemberBanner banner = new PersonalCenterData.MemberBanner();
                        banner.bannerCode = json.optString("bannerCode");
                        banner.pic = json.optString("pic");
                        banner.tag = json.optString("tag");
                        banner.title = json.optString("title");
                        banner.subTitle = json.optString("subTitle");
                        // redirectType and linkType are read with optInt, so a non-numeric value
                        // also becomes 0; price stays a string here, unlike the formatted consume
                        // record price.
                        banner.redirectType = json.optInt("redirectType");
                        banner.memberName = json.optString("memberName");
                        banner.memberCode = json.optString("memberCode");
                        banner.memberChannel = json.optString("memberChannel");
                        banner.sid = json.optString("sid");
                        banner.memberEffective = json.optString("memberEffective");
                        banner.statusDesc = json.optString("statusDesc");
                        banner.linkType = json.optInt("linkType");
                        banner.linkValue = json.optString("linkValue");
                        banner.price = json.optString("price");
                        banner.unit = json.optString("unit");
                        banner.act = json.optString("act");
                        banners.add(banner);
                    }
                }

            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return banners;
    }

}
