/*
 * Holds static text helpers: one adds an episode sid to a '#'-delimited list without repeating it,
 * and two turn millisecond timestamps into formatted date or time strings.
 */
package com.app.cache;

import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CacheUtils {

    private static final String TAG = "UtilHelper";

    /**
     * Null or empty input gives "#e1#" for sid e1. "#e1#" plus e2 gives "#e1#e2#". Adding e1 again
     * returns the input unchanged, because "#e1#" is already contained.
     */
    public static String appendHashTag(String place, String appendEpisodeSid) {
        String episodeSidList = place;

        if (episodeSidList != null) {
            if (episodeSidList.length() == 0) {
                episodeSidList = "#" + appendEpisodeSid + "#";
            }
            else if (!episodeSidList.contains("#" + appendEpisodeSid + "#")) {
                episodeSidList += appendEpisodeSid + "#";
            }
        }
        else {
            episodeSidList = "#" + appendEpisodeSid + "#";
        }
        return episodeSidList;
    }

    public static String formatHourMinute(long timeMillis) {
        // A new formatter is built on each call, so concurrent callers never share one.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return format.format(new Date(timeMillis));
    }

    private static String currentDateTime() {
        // Reads the clock at call time, so two calls within a second return the same text.
        CharSequence time = DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis());
        return time.toString();
    }
}
