/*
 * Holds three public int counters that all start at zero.
 */
package com.tencent.ktsdk.common.log.logcat;

public class LogCounters {
    public int firstCount = 0;
    public int secondCount = 0;
    public int thirdCount = 0;
}
