/*
 * Holds one view constant that simply reuses the corner radius from DefaultValues.
 */
package com.lib.util;

/**
 * View constants (see DefaultValues).
 */
public class ViewUtil {
    public static final int DEFAULT_RADIUS = DefaultValues.CORNER_RADIUS;
}
