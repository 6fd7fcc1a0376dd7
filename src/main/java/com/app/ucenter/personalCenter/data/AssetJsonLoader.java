/*
 * Reads a named file from the assets of the activity on top of the page stack and parses its whole
 * text as one JSON object. Any failure returns null after the stack trace is printed; this
 * includes a missing file, bad JSON, or no top activity.
 */
package com.app.ucenter.personalCenter.data;

import android.app.Activity;

import com.lib.control.PageManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class AssetJsonLoader {

    /**
     * 读取assets中的文件fileName，解析为JSONObject并返回，失败时返回null
     * @param fileName
     * @return
     */
    public static JSONObject readJsonAsset(String fileName){
        JSONObject jsonObject = null;
        try {
            Activity topActivity = PageManager.getInstance().getTopActivity();
            InputStream is = topActivity.getAssets().open(fileName);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
            String tempString = null;
            StringBuffer sb = new StringBuffer();
            // Lines are joined with no separator, so line breaks are dropped, which JSON outside
            // string values does not need.
            while ((tempString = bufferedReader.readLine()) != null) {
                sb.append(tempString);
            }
            jsonObject = new JSONObject(sb.toString());
        }catch (Exception e){
            e.printStackTrace();
        }
        return jsonObject;
    }
}
