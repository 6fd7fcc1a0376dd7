/*
 * Measures the text with a fresh TextPaint set to the given size.
 */
package com.lib.util;

import android.text.TextPaint;
import android.text.TextUtils;

/**
 * Text that must fit a number of lines of a given width.
 */
public class StringUtil {
    /** The text cut with an ellipsis so that it fills at most the lines at the text size. */
    public static String ellipsize(String text, float textSize, int width, int lines) {
        if (TextUtils.isEmpty(text)) {
            // Null and empty text come back unchanged.
            return text;
        }
        TextPaint paint = new TextPaint();
        paint.setTextSize(textSize);
        // The space allowed is width times lines, with fewer than 1 line counted as 1. For
        // example, width 200 with 3 lines allows 600 pixels before the ellipsis.
        return TextUtils.ellipsize(text, paint, (float) width * Math.max(1, lines), TextUtils.TruncateAt.END).toString();
    }
}
