/*
 * Parses the whole image-tag response into status, msg, cacheDate and one ImageTagGroup per
 * element of data, indexed by group code for the lookups below.
 */
package com.lib.e.imagetag;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 图片标签response
 */
public class ImageTagResponse {
    public int status;
    public String msg;
    public String cacheDate;
    public HashMap<String,ImageTagGroup> groups = new HashMap<>();// 标签群组

    public ImageTagResponse(String requestStr) {
        parse(requestStr);
    }

    // 图片标签配置字符串解析
    private void parse(String requestStr) {
        try {
            JSONObject json = new JSONObject(requestStr);
            status = json.optInt("status");
            msg = json.optString("msg");
            cacheDate = json.optString("cacheDate");

            JSONArray dataArray = json.optJSONArray("data");
            for(int i=0;i<dataArray.length();i++){
                String dataStr = dataArray.optJSONObject(i).toString();
                ImageTagGroup group = new ImageTagGroup(dataStr);
                // A later group with the same code replaces the earlier one, and a group without a
                // code is stored under the empty string.
                groups.put(group.code,group);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public ImageTagGroup getGroup(String code){
        return groups.get(code);
    }

    /**
     * Returns null for an unknown code; otherwise returns the group's imageUrl, which may be
     * empty.
     */
    public String getImageUrl(String code){
        ImageTagGroup group = groups.get(code);
        if(group == null){
            return null;
        }
        return group.imageUrl;
    }
}
