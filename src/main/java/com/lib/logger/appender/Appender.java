/*
 * Base for output targets: subclasses keep the shared config here and override append, which does
 * nothing by itself.
 */
package com.lib.logger.appender;

import com.lib.logger.LogConfig;
import com.lib.logger.LogRecord;

/**
 * log appender
 */
public abstract class Appender {

    private static final String TAG = "Appender";
    protected LogConfig config;

    abstract void prepare();

    abstract String getName();


    public synchronized void append(LogRecord s) {

    }


}
