/*
 * Turns a HistoryType code into a database table and a filter held in a ResultHolder, then runs a
 * DbTask through the inherited execute. User and topic collections share the collectRecord table
 * and are told apart by the kind string in holder.data. A query also chains a SaveMemoryTask,
 * which puts the result in memory storage under the type's key, where HistoryConverter reads it.
 * For an unlisted type the table stays empty, nothing runs, and the feedback is never called.
 */
package com.app.kids.history.db;

import android.text.TextUtils;

import com.app.kids.history.model.HistoryType;
import com.app.task.DbTask;
import com.app.task.DbTask.DbOperation;
import com.app.kids.program.RecordDb;
import com.lib.app.model.DataConstants.ResultHolder;
import com.lib.request.RequestUtils;
import com.lib.trans.event.EventParams;

public class HistoryDbTasks extends RequestUtils {

    /* memory keys */
    public static final String WATCH_HISTORY_KEY = "ucenter_db_watch_history";
    public static final String USER_COLLECT_KEY = "ucenter_db_user_collect";
    public static final String TOPIC_COLLECT_KEY = "ucenter_db_topic_collect";

    /* 查询各种历史记录 */
    public static void queryRecords(int type, EventParams.Feedback feedback) {
        String table = "";
        String memoryKey = "";
        ResultHolder holder = new ResultHolder();
        holder.success = true;
        switch (type) {
            case HistoryType.TYPE_WATCH_HISTORY:
                table = "historyRecord";
                memoryKey = WATCH_HISTORY_KEY;
                break;
            case HistoryType.TYPE_USER_COLLECT:
                table = "collectRecord";
                memoryKey = USER_COLLECT_KEY;
                holder.data = "longMovie";
                break;
            case HistoryType.TYPE_TOPIC_COLLECT:
                table = "collectRecord";
                memoryKey = TOPIC_COLLECT_KEY;
                holder.data = "subject";
                break;
        }

        if (!TextUtils.isEmpty(table)) {
            // SaveMemoryTask comes after the DbTask, so it receives the query output as its input
            // and saves it under memoryKey.
            execute(feedback, -1, new DbTask("moretv_kids_db", table, holder, DbOperation.DB_QUERY),
                    new SaveMemoryTask(memoryKey));
        }
    }

    /**
     * There is no topic-collection case, so that type leaves the table empty and nothing is
     * updated. The record itself is passed to the DbTask instead of a ResultHolder.
     */
    public static void updateRecords(int type, RecordDb.ProgramRecord record, EventParams.Feedback feedback) {
        String table = "";
        switch (type) {
            case HistoryType.TYPE_WATCH_HISTORY:
                table = "historyRecord";
                break;
            case HistoryType.TYPE_USER_COLLECT:
                table = "collectRecord";
                break;
        }

        if (!TextUtils.isEmpty(table)) {
            execute(feedback, -1, new DbTask("moretv_kids_db", table, record, DbOperation.DB_UPDATE));
        }
    }

    public static void deleteRecord(int type, Object sid, EventParams.Feedback feedback) {
        String table = "";
        ResultHolder holder = new ResultHolder();
        // The two delete methods differ only in their holder. This one sets cancelled to false and
        // puts the sid in data. deleteAllRecords sets cancelled to true and, for the collect
        // types, puts the kind string in data.
        holder.cancelled = false;
        holder.data = sid;
        switch (type) {
            case HistoryType.TYPE_WATCH_HISTORY:
                table = "historyRecord";
                break;
            case HistoryType.TYPE_USER_COLLECT:
                table = "collectRecord";
                break;
            // Topic and user collections both delete from collectRecord, by sid alone.
            case HistoryType.TYPE_TOPIC_COLLECT:
                table = "collectRecord";
                break;
        }

        if (!TextUtils.isEmpty(table)) {
            execute(feedback, -1, new DbTask("moretv_kids_db", table, holder, DbOperation.DB_DELETE));
        }
    }

    public static void deleteAllRecords(int type, EventParams.Feedback feedback) {
        String table = "";
        ResultHolder holder = new ResultHolder();
        // For watch history, data stays unset, because only that table holds watch history.
        holder.cancelled = true;
        switch (type) {
            case HistoryType.TYPE_WATCH_HISTORY:
                table = "historyRecord";
                break;
            case HistoryType.TYPE_USER_COLLECT:
                table = "collectRecord";
                holder.data = "longMovie";
                break;
            case HistoryType.TYPE_TOPIC_COLLECT:
                table = "collectRecord";
                holder.data = "subject";
                break;
        }

        if (!TextUtils.isEmpty(table)) {
            execute(feedback, -1, new DbTask("moretv_kids_db", table, holder, DbOperation.DB_DELETE));
        }

    }
}
