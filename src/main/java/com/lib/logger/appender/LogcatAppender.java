/*
 * Sends RELEASE, DEBUG and TRACE records, rendered by the configured codec, to the com.lib.service
 * Logger singleton under the record's tag; records of other levels are dropped.
 */
package com.lib.logger.appender;

import com.lib.logger.LogConfig;
import com.lib.logger.LogRecord;
import com.lib.service.Logger;

/**
 * log cat appender
 * outputs records through the com.lib.service logger
 */
public class LogcatAppender extends Appender {

    public static final String TAG4 = LogcatAppender.class.getSimpleName();


    @Override
    void prepare() {

    }

    public LogcatAppender(LogConfig config) {
        this.config = config;
    }

    @Override
    public synchronized void append(LogRecord s) {
        super.append(s);
        // Rechecks writeToLogcat, so the appender stays silent when used directly with logcat
        // output turned off.
        if (!isEnabled()) return;
        switch (s.level) {
            case RELEASE:
                Logger.getInstance().log(s.tag, formatRecord(s));
                break;
            case DEBUG:
                Logger.getInstance().log(s.tag, formatRecord(s));
                break;
            case TRACE:
                Logger.getInstance().log(s.tag, formatRecord(s));
                break;
            default:
                break;
        }

    }

    @Override
    String getName() {
        return TAG4;
    }

    /**
     * control the function by config
     *
     * @return true when there is no config or logcat output is enabled
     */
    private boolean isEnabled() {
        return config == null ? true : config.writeToLogcat;
    }

    private String formatRecord(LogRecord s) {
        // With no config the raw message is sent; otherwise the codec chosen by the builder's
        // format type renders the whole record.
        return config == null ? s.message : config.formatter.format(s);
    }

}
