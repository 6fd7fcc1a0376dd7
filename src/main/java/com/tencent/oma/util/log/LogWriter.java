/*
 * Logging must not throw to its callers, so any write or rotation exception is caught here and
 * only sent to logcat.
 */
package com.tencent.oma.util.log;

import android.util.Log;

import com.tencent.oma.util.file.RollingFileWriter;

/** Writes formatted lines to the log file; a failed write is reported to logcat only. */
class LogWriter {
    static void write(RollingFileWriter writer, String line) {
        try {
            writer.write(line);
        } catch (Exception e) {
            Log.e("tag_push", "write log failed", e);
        }
    }
}
