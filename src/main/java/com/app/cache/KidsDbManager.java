/*
 * Wraps one kids database behind a single shared object. Each method builds a DbTask that names
 * the database, a table and either a record or a DataConstants.ResultHolder describing the
 * request. Adds, updates, deletes and clears are all handed to DbTaskLauncher.run and return
 * nothing. Reads branch on the feedback: with a non-null feedback the task is launched and the
 * method returns at once with null, or 0 for the unread count, so the real result comes only
 * through the feedback. With a null feedback the read returns storage manager queryDbValue's
 * result for the same holder.
 */
package com.app.cache;

import com.app.kids.program.RecordDb;
import com.app.task.DbTask;
import com.app.task.DbTaskLauncher;
import com.lib.app.model.DataConstants;
import com.lib.core.CoreInitializer;
import com.lib.service.Logger;
import com.lib.trans.event.EventParams;

import java.util.ArrayList;

public class KidsDbManager {
    /**
     * Private so the only instance is the one handed out by getInstance.
     */
    private KidsDbManager(){}

    /**
     * Stays null until the first getInstance call creates it.
     */
    private static KidsDbManager instance;
    /**
     * The second null check inside the class lock stops a thread that waited on the lock from
     * building another object after a different thread has just created one.
     */
    public static KidsDbManager getInstance() {
        if (instance == null) {
            synchronized (KidsDbManager.class) {
                if (instance == null) {
                    instance = new KidsDbManager();
                }
            }
        }
        return instance;
    }

    /**
     * The feedback overload of DbTaskLauncher.run is used only when a feedback is supplied, so a
     * null feedback is never passed on.
     */
    public void addData(String table, Object data, EventParams.Feedback feedback) {
        DbTask task = new DbTask("moretv_kids_db", table, data, DbTask.DbOperation.DB_ADD);
        if (feedback != null) {
            DbTaskLauncher.run(feedback, task);
        } else {
            DbTaskLauncher.run(task);
        }
    }

    /**
     * Same branching as addData, but the task carries DB_UPDATE for the given record.
     */
    public void updateData(String table, Object data, EventParams.Feedback feedback) {
        DbTask task = new DbTask("moretv_kids_db", table, data, DbTask.DbOperation.DB_UPDATE);
        if (feedback != null) {
            DbTaskLauncher.run(feedback, task);
        } else {
            DbTaskLauncher.run(task);
        }
    }

    /**
     * Single-key read with success false and the key in holder.data. With a null feedback the
     * queryDbValue result is cast unchecked to T, so a wrong T fails only where the caller uses
     * the value.
     */
    public <T> T queryValue(String table, String key, EventParams.Feedback feedback) {
        DataConstants.ResultHolder holder = new DataConstants.ResultHolder();
        holder.success = false;
        holder.data = key;
        DbTask task = new DbTask("moretv_kids_db", table, holder, DbTask.DbOperation.DB_QUERY);
        if (feedback != null) {
            DbTaskLauncher.run(feedback, task);
            // Asynchronous path: this null does not mean "not found"; the value arrives only
            // through the feedback.
            return null;
        } else {
            return (T) CoreInitializer.getStorageManager().queryDbValue("moretv_kids_db", table, holder, 4);
        }
    }

    /**
     * Differs from queryValue in two ways: success is true and holder.data is left unset. Those
     * two fields are all that tell this read apart from queryValueByKey.
     */
    public <T> T queryAllValue(String table, EventParams.Feedback feedback) {
        DataConstants.ResultHolder holder = new DataConstants.ResultHolder();
        holder.success = true;
        DbTask task = new DbTask("moretv_kids_db", table, holder, DbTask.DbOperation.DB_QUERY);
        if (feedback != null) {
            DbTaskLauncher.run(feedback, task);
            return null;

        } else {
            return (T) CoreInitializer.getStorageManager().queryDbValue("moretv_kids_db", table, holder,
                    4);
        }
    }

