/*
 * A static forward to DefaultValues with no logic of its own.
 */
package com.lib.util;

/**
 * Text measuring (see DefaultValues.measureTextWidth).
 */
public class TextUtil {
    public static int getTextWidth(String text, float textSize) {
        return DefaultValues.measureTextWidth(text, textSize);
    }
}
