/*
 * Renders the logger clock's current time as text in milliseconds, whole seconds or whole minutes,
 * truncating by integer division.
 */
package com.app.launcher.data;

import com.lib.service.Logger;

/**
 * 时间值的字符串形式：毫秒、秒、分钟
 */
public class TimeText {

    public static String getTimeMillis() {
        return Logger.getClock().now() + "";
    }

    public static String getTimeSeconds() {
        return Logger.getClock().now() / 1000 + "";
    }

    public static String getTimeMinutes() {
        return Logger.getClock().now() / (1000 * 60) + "";
    }
}