    /**
     * Same as queryValue except success is true. How that flag changes the lookup is not decided
     * in this class.
     */
    public <T> T queryValueByKey(String table, String key, EventParams.Feedback feedback) {
        DataConstants.ResultHolder holder = new DataConstants.ResultHolder();
        holder.success = true;
        holder.data = key;
        DbTask task = new DbTask("moretv_kids_db", table, holder, DbTask.DbOperation.DB_QUERY);
        if (feedback != null) {
            DbTaskLauncher.run(feedback, task);
            return null;
        } else {
            return (T) CoreInitializer.getStorageManager().queryDbValue("moretv_kids_db", table, holder,
                    4);
        }
    }

    //////////////////////////// 账号信息相关 ////////////////////////////
    private static final String TABLE_ACCOUNT_INFO = "accountInfo";
    /**
     * Uses cancelled true with no key, the same holder shape that clearHistoryRecords and
     * clearCollectRecords use for whole-table deletes. Unlike addData it always calls the feedback
     * overload of run.
     */
    public void deleteAccountInfo(EventParams.Feedback feedback) {
        DataConstants.ResultHolder holder = new DataConstants.ResultHolder();
        holder.cancelled = true;
        DbTask task = new DbTask("moretv_kids_db", TABLE_ACCOUNT_INFO, holder, DbTask.DbOperation.DB_DELETE);
        DbTaskLauncher.run(feedback, task);
    }
    /**
     * The account object itself is the record stored, through addData's feedback branching.
     */
    public void saveAccountInfo(DataConstants.UserAccount account, EventParams.Feedback feedback) {
        addData(TABLE_ACCOUNT_INFO, account, feedback);
    }
    public void updateAccountInfo(DataConstants.UserAccount account, EventParams.Feedback feedback) {
        updateData(TABLE_ACCOUNT_INFO, account, feedback);
    }
    /**
     * Same holder shape as queryValue, with success false and the value in data. It is fixed to
     * the account table, and the synchronous result is cast to UserAccount.
     */
    public DataConstants.UserAccount getAccountInfo(String value, EventParams.Feedback feedback) {
        DataConstants.ResultHolder holder = new DataConstants.ResultHolder();
        holder.success = false;
        holder.data = value;
        DbTask task = new DbTask("moretv_kids_db", TABLE_ACCOUNT_INFO, holder, DbTask.DbOperation.DB_QUERY);
        if (feedback != null) {
            DbTaskLauncher.run(feedback, task);
            return null;
        } else {
            return (DataConstants.UserAccount) CoreInitializer.getStorageManager().queryDbValue(
                    "moretv_kids_db", TABLE_ACCOUNT_INFO, holder, 4);
        }
    }



    //////////////////////////// 明星关注 ////////////////////////////
    private static final String TABLE_STAR_ATTENTION = "starAttention";
    /**
     * Keyed read of the star attention table; the result is returned as a plain Object with no
     * cast.
     */
    public Object getStarAttention(String key, EventParams.Feedback feedback) {
        DataConstants.ResultHolder holder = new DataConstants.ResultHolder();
        holder.success = false;
        holder.data = key;
        DbTask task = new DbTask("moretv_kids_db", TABLE_STAR_ATTENTION, holder, DbTask.DbOperation.DB_QUERY);
        if (feedback != null) {
            DbTaskLauncher.run(feedback, task);
            return null;
        } else {
            return CoreInitializer.getStorageManager().queryDbValue("moretv_kids_db", TABLE_STAR_ATTENTION, holder, 4);
        }
    }

    //////////////////////////// 我的预定标签 ////////////////////////////
    private static final String TABLE_MY_RESERVE_TAG = "myReserveTag";
    /**
     * Same keyed-read pattern as getStarAttention, against the reserve tag table.
     */
    public Object getMyReserveTag(String key, EventParams.Feedback feedback) {
        DataConstants.ResultHolder holder = new DataConstants.ResultHolder();
        holder.success = false;
        holder.data = key;
        DbTask task = new DbTask("moretv_kids_db", TABLE_MY_RESERVE_TAG, holder, DbTask.DbOperation.DB_QUERY);
        if (feedback != null) {
            DbTaskLauncher.run(feedback, task);
            return null;
        } else {
            return CoreInitializer.getStorageManager().queryDbValue("moretv_kids_db", TABLE_MY_RESERVE_TAG, holder, 4);
        }
    }

