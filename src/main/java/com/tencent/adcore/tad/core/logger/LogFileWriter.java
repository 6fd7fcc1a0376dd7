/*
 * Formats each line, then appends it to the current file. A new file is opened first, under a
 * per-day folder, when none is open or the previous one has reached chunkSize. An IO failure
 * closes the writer, so the next line tries a fresh file.
 */
package com.tencent.adcore.tad.core.logger;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes the ad log lines to files dir/yyyy-MM-dd/hh-mm-ss, starting a new file once one holds
 * chunkSize bytes.
 */
public class LogFileWriter implements LoggerRegistry.Logger {
    private final String dir;
    private final int chunkSize;
    private FileWriter writer;
    private long written;

    public LogFileWriter(String dir, int chunkSize) {
        this.dir = dir;
        this.chunkSize = chunkSize;
    }

    @Override
    public synchronized void log(int level, String tag, String message, Throwable throwable, Object extra) {
        StringBuilder line = new StringBuilder();
        line.append(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date())).append(' ')
                .append(level).append('/').append(tag).append(": ").append(message);
        if (throwable != null) {
            line.append('\n').append(Log.getStackTraceString(throwable));
        }
        line.append('\n');
        try {
            // The size check runs before writing, so a file can pass chunkSize by one line; e.g.
            // chunkSize 100, 90 written and a 30-character line leave 120, and the next line opens
            // a new file.
            if (writer == null || written >= chunkSize) {
                close();
                Date now = new Date();
                File day = new File(dir, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now));
                day.mkdirs();
                // Opened in append mode, so two files started in the same second share one path.
                writer = new FileWriter(new File(day, new SimpleDateFormat("hh-mm-ss", Locale.US).format(now)), true);
                written = 0;
            }
            writer.write(line.toString());
            writer.flush();
            // Counts characters of the line, not encoded bytes.
            written += line.length();
        } catch (IOException e) {
            close();
        }
    }

    public synchronized void close() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                // already closed
            }
            writer = null;
        }
    }
}
