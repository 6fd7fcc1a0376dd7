/*
 * Keeps one scale factor for the whole process, derived from the real screen and a virtual design
 * size, and applies it to numbers, view padding and layout params. init must run before any
 * scaling: until then scale is 1.0 and every value passes through unchanged. All fields are public
 * and static, so every caller shares them.
 */
package com.telvino.lib.uisdk.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

/**
 * Converts sizes designed for a virtual screen (1920x1080 by default) to pixels of the real screen.
 */
public final class ScaleUtil {

    public static double scale = 1.0;
    public static int screenWidth = 1920;
    public static int screenHeight = 1080;
    public static int virtualWidth = 1920;
    public static int virtualHeight = 1080;

    private ScaleUtil() {
    }

    /**
     * Reads the real screen size; the smaller of the two ratios keeps the whole design on screen.
     */
    public static void init(Context context, double width, double height) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        virtualWidth = (int) width;
        virtualHeight = (int) height;
        // Example: a 1280x720 screen with a 1920x1080 design gives min(0.667, 0.667) = 0.667; a
        // 1280x800 screen gives min(0.667, 0.741) = 0.667, leaving spare height instead of running
        // off the width.
        scale = Math.min(screenWidth / width, screenHeight / height);
    }

    public static int scale(int value) {
        // Rounds to the nearest pixel: 8 at scale 0.667 is 5.33, returned as 5.
        return (int) Math.round(value * scale);
    }

    public static float scale(float value) {
        return (float) (value * scale);
    }

    /**
     * Scales the padding a view got from its attributes; call once, from the constructor.
     */
    public static void scaleView(View view) {
        // A second call would scale the already scaled padding again.
        view.setPadding(scale(view.getPaddingLeft()), scale(view.getPaddingTop()),
                scale(view.getPaddingRight()), scale(view.getPaddingBottom()));
    }

    /**
     * Scales the sizes and margins of layout params inflated from XML; MATCH_PARENT and
     * WRAP_CONTENT are kept.
     */
    public static ViewGroup.LayoutParams scaleLayoutParams(ViewGroup.LayoutParams params) {
        if (params == null) {
            return null;
        }
        // Only positive sizes are scaled; zero stays zero, and the negative MATCH_PARENT and
        // WRAP_CONTENT constants are never multiplied.
        if (params.width > 0) {
            params.width = scale(params.width);
        }
        if (params.height > 0) {
            params.height = scale(params.height);
        }
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) params;
            // Margins are scaled whatever their sign, so negative margins follow the screen as
            // well.
            mp.setMargins(scale(mp.leftMargin), scale(mp.topMargin), scale(mp.rightMargin), scale(mp.bottomMargin));
        }
        return params;
    }
}
