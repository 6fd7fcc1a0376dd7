/*
 * A LogFilter whose level threshold is fixed when the object is built.
 */
package com.tencent.oma.log.core;

import com.tencent.oma.util.log.LogFilter;

/**
 * Filter that keeps messages below its level out of the log file.
 */
public class ConsoleLogger implements LogFilter {
    private final LogLevel level;

    public ConsoleLogger(LogLevel level) {
        this.level = level;
    }

    @Override
    public boolean filter(LogLevel messageLevel, String tag, String msg) {
        // Compares enum ordinals. With level WARN, DEBUG and INFO are filtered out, while WARN,
        // ERROR and ASSERT pass.
        return messageLevel.ordinal() < level.ordinal();
    }
}