    //////////////////////////// 历史记录相关 ////////////////////////////
    private static final String TABLE_HISTORY_RECORD = "historyRecord";
    /**
     * With bAdd true, a non-null record is stamped with the logger's current time in addDateTime
     * before it is added. With bAdd false, the record is deleted by its sid, and cancelled false
     * marks a single-key delete rather than a table clear.
     */
    public void saveHistoryRecord(RecordDb.HistoryRecord value, boolean bAdd) {
        if (bAdd) {
            if (value != null) {
                value.addDateTime = Logger.getInstance().getCurrentTime();
                DbTask task = new DbTask("moretv_kids_db", TABLE_HISTORY_RECORD,
                        value, DbTask.DbOperation.DB_ADD);
                DbTaskLauncher.run(task);
            }
        } else {
            DataConstants.ResultHolder holder = new DataConstants.ResultHolder();
            holder.cancelled = false;
            holder.data = value.sid;
            DbTask task = new DbTask("moretv_kids_db", TABLE_HISTORY_RECORD, holder,
                    DbTask.DbOperation.DB_DELETE);
            DbTaskLauncher.run(task);
        }
    }
    /**
     * Unlike the other keyed reads, the sid is wrapped in a new ProgramRecord, and that record,
     * not the bare string, goes into holder.data.
     */
    public RecordDb.HistoryRecord getHistoryRecord(String sid, EventParams.Feedback feedback) {
        DataConstants.ResultHolder holder = new DataConstants.ResultHolder();
        holder.success = false;
        RecordDb.ProgramRecord record = new RecordDb.ProgramRecord();
        record.sid = sid;
        holder.data = record;
        DbTask task = new DbTask("moretv_kids_db", TABLE_HISTORY_RECORD, holder,
                                DbTask.DbOperation.DB_QUERY);
        if (feedback != null) {
            DbTaskLauncher.run(feedback, task);
            return null;
        } else {
            return (RecordDb.HistoryRecord) CoreInitializer.getStorageManager().queryDbValue("moretv_kids_db",
                    TABLE_HISTORY_RECORD, holder, 4);
        }
    }

    /**
     * Reads the short video table by string key; the literal matches TABLE_SHORT_VIDEO_COLLECT
     * declared further down.
     */
    public RecordDb.HistoryRecord getShortVideoCollect(String key, EventParams.Feedback feedback) {
        DataConstants.ResultHolder holder = new DataConstants.ResultHolder();
        holder.success = false;
        holder.data = key;
        DbTask task = new DbTask("moretv_kids_db", "shortVideoCollect", holder,
                                 DbTask.DbOperation.DB_QUERY);
        if (feedback != null) {
            DbTaskLauncher.run(feedback, task);
            return null;
        } else {
            return (RecordDb.HistoryRecord) CoreInitializer.getStorageManager().queryDbValue("moretv_kids_db",
                    "shortVideoCollect", holder, 4);
        }
    }


    /**
     * A null list returns at once. Otherwise one delete task is launched per record, keyed by its
     * sid. For example, three records with sids a, b and c produce three separate tasks.
     */
    public void deleteHistoryRecords(ArrayList<RecordDb.HistoryRecord> records) {
        if (records == null) {
            return;
        }
        // The size is read once into s, so any elements appended during the loop are not visited.
        for (int i = 0, s = records.size(); i < s; ++i) {
            RecordDb.HistoryRecord record = records.get(i);

            DataConstants.ResultHolder holder = new DataConstants.ResultHolder();
            holder.cancelled = false;
            holder.data = record.sid;

            DbTask task = new DbTask("moretv_kids_db", TABLE_HISTORY_RECORD, holder,
                    DbTask.DbOperation.DB_DELETE);
            DbTaskLauncher.run(task);
        }
    }
    /**
     * Cancelled true with no data is the whole-table delete shape, as opposed to the per-sid
     * deletes above.
     */
    public void clearHistoryRecords() {
        DataConstants.ResultHolder holder = new DataConstants.ResultHolder();
        holder.cancelled = true;

        DbTask task = new DbTask("moretv_kids_db", TABLE_HISTORY_RECORD, holder,
                DbTask.DbOperation.DB_DELETE);
        DbTaskLauncher.run(task);
    }



