/*
 * Asked once per message before it is written; ConsoleLogger implements it as a level threshold.
 */
package com.tencent.oma.util.log;

import com.tencent.oma.log.core.LogLevel;

/** Decides whether a message stays out of the log file (true: not written). */
public interface LogFilter {
    boolean filter(LogLevel level, String tag, String msg);
}
