/*
 * Parses one tag-group JSON object into code, name, imageUrl and type, plus one ImageTemplate per
 * entry of items. Missing keys give empty strings or 0 through the opt getters, and a parse error
 * is printed and keeps the fields set so far.
 */
package com.lib.e.imagetag;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  标签下统一图片地址, 供标签选择后配置
 * */

public class ImageTagGroup {
    public String code;
    public String name;
    public String imageUrl;
    public int type;
    /**
     * Keeps templates in items order and stays empty if parsing stops before the loop.
     */
    public ArrayList<ImageTemplate> items = new ArrayList<>();

    public ImageTagGroup(String groupStr) {
        parse(groupStr);
    }

    private void parse(String groupStr) {
        try {
            JSONObject json = new JSONObject(groupStr);
            code = json.optString("code");
            name = json.optString("name");
            imageUrl = json.optString("imageUrl");
            type = json.optInt("type");

            JSONArray itemsArray = json.optJSONArray("items");
            for (int i=0;i<itemsArray.length();i++){
                // Each item is serialized back to text because ImageTemplate parses from a String.
                String itemStr = itemsArray.optJSONObject(i).toString();
                ImageTemplate template = new ImageTemplate(itemStr);
                items.add(template);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
