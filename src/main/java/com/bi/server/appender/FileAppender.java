/*
 * Appends one line to a file named after the current date under "bi", holding the chosen server
 * URL and the row name. The URL is picked as in ConsoleAppender: the test URL in debug mode, else
 * row.eventId if set, else the configured log URL.
 */
package com.bi.server.appender;

import android.text.TextUtils;

import com.bi.server.BIManager;
import com.bi.server.config.BiConfig;
import com.bi.server.database.DbSchema.StrategyRow;
import com.lib.io.FileUtils;
import com.lib.io.TimeUtils;

public class FileAppender implements Appender {

    public FileAppender(StrategyRow row) {
        this.row = row;
    }

    @Override
    public Object append() {
        return writeToFile();
    }

    public Void writeToFile() {
        BiConfig configStore = BIManager.getInstance().getConfigStore();
        String serverUrl = "";
        if (configStore.isDebug()) {
            serverUrl = configStore.getTestLogUrl();
        } else {
            if (TextUtils.isEmpty(row.eventId)) {
                serverUrl = configStore.getLogUrl();
            } else {
                serverUrl = row.eventId;
            }
        }
        // A leading CRLF separates this entry from earlier ones in the same day's file. For url
        // "u" and name "n" the text is "\r\nu n".
        String time = "\r\n" + serverUrl + " " + row.name;
        String fileName = TimeUtils.getDate() + ".txt";
        FileUtils.appendFilesFile(BIManager.getInstance().getContext(), "bi", fileName, time);
        return null;
    }

    private StrategyRow row;
}
