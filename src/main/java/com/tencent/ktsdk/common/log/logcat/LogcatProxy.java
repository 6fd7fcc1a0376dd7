/*
 * Dumps the device logcat into a LogQueue, and writes a queue out to a file with the oldest line
 * first. The queue bounds how much of the dump is kept, and saving empties it. Neither method
 * synchronizes, matching the class note.
 */
package com.tencent.ktsdk.common.log.logcat;

import com.tencent.ktsdk.common.log.TVCommonLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 线程不安全
 */
public class LogcatProxy {
    /**
     * Platform line ending, written after each line.
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    public static LogQueue readLogcat(LogQueue logQueue) {

        try {
            List<String> cmds = new ArrayList<String>();
            cmds.add("logcat");
            cmds.add("-v");
            cmds.add("threadtime");
            cmds.add("-d");
            // -d makes logcat print its buffer and exit, so readLine reaches end of stream;
            // threadtime adds date, time, pid and tid to each line.
            Process process = Runtime.getRuntime().exec(cmds.toArray(new String[cmds.size()]));
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                logQueue.add(line);
            }
        } catch (IOException e) {
            // On IOException the lines read so far stay in the queue, and the queue is still
            // returned.
            TVCommonLog.e("LogcatProxy", e.toString());
        }
        return logQueue;
    }

    public static void saveToFile(LogQueue logQueue, String targetLogFile) {
        File dstFile = new File(targetLogFile);
        BufferedWriter bw = null;
        try {
            if (!dstFile.exists()) {
                File dirFile = dstFile.getParentFile();
                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                }
                dstFile.createNewFile();
            }
            // FileWriter without append truncates an existing file, so each save replaces the
            // previous contents.
            bw = new BufferedWriter(new FileWriter(dstFile));
            TVCommonLog.i("LogcatProxy", "logQueue.getSize()=" + logQueue.getSize() + ", logQueue.getCount()=" + logQueue.getCount());
            String logLine = null;
            // removeOldest drains from the tail, so the file is chronological and the queue ends
            // empty.
            while ((logLine = logQueue.removeOldest()) != null) {
                bw.write(logLine);
                bw.write(LINE_SEPARATOR);
            }
            bw.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
