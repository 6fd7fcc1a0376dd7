/*
 * Formats epoch milliseconds with a SimpleDateFormat pattern, in the US locale and the default
 * time zone, building a new formatter on every call.
 */
package com.tencent.odk.client.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    public static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }
}
