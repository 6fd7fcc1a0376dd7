/*
 * Parses and formats time text with a new US-locale SimpleDateFormat per call, in the default time
 * zone.
 */
package com.lib.mid.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time text in a given pattern, both ways.
 */
public class Utils {
    /** The millis of the time text in the pattern; 0 when it does not parse. */
    public static long getTimeStamp(String time, String pattern) {
        try {
            // parse reads from the start and ignores trailing text, so text whose beginning
            // matches the pattern still gives a value.
            return new SimpleDateFormat(pattern, Locale.US).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static String getTimeFormat(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }
}