    //////////////////////////// 明星关注记录相关 ////////////////////////////
    public void saveStarAttention(RecordDb.FavoriteItem value, boolean bAdd) {
        // instanceof is false for null, so a null value returns here before either branch runs.
        if (!(value instanceof RecordDb.FavoriteItem)) {
            return;
        }
        if (bAdd) {
            if (value != null) {
                // Adding stamps time with the current time before the task is launched.
                value.time = Logger.getInstance().getCurrentTime();
                DbTask task = new DbTask("moretv_kids_db", TABLE_STAR_ATTENTION,
                        value, DbTask.DbOperation.DB_ADD);
                DbTaskLauncher.run(task);
            }
        } else {
            DataConstants.ResultHolder holder = new DataConstants.ResultHolder();
            holder.cancelled = false;
            // Removal is keyed by the item's title.
            holder.data = value.title;
            DbTask task = new DbTask("moretv_kids_db", TABLE_STAR_ATTENTION, holder,
                    DbTask.DbOperation.DB_DELETE);
            DbTaskLauncher.run(task);
        }
    }

    //////////////////////////// 我的预留标签记录相关 ////////////////////////////
    public void saveMyReserveTag(RecordDb.MessageItem value, boolean bAdd) {
        // A null item returns early through the instanceof check. Adding stores the item unchanged
        // with no timestamp, and removal is keyed by value.key.
        if (!(value instanceof RecordDb.MessageItem)) {
            return;
        }
        if (bAdd) {
            DbTask task = new DbTask("moretv_kids_db", TABLE_MY_RESERVE_TAG,
                    value, DbTask.DbOperation.DB_ADD);
            DbTaskLauncher.run(task);
        } else {
            DataConstants.ResultHolder holder = new DataConstants.ResultHolder();
            holder.cancelled = false;
            holder.data = value.key;
            DbTask task = new DbTask("moretv_kids_db", TABLE_MY_RESERVE_TAG, holder,
                    DbTask.DbOperation.DB_DELETE);
            DbTaskLauncher.run(task);
        }
    }

