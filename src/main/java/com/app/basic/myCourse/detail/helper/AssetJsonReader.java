/*
 * Loads a JSON object from an asset file of the current top activity, reading it line by line into
 * one string.
 */
package com.app.basic.myCourse.detail.helper;

import com.lib.control.PageManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class AssetJsonReader {
    public static JSONObject readAssetJson(String fileName) {
        JSONObject json = null;
        InputStream inputStream = null;
        try {
            inputStream = PageManager.getInstance().getTopActivity().getAssets().open(fileName);
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    inputStream));
            String line = "";
            StringBuffer buffer = new StringBuffer();
            // Lines are joined with no separator, since readLine drops line breaks, so the text
            // parses as long as no string value spans lines.
            while (null != (line = in.readLine())) {
                buffer.append(line);
            }
            json = new JSONObject(buffer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
