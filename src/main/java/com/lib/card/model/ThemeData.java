/*
 * Page theme parsed from JSON: a background URL, tab colours, two extension heights, and
 * colorInfo, a list of colour bands laid end to end over the range 0 to 1080. Each band's width is
 * its percent share of 1080. Bands are cut off once they reach 1080, and the last band is
 * stretched to end there. clone copies the band list so the copy can be edited on its own.
 */
package com.lib.card.model;

import android.text.TextUtils;

import com.lib.service.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主题数据类
 */
public class ThemeData implements Cloneable {
    public String backgroundUrl;
    /**
     * Each CardKey holds a colour in key and its span in start and end within 0 to 1080.
     */
    public CardItemList colorInfo;
    public String selectedTabColor;
    public String focusTabColor;
    public String tabTextColor;
    public int secondItemHeight;
    public int thirdItemHeight;


    public ThemeData() {

    }

    public ThemeData(String json) {
        if (json != null) {
            if (!TextUtils.isEmpty(json)) {
                parseJson(json);
            }
        }
    }

    private void parseJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            backgroundUrl = jsonObject.optString("pageBackGroundUrl");
            selectedTabColor = jsonObject.optString("tabSelectBackGroundColor");
            focusTabColor = jsonObject.optString("tabFocusBackGroundColor");
            tabTextColor = jsonObject.optString("tabTextColor");
            secondItemHeight = jsonObject.optInt("secondItemExtensionHeight");
            thirdItemHeight = jsonObject.optInt("thirdItemExtensionHeight");
            colorInfo = new CardItemList();
            // getJSONArray throws when the key is missing. The exception is caught below, leaving
            // the fields read earlier and an empty colorInfo.
            JSONArray jsonArray = jsonObject.getJSONArray("pxpageBackGroundColorProp");
            JSONObject objectLine = null;
            CardKey colorLine = null;
            int start = 0;
            int length = 0;
            for (int i = 0; i < jsonArray.length(); i++) {
                colorLine = new CardKey();
                colorInfo.items.add(colorLine);
                objectLine = jsonArray.optJSONObject(i);
                colorLine.key = objectLine.optString("color");
                colorLine.start = start;
                // The percent is truncated to whole units: 25 gives 270. Bands of 25 and 25 give
                // 0–270 and 270–540, and the last is then stretched to 1080.
                length = (int) (objectLine.optInt("percent") / 100.0f * 1080.0f);
                // With 60 then 50, the second band would reach 1188, so it ends at 1080 and any
                // later entries are ignored.
                if ((start + length) >= 1080) {
                    colorLine.end = 1080;
                    break;
                } else {
                    colorLine.end = start + length;
                    start = colorLine.end;
                }
                // 如果最后一个小于1080 设置为1080
                if ((i == jsonArray.length() - 1) && colorLine.end < 1080) {
                    colorLine.end = 1080;
                }

            }
        } catch (Exception e) {
            Logger.getInstance().log("ThemeData", "parserThemeData Exception");
            e.printStackTrace();
        }
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // super.clone copies the strings and ints; only colorInfo needs its own copy.
        ThemeData theme = (ThemeData) super.clone();

        // If no JSON was parsed, colorInfo is null and is left as it is.
        if (theme.colorInfo != null) {
            theme.colorInfo = (CardItemList) theme.colorInfo.clone();
        }

        return theme;
    }

    @Override
    public String toString() {
        // Formats as key=value pairs joined by &, using colorInfo's own toString.
        return String.format("pageBackGroundUrl=%s&pageColorInfo=%s", backgroundUrl, colorInfo);
    }
}
