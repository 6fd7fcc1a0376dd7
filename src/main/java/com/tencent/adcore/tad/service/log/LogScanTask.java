/*
 * Walks the uploader's log directory, newest day folder first by reverse name order. It deletes
 * expired days and collects up to MAX_FILES of the newest files. The finished list is then
 * published to the uploader's logFiles field in a single assignment, so readers never see a
 * half-built list.
 */
package com.tencent.adcore.tad.service.log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Lists the log files (log/yyyy-MM-dd/hh-mm-ss), newest day first; days older than MAX_FILES days
 * are deleted and at most MAX_FILES files are kept for upload.
 */
class LogScanTask implements Runnable {
    final LogUploader uploader;

    LogScanTask(LogUploader uploader) {
        this.uploader = uploader;
    }

    @Override
    public void run() {
        ArrayList<File> files = new ArrayList<File>();
        File[] days = uploader.logDir == null ? null : new File(uploader.logDir).listFiles();
        if (days != null) {
            Arrays.sort(days, Collections.reverseOrder());
            for (File day : days) {
                int age = uploader.daysSince(day.getName());
                // Skips plain files and any folder for which daysSince returns a negative age;
                // such entries are neither deleted nor collected.
                if (!day.isDirectory() || age < 0) {
                    continue;
                }
                File[] logs = day.listFiles();
                // MAX_FILES doubles as the day limit here. A folder's files are deleted first
                // because a non-empty directory cannot be deleted.
                if (age > LogUploader.MAX_FILES) {
                    if (logs != null) {
                        for (File f : logs) {
                            f.delete();
                        }
                    }
                    day.delete();
                    continue;
                }
                if (logs != null) {
                    Arrays.sort(logs, Collections.reverseOrder());
                    for (File f : logs) {
                        if (f.isFile() && files.size() < LogUploader.MAX_FILES) {
                            files.add(f);
                        }
                    }
                }
            }
        }
        uploader.logFiles = files;
    }
}
