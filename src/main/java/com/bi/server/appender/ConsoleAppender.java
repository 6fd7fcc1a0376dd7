/*
 * Writes the chosen server URL and the row's name to the debug log instead of sending anything. In
 * debug mode the test URL wins; otherwise a non-empty row.eventId is preferred over the configured
 * log URL.
 */
package com.bi.server.appender;

import android.text.TextUtils;
import android.util.Log;

import com.bi.server.BIManager;
import com.bi.server.config.BiConfig;
import com.bi.server.database.DbSchema.StrategyRow;

public class ConsoleAppender implements Appender {
    private final static String TAG = "ConsoleAppender";

    public ConsoleAppender(StrategyRow row) {
        this.row = row;
    }

    @Override
    public Object append() {
        return doAppend();
    }

    /**
     * Always returns null; the result of append carries no information.
     */
    public Void doAppend() {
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
        Log.d(TAG, serverUrl + "\r\n" + row.name);
        return null;
    }

    private StrategyRow row;
}
