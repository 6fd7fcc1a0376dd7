/*
 * Parses a JSON play-info string into its format and local-video flag, keeping the raw text for
 * getJson.
 */
package com.tencent.httpproxy.apiinner;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class PlayDataInfo implements Serializable
{

    private String format;
    private boolean isLocalVideo;
    private String json;

    /**
     * Null or empty input leaves the defaults of null, false and null. If parsing fails, json is
     * kept only when the object parsed, and format is kept if it was read before the failure. Only
     * the string "1" means local: {"format":"mp4","isLocalVideo":"1"} gives mp4 and true.
     */
    public PlayDataInfo(String str){
        if(TextUtils.isEmpty(str)){
            return;
        }
        try {
            JSONObject obj = new JSONObject(str);
            json = str;
            format = obj.getString("format");
            isLocalVideo = "1".equals(obj.getString("isLocalVideo"));
            
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    public String getFormat() {
        return format;
    }

    public boolean isLocalVideo() {
        return isLocalVideo;
    }

    public String getJson() {
        return json;
    }
}
