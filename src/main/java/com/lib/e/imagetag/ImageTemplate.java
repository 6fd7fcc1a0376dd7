/*
 * Holds one template's templateCode and imageUrl parsed from JSON text. Absent keys become empty
 * strings, and a parse error is printed and leaves both fields null.
 */
package com.lib.e.imagetag;

import org.json.JSONObject;

/**
 *  图片区模板
 * */

public class ImageTemplate {
    public String templateCode;
    public String imageUrl;

    public ImageTemplate(String itemStr) {
        parse(itemStr);
    }

    private void parse(String tagItemStr) {
        try {
            JSONObject json = new JSONObject(tagItemStr);
            templateCode = json.optString("templateCode");
            imageUrl = json.optString("imageUrl");

        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