    //////////////////////////// 收藏记录相关 ////////////////////////////
    private static final String TABLE_COLLECT_RECORD = "collectRecord";
    /**
     * A null record returns early. Adding sets addDateTime and copies that same value into
     * databaseUpdateTime, so both start equal for a new record. Removal is keyed by sid.
     */
    public void saveCollectRecord(RecordDb.HistoryRecord value, boolean bAdd) {
        if (value == null) {
            return;
        }
        if (bAdd) {
            value.addDateTime = Logger.getInstance().getCurrentTime();
            value.databaseUpdateTime = value.addDateTime;
            DbTask task = new DbTask("moretv_kids_db", TABLE_COLLECT_RECORD, value,
                                    DbTask.DbOperation.DB_ADD);
            DbTaskLauncher.run(task);
        } else {
            DataConstants.ResultHolder holder = new DataConstants.ResultHolder();
            holder.cancelled = false;
            holder.data = value.sid;
            DbTask task = new DbTask("moretv_kids_db", TABLE_COLLECT_RECORD, holder,
                    DbTask.DbOperation.DB_DELETE);
            DbTaskLauncher.run(task);
        }
    }
    /**
     * The tag goes to the three-argument DbTaskLauncher.run together with the feedback; it is
     * unused when feedback is null.
     */
    public Object getCollectRecord(String key, int tag, EventParams.Feedback feedback) {
        DataConstants.ResultHolder holder = new DataConstants.ResultHolder();
        holder.success = false;
        holder.data = key;
        DbTask task = new DbTask("moretv_kids_db", TABLE_COLLECT_RECORD,
                holder, DbTask.DbOperation.DB_QUERY);
        if (feedback != null) {
            DbTaskLauncher.run(feedback, tag, task);
            return null;
        } else {
            return CoreInitializer.getStorageManager().queryDbValue("moretv_kids_db",
                    TABLE_COLLECT_RECORD, holder, 4);
        }
    }
    /**
     * Same as getCollectRecord except that success is true and data holds any caller object
     * instead of a string key.
     */
    public Object getCollectRecordByObject(Object value, int tag, EventParams.Feedback feedback) {
        DataConstants.ResultHolder holder = new DataConstants.ResultHolder();
        holder.success = true;
        holder.data = value;
        DbTask task = new DbTask("moretv_kids_db", TABLE_COLLECT_RECORD,
                holder, DbTask.DbOperation.DB_QUERY);
        if (feedback != null) {
            DbTaskLauncher.run(feedback, tag, task);
            return null;
        } else {
            return CoreInitializer.getStorageManager().queryDbValue("moretv_kids_db",
                    TABLE_COLLECT_RECORD, holder, 4);
        }
    }
    /**
     * Same single-key delete as the bAdd false branch of saveCollectRecord, but it takes the sid
     * directly.
     */
    public void deleteCollectRecord(String sid) {
        DataConstants.ResultHolder holder = new DataConstants.ResultHolder();
        holder.cancelled = false;
        holder.data = sid;
        DbTask task = new DbTask("moretv_kids_db", TABLE_COLLECT_RECORD, holder,
                DbTask.DbOperation.DB_DELETE);
        DbTaskLauncher.run(task);
    }
    /**
     * Whole-table delete of the collect table: cancelled true with no key.
     */
    public void clearCollectRecords() {
        DataConstants.ResultHolder holder = new DataConstants.ResultHolder();
        holder.cancelled = true;

        DbTask task = new DbTask("moretv_kids_db", TABLE_COLLECT_RECORD, holder,
                DbTask.DbOperation.DB_DELETE);
        DbTaskLauncher.run(task);
    }
    public void clearLongMovieRecord() {
        DataConstants.ResultHolder holder = new DataConstants.ResultHolder();
        holder.cancelled = true;

        // The plain string "longMovie" is the task's data, so this call matches
        // clearCollectRecord("longMovie").
        DbTask task = new DbTask("moretv_kids_db", TABLE_COLLECT_RECORD, "longMovie", DbTask.DbOperation.DB_DELETE);
        DbTaskLauncher.run(task);
    }

    /**
     * The target is always the collect table. The argument is not a table to switch to; it goes in
     * as the task's data.
     */
    public void clearCollectRecord(String table){
        DataConstants.ResultHolder holder = new DataConstants.ResultHolder();
        holder.cancelled = true;

        DbTask task = new DbTask("moretv_kids_db", TABLE_COLLECT_RECORD,
                table, DbTask.DbOperation.DB_DELETE);
        DbTaskLauncher.run(task);
    }



    //////////////////////////// 节目预定相关 ////////////////////////////
    private static final String TABLE_PROGRAM_RESERVATION = "programReservation";
    /**
     * Stores a UserProfile in the reservation table, and removal is keyed by its userId. A null
     * value returns early through the instanceof check.
     */
    public void saveProgramReservation(DataConstants.UserProfile value, boolean bAdd) {
        if(!(value instanceof DataConstants.UserProfile)){
            return;
        }
        if (bAdd) {
            DbTask task = new DbTask("moretv_kids_db", TABLE_PROGRAM_RESERVATION, value,
                    DbTask.DbOperation.DB_ADD);
            DbTaskLauncher.run(task);
        } else {
            DataConstants.ResultHolder holder = new DataConstants.ResultHolder();
            holder.cancelled = false;
            holder.data = value.userId;
            DbTask task = new DbTask("moretv_kids_db", TABLE_PROGRAM_RESERVATION, holder,
                    DbTask.DbOperation.DB_DELETE);
            DbTaskLauncher.run(task);
        }
    }
    /**
     * Keyed read with the tag forwarded to the launcher, as in getCollectRecord.
     */
    public Object getProgramReservation(String sid, int tag, EventParams.Feedback feedback) {
        DataConstants.ResultHolder holder = new DataConstants.ResultHolder();
        holder.success = false;
        holder.data = sid;
        DbTask task = new DbTask("moretv_kids_db", TABLE_PROGRAM_RESERVATION,
                holder, DbTask.DbOperation.DB_QUERY);
        if (feedback != null) {
            DbTaskLauncher.run(feedback, tag, task);
            return null;
        } else {
            return CoreInitializer.getStorageManager().queryDbValue("moretv_kids_db",
                    TABLE_PROGRAM_RESERVATION, holder, 4);
        }
    }

