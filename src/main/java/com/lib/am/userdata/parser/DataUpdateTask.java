/*
 * Triggers server update requests for locally stored history or collect records, chosen by the
 * type string given at construction. doTask starts the database call and returns true whatever the
 * callbacks report. The requests are made from the feedback callbacks, with type 1 for history
 * entries and type 2 for collect entries. The task takes no input and produces no output.
 */
package com.lib.am.userdata.parser;

import com.app.cache.KidsDbManager;
import com.app.kids.program.RecordDb.HistoryCache;
import com.app.kids.program.RecordDb.RecordCache;
import com.lib.account.http.UserDataHttpRequests;
import com.lib.service.Logger;
import com.lib.trans.event.EventParams;
import com.lib.trans.event.http.EventTask;

public class DataUpdateTask extends EventTask {
    private static final String TAG = "DataUpdateTask";
    private String updateType = "";

    public DataUpdateTask(String type) {
        Logger.getInstance().log(TAG, "mUpdateType = " + type);
        updateType = type;
    }

    @Override
    public <Params> void inputs(Params mContent) {

    }

    @Override
    public <TResult> TResult outputs() {
        return null;
    }

    @Override
    public boolean doTask() {
        // Any type string other than these two keys does nothing, yet still returns true.
        if ("KEY_MEMBER_MARKCODE_HISTORY".equals(updateType)) {
            Logger.getInstance().log(TAG, "update history data");
            KidsDbManager.getInstance().queryAllValue("historyRecord", new EventParams.Feedback() {
                @Override
                public <T> void processFeedback(int sourceId, String queryKey, boolean success, T result) {
                    // Only a successful callback carrying a HistoryCache sends a request, using
                    // its key.
                    if (success && result instanceof HistoryCache) {
                        UserDataHttpRequests.requestProgramUpdateList(((HistoryCache) result).key, null, 1);
                    }
                }
            });
        } else if ("KEY_MEMBER_MARKCODE_COLLECT".equals(updateType)) {
            Logger.getInstance().log(TAG, "update collect data");
            KidsDbManager.getInstance().updateData("collectRecord", null, new EventParams.Feedback() {
                @Override
                public <T> void processFeedback(int sourceId, String queryKey, boolean success, T result) {
                    // Here the RecordCache's cacheKey is sent instead of a key field.
                    if (success && result instanceof RecordCache) {
                        UserDataHttpRequests.requestProgramUpdateList(((RecordCache) result).cacheKey, null, 2);
                    }
                }
            });
        }
        return true;
    }

}
