/*
 * Small helpers for local resources: parsing a JSON file from the app's assets and creating a
 * single-colour placeholder drawable.
 */
package com.app.kids.learncourse.util;

import android.graphics.drawable.Drawable;

import com.lib.baseView.rowview.visual.PosterLoader;
import com.lib.control.PageManager;
import com.lib.util.DefaultValues;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class AssetReader {

    public static JSONObject readAssetJson(String assetPath) {
        JSONObject jsonObject = null;
        try {
            // Assets are opened through the current top activity, so one must exist. Lines are
            // joined without separators, and any failure, including a parse error, returns null.
            InputStream is = PageManager.getInstance().getTopActivity().getAssets().open(assetPath);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line;
            StringBuffer sb = new StringBuffer();
            while (null != (line = reader.readLine())) {
                sb.append(line);
            }
            jsonObject = new JSONObject(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


    public static Drawable getDefaultDrawable() {
        int color = DefaultValues.DEFAULT_COLOR;
        // The same default colour fills all four entries, so the placeholder is uniform.
        return PosterLoader.createPlaceholder(new int[]{color, color, color, color});
    }

}
