/*
 * Formats the current moment in the default time zone with a US locale, building a new
 * SimpleDateFormat on each call since that class is not thread-safe.
 */
package com.lib.io;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Today's date and the current time as text.
 */
public class TimeUtils {
    public static String getDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public static String getTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
