/*
 * Appends each record's text to a date-named file under the app's files directory, doing the disk
 * work in a background AsyncTask. The record becomes text on the calling thread; the task then
 * names the file from config.dateFormat plus ".txt", prunes the folder and appends.
 */
package com.lib.logger.appender;

import android.os.AsyncTask;

import com.lib.logger.LogConfig;
import com.lib.logger.LogRecord;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * log rolling file appender
 * uses context.getFilesDir()/logs/<date>.txt
 * to output log to files folder
 */
public class FileAppender extends Appender {

    private static final String TAG5 = "FileAppender";


    /**
     * default dir name for file appender to store logs
     */
    private static final String LOG_DIR = "logs";

    public FileAppender(LogConfig config) {
        this.config = config;
    }


    @Override
    void prepare() {

    }

    @Override
    public synchronized void append(LogRecord s) {
        super.append(s);
        // Converting here fixes the text before the task runs, so later changes to the record
        // don't reach the file.
        new WriteTask().execute(s.toString());
    }

    /**
     * With the default pattern, writes within the same second share one file.
     */
    private String buildFileName() {

        Date now = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat(config.dateFormat);

        return dateFormat.format(now);

    }


    /**
     * write content to file path
     * generate the folder if necessary
     * deletes one file when the folder holds more than maxLogFiles
     */
    private void writeToFile(String fileName, String content) {

        if (!(config.context == null)) {
            File fileFolder = new File(config.context.getFilesDir(), LOG_DIR);
            // Deletes at most one file per write, only when the count already exceeds maxLogFiles;
            // e.g. with a limit of 10, 11 files drop to 10, then a new name makes 11. Which file
            // goes depends on listFiles order, which File leaves unspecified.
            if (fileFolder.exists() && fileFolder.listFiles().length > config.maxLogFiles) {
                fileFolder.listFiles()[0].delete();
            }
            File targetFile = new File(config.context.getFilesDir().getAbsolutePath() + File.separator + LOG_DIR, fileName);

            FileWriter fw = null;
            try {
                if (!targetFile.getParentFile().exists())
                    targetFile.getParentFile().mkdirs();
                if (!targetFile.exists())
                    targetFile.createNewFile();

                // Append mode adds to an existing file of the same name instead of overwriting it.
                fw = new FileWriter(targetFile, true);

                fw.write(content);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fw != null)
                    try {
                        fw.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
        }
    }

    @Override
    String getName() {
        return TAG5;
    }

    class WriteTask extends AsyncTask<String, Integer, Void> {

        @Override
        protected Void doInBackground(String... params) {
            String fileName = buildFileName();
            fileName += ".txt";
            writeToFile(fileName, params[0]);
            return null;
        }
    }

}