    //////////////////////////// 短视频收藏 ////////////////////////////
    private static final String TABLE_SHORT_VIDEO_COLLECT = "shortVideoCollect";
    /**
     * Add only, with no timestamp set; a null record is ignored.
     */
    public void saveShortVideoCollect(RecordDb.HistoryRecord value) {
        if (!(value instanceof RecordDb.HistoryRecord)) {
            return;
        }
        DbTask task = new DbTask("moretv_kids_db", TABLE_SHORT_VIDEO_COLLECT, value,
                DbTask.DbOperation.DB_ADD);
        DbTaskLauncher.run(task);
    }
    /**
     * Single-key delete by sid with cancelled false.
     */
    public void deleteShortVideoCollect(String sid) {
        DataConstants.ResultHolder holder = new DataConstants.ResultHolder();
        holder.cancelled = false;
        holder.data = sid;
        DbTask task = new DbTask("moretv_kids_db", TABLE_SHORT_VIDEO_COLLECT, holder,
                DbTask.DbOperation.DB_DELETE);
        DbTaskLauncher.run(task);
    }
    /**
     * Object-keyed read with success true, mirroring getCollectRecordByObject for the short video
     * table.
     */
    public Object getShortVideoCollectByObject(Object value, int tag, EventParams.Feedback feedback) {
        DataConstants.ResultHolder holder = new DataConstants.ResultHolder();
        holder.success = true;
        holder.data = value;
        DbTask task = new DbTask("moretv_kids_db", TABLE_SHORT_VIDEO_COLLECT,
                holder, DbTask.DbOperation.DB_QUERY);
        if (feedback != null) {
            DbTaskLauncher.run(feedback, tag, task);
            return null;
        } else {
            return CoreInitializer.getStorageManager().queryDbValue("moretv_kids_db",
                    TABLE_SHORT_VIDEO_COLLECT, holder, 4);
        }
    }

    /**
     * Unlike clearCollectRecord, the argument goes inside a holder with cancelled true, so the
     * clear-table flag is combined with a data value.
     */
    public void clearShortVideoCollect(String table) {
        DataConstants.ResultHolder holder = new DataConstants.ResultHolder();
        holder.cancelled = true;
        holder.data = table;
        DbTask task = new DbTask("moretv_kids_db", TABLE_SHORT_VIDEO_COLLECT, holder,
                DbTask.DbOperation.DB_DELETE);
        DbTaskLauncher.run(task);
    }

    ///////////////////////////// 未读消息通知 //////////////////////////////////
    private static final String TABLE_MESSAGE_RECORD = "messageRecord";
    /**
     * Asks the message table for the fixed key "unread_count" with success true. With a feedback
     * it launches the task and then returns 0 rather than null, so that 0 is not a real count.
     * Without a feedback it returns queryDbValue's result.
     */
    public Object getUnreadMessageCount(EventParams.Feedback feedback){
        DataConstants.ResultHolder holder = new DataConstants.ResultHolder();
        holder.success = true;
        holder.data = "unread_count";
        DbTask task = new DbTask("moretv_kids_db", TABLE_MESSAGE_RECORD, holder,
                DbTask.DbOperation.DB_QUERY);
        if(feedback!=null){
            DbTaskLauncher.run(feedback, task);
        }else {
            return CoreInitializer.getStorageManager().queryDbValue("moretv_kids_db",
                    TABLE_MESSAGE_RECORD, holder, 4);
        }
        return 0;
    }
}
