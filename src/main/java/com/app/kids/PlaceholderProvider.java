/*
 * Static helpers that supply screen content: a JSON object read from an asset file through the top
 * activity, and drawables with a corner radius of 20 passed through ScaleUtil.scale. The methods
 * share no state and can be called in any order. If loadJsonAsset fails for any reason, including
 * PageManager having no top activity, it prints the stack trace and returns null.
 */
package com.app.kids;

import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

import com.telvino.lib.uisdk.util.ScaleUtil;
import com.lib.baseView.rowview.visual.PosterLoader;
import com.lib.control.PageManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class PlaceholderProvider {
    public static JSONObject loadJsonAsset(String pFileName) {
        try {
        InputStream is = null;
            is = PageManager.getInstance().getTopActivity().getAssets().open(pFileName);
            BufferedReader in = new BufferedReader(new InputStreamReader(is));
            String line = "";
            StringBuffer tempStr = new StringBuffer();
            // Lines are appended without their line breaks, so the parser sees the whole file as
            // one line.
            while ((line = in.readLine()) != null) {
                tempStr.append(line);
            }
            return new JSONObject(tempStr.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    public static Drawable createCornerDrawable() {
        int px = ScaleUtil.scale(20);
        int[] roundCorners = {px, px, px, px};

        return PosterLoader.createPlaceholder(roundCorners);
    }

    public static Drawable createRoundedColorDrawable(int color) {
        float px = ScaleUtil.scale(20);
        // RoundRectShape takes eight values, an x and y radius for each of the four corners, so
        // every corner gets the same radius.
        float[] outerR = new float[] {px, px, px, px, px, px, px, px};
        RectF inset = new RectF(0, 0, 0, 0);
        RoundRectShape roundRectShape = new RoundRectShape(outerR, inset, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
        shapeDrawable.getPaint().setColor(color);
        shapeDrawable.getPaint().setAntiAlias(true);
        shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
        return shapeDrawable;
    }
}
