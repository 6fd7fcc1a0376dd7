/*
 * Contract for converting a LogRecord to a string and back.
 */
package com.lib.log.format;

import com.lib.logger.LogRecord;

public interface RecordCodec {
    LogRecord parse(String logEvent);
    String format(LogRecord record);

}
