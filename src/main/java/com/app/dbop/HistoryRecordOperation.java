/*
 * Stores and reads viewing-history rows in the SQLite table "historyRecord", keyed by sid and a
 * per-user id. The generic insert, update, delete and query entry points pick a private handler
 * from the runtime type of the passed object and, for deletes and queries, from the flags of a
 * ResultHolder. Query results come back in different shapes: a single HistoryRecord, a
 * type-filtered list, a HistoryCache bundling records with sid lists and a key string, or a
 * Boolean telling whether rows exist. The class keeps no fields besides the log tag. The user id
 * is read from DeviceInfo on each call, and all database access goes through the helper passed in.
 */
package com.app.dbop;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.app.cache.CacheUtils;
import com.app.kids.program.RecordDb.HistoryCache;
import com.app.kids.program.RecordDb.HistoryRecord;
import com.app.kids.program.RecordDb.ProgramRecord;
import com.lib.app.model.DataConstants.ResultHolder;
import com.lib.service.Logger;
import com.lib.tc.storage.provider.ResolverFilter;
import com.lib.util.DeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HistoryRecordOperation implements ResolverFilter {
    private static final String TAG = "HistoryRecordOperation";

    /**
     * Dispatches on the runtime type of value. An ArrayList goes to addList, and its elements are
     * not checked here. A single HistoryRecord goes to addRecord. Anything else, including null,
     * returns false. The uri argument is not used.
     */
    @Override
    public boolean insert(SQLiteOpenHelper sql, String uri, Object value) {
        boolean result = false;
        if (value instanceof ArrayList<?>) {
            result = addList(sql, (ArrayList<HistoryRecord>) value);
        } else if (value instanceof HistoryRecord) {
            result = addRecord(sql, (HistoryRecord) value);
        }
        return result;
    }

    /**
     * A ProgramRecord goes to updateItem and an ArrayList to updateList. Null or any other type
     * returns false without touching the database. The uri argument is not used.
     */
    @Override
    public boolean update(SQLiteOpenHelper sql, String uri, Object value) {
        if (value != null) {
            if (value instanceof ProgramRecord) {
                return updateItem(sql, (ProgramRecord) value);
            } else if (value instanceof ArrayList<?>) {
                return updateList(sql, (ArrayList<ProgramRecord>) value);
            }
        }
        return false;
    }

    /**
     * The holder's cancelled flag picks the branch. When set, deleteAll removes by type, or every
     * row of the user. When clear, deleteItem removes one sid. In both cases holder.data carries
     * the key. A value that is not a ResultHolder returns false.
     */
    @Override
    public boolean delete(SQLiteOpenHelper sql, String uri, Object where) {
        boolean result = false;
        if (where instanceof ResultHolder) {
            ResultHolder holder = (ResultHolder) where;
            if (holder.cancelled) {
                result = deleteAll(sql, holder.data);
            } else {
                result = deleteItem(sql, holder.data);
            }
        }
        return result;
    }

    /**
     * The success flag picks between queryHistory, which returns a list or a HistoryCache, and
     * queryItem, which returns one record or null. Any other value, including null, falls through
     * to hasRecords, which returns a Boolean, so callers must check the type of the result.
     */
    @Override
    public Object query(SQLiteOpenHelper sql, String uri, Object value) {
        if (value instanceof ResultHolder) {
            ResultHolder result = (ResultHolder) value;
            if (result.success) {
                return queryHistory(sql, result.data);
            } else {
                return queryItem(sql, result.data);
            }
        }
        return hasRecords(sql);
    }

    /**
     * Deletes the rows of the current user whose sid matches. A where that is not a String deletes
     * nothing but still returns true. Deleting zero rows also returns true. Only a thrown
     * exception gives false.
     */
    private boolean deleteItem(SQLiteOpenHelper sql, Object where) {
        if (where instanceof String) {
            String sid = (String) where;
            String userId = DeviceInfo.getUserId();
            try {
                sql.getWritableDatabase().delete("historyRecord", "sid = ? and userId = ?", new String[]{sid, userId});
            } catch (Exception e) {
                Logger.getInstance().log(TAG, "onDeleteItem::Exception: " + e);
                return false;
            }
        }
        return true;
    }

    /**
     * The user id is read before the branch so both delete paths are limited to the current user.
     * A String where removes only rows of that type. Anything else, null included, clears the
     * user's whole history.
     */
    private boolean deleteAll(SQLiteOpenHelper sql, Object where) {
        String userId = DeviceInfo.getUserId();
        if (where instanceof String) {
            String type = (String) where;
            Logger.getInstance().log(TAG, "onDeleteAll by type" + "::type = " + type);
            try {
                sql.getWritableDatabase().delete("historyRecord", "type = ? and userId = ?", new String[]{type, userId});
            } catch (Exception e) {
                Logger.getInstance().log(TAG, "onDeleteAll::Exception: " + e);
                return false;
            }
        } else {
            Logger.getInstance().log(TAG, "onDeleteAll");
            try {
                sql.getWritableDatabase().delete("historyRecord", "userId = ?", new String[]{userId});
            } catch (Exception e) {
                Logger.getInstance().log(TAG, "onDeleteAll::Exception: " + e);
                return false;
            }
        }
        return true;
    }

    /**
     * The lookup uses sid when it is non-empty and falls back to episodeSid only otherwise. If
     * both are empty, no query runs, the cursor stays null and null is returned. Only the first
     * matching row is read.
     */
    private Object queryItem(SQLiteOpenHelper sql, Object where) {
        HistoryRecord record = null;
        if (where instanceof ProgramRecord) {
            String userId = DeviceInfo.getUserId();
            ProgramRecord program = (ProgramRecord) where;
            Cursor cursor = null;

            try {
                if (program.sid != null && program.sid.length() > 0) {
                    cursor = sql.getReadableDatabase().query("historyRecord", null, "sid = ? and userId = ?", new String[]{program.sid, userId}, null, null, null);
                } else if (program.episodeSid != null && program.episodeSid.length() > 0) {
                    cursor = sql.getReadableDatabase().query("historyRecord", null, "episodeSid = ? and userId = ?", new String[]{program.episodeSid, userId}, null, null, null);
                }

                // The null check covers the case where neither key was usable and no query was
                // made.
                if (cursor != null && cursor.moveToFirst()) {
                    record = new HistoryRecord();
                    record.type = cursor.getString(cursor.getColumnIndex("type"));
                    record.sid = cursor.getString(cursor.getColumnIndex("sid"));
                    record.viewDuration = cursor.getInt(cursor.getColumnIndex("viewDuration"));
                    record.viewEpisode = cursor.getString(cursor.getColumnIndex("viewEpisode"));
                    record.duration = cursor.getInt(cursor.getColumnIndex("duration"));
                    record.title = cursor.getString(cursor.getColumnIndex("title"));
                    record.updateTimeStamp = cursor.getLong(cursor.getColumnIndex("updateTimeStamp"));
                    record.episodeCount = cursor.getString(cursor.getColumnIndex("episodeCount"));
                    record.episodeSid = cursor.getString(cursor.getColumnIndex("episodeSid"));
                    // The column is spelled "episodesidList", matching the name addRecord writes,
                    // not the field name.
                    record.episodeSidList = cursor.getString(cursor.getColumnIndex("episodesidList"));
                    record.imgUrl = cursor.getString(cursor.getColumnIndex("imgUrl"));
                    record.isHd = cursor.getInt(cursor.getColumnIndex("isHd"));
                    record.linkData = cursor.getString(cursor.getColumnIndex("linkData"));
                    // isSelected and playOver are not loaded from the row. They are reset to false
                    // on every read, even though addRecord stores a playOver column.
                    record.isSelected = false;
                    record.playOver = false;
                    record.score = cursor.getString(cursor.getColumnIndex("score"));
                    record.tagCode = cursor.getString(cursor.getColumnIndex("tagCode"));
                    record.tagIconCode = cursor.getString(cursor.getColumnIndex("tagIconCode"));
                    record.tagIconUrl = cursor.getString(cursor.getColumnIndex("tagIconUrl"));
                    record.updateEpisode = cursor.getString(cursor.getColumnIndex("updateEpisode"));
                    record.effectiveTime = cursor.getString(cursor.getColumnIndex("effectiveTime"));
                    record.browseEpisode = cursor.getString(cursor.getColumnIndex("browseEpisode"));
                    record.source = cursor.getString(cursor.getColumnIndex("source"));
                    record.definition = cursor.getString(cursor.getColumnIndex("definition"));
                    record.videoScale = cursor.getInt(cursor.getColumnIndex("videoScale"));
                    record.praiseState = cursor.getInt(cursor.getColumnIndex("praiseState"));
                    record.playerType = cursor.getInt(cursor.getColumnIndex("playerType"));
                    record.textTempOne = cursor.getString(cursor.getColumnIndex("textTempOne"));
                    record.textTempTwo = cursor.getString(cursor.getColumnIndex("textTempTwo"));
                    record.textTempThr = cursor.getString(cursor.getColumnIndex("textTempThr"));
                }
            } catch (Exception e) {
                Logger.getInstance().log(TAG, "onQueryItem::Exception: " + e);
                // Resetting to null keeps a partly filled record from being returned after a
                // failed column read.
                record = null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return record;
    }

    /**
     * Reads the user's rows oldest first and keeps only the first row seen for each non-empty sid.
     * Each kept record is prepended, so records and sids end newest first, while sidList and key
     * stay oldest first. Example: rows A at t1, B at t2, A at t3 give records [B, A(t1)], sids [B,
     * A], sidList [A, B] and key "[A,B]".
     */
    private Object queryAll(SQLiteOpenHelper sql) {
        HistoryCache cache = new HistoryCache();
        ArrayList<HistoryRecord> list = new ArrayList<HistoryRecord>();
        ArrayList<String> sids = new ArrayList<String>();
        ArrayList<String> sidsList = new ArrayList<String>();
        StringBuilder stringBuilder = new StringBuilder("[");
        String userId = DeviceInfo.getUserId();
        Cursor cursor = null;
        String strTitle = "";
        String newStrUpdateTimeStamp = "";
        Map<String, String> viewEpisodes = new HashMap<String, String>();

        try {
            cursor = sql.getReadableDatabase().query("historyRecord", null, "userId = ?", new String[]{userId}, null, null, "updateTimeStamp asc");

            // The result of moveToFirst is ignored. The loop is bounded by getCount, so an empty
            // result simply skips the loop. Each iteration must call moveToNext exactly once, in
            // either branch, to keep the index and the cursor position in step.
            cursor.moveToFirst();
            ArrayList lstTemSid = new ArrayList<String>();

            for (int i = 0; i < cursor.getCount(); ++i) {
                HistoryRecord record = new HistoryRecord();
                record.sid = cursor.getString(cursor.getColumnIndex("sid"));
                // Rows with a null or empty sid are never treated as duplicates. A repeated
                // non-empty sid is found by a linear contains scan over the sids kept so far.
                if ((!TextUtils.isEmpty(record.sid)) && (lstTemSid.contains(record.sid))) {
                    cursor.moveToNext();
                } else {
                    lstTemSid.add(record.sid);
                    record.userId = userId;
                    record.type = cursor.getString(cursor.getColumnIndex("type"));
                    record.duration = cursor.getInt(cursor.getColumnIndex("duration"));
                    record.title = cursor.getString(cursor.getColumnIndex("title"));
                    record.updateTimeStamp = cursor.getLong(cursor.getColumnIndex("updateTimeStamp"));
                    record.viewDuration = cursor.getInt(cursor.getColumnIndex("viewDuration"));
                    record.viewEpisode = cursor.getString(cursor.getColumnIndex("viewEpisode"));
                    record.episodeCount = cursor.getString(cursor.getColumnIndex("episodeCount"));
                    record.episodeSid = cursor.getString(cursor.getColumnIndex("episodeSid"));
                    record.episodeSidList = cursor.getString(cursor.getColumnIndex("episodesidList"));
                    record.imgUrl = cursor.getString(cursor.getColumnIndex("imgUrl"));
                    record.isHd = cursor.getInt(cursor.getColumnIndex("isHd"));
                    record.linkData = cursor.getString(cursor.getColumnIndex("linkData"));
                    record.isSelected = false;
                    record.playOver = false;
                    record.score = cursor.getString(cursor.getColumnIndex("score"));
                    record.tagCode = cursor.getString(cursor.getColumnIndex("tagCode"));
                    record.tagIconCode = cursor.getString(cursor.getColumnIndex("tagIconCode"));
                    record.tagIconUrl = cursor.getString(cursor.getColumnIndex("tagIconUrl"));
                    record.updateEpisode = cursor.getString(cursor.getColumnIndex("updateEpisode"));
                    record.browseEpisode = cursor.getString(cursor.getColumnIndex("browseEpisode"));
                    record.source = cursor.getString(cursor.getColumnIndex("source"));
                    record.definition = cursor.getString(cursor.getColumnIndex("definition"));
                    record.videoScale = cursor.getInt(cursor.getColumnIndex("videoScale"));
                    record.praiseState = cursor.getInt(cursor.getColumnIndex("praiseState"));
                    // updateTime holds the same timestamp as updateTimeStamp, as a decimal string,
                    // and is used for the timestamp log line.
                    record.updateTime = String.valueOf(cursor.getLong(cursor.getColumnIndex("updateTimeStamp")));
                    record.playerType = cursor.getInt(cursor.getColumnIndex("playerType"));
                    record.textTempOne = cursor.getString(cursor.getColumnIndex("textTempOne"));
                    record.textTempTwo = cursor.getString(cursor.getColumnIndex("textTempTwo"));
                    record.textTempThr = cursor.getString(cursor.getColumnIndex("textTempThr"));
                    sidsList.add(record.sid);
                    // The first cursor row is never a duplicate, so testing i > 0 puts a comma
                    // before every kept sid after the first. A null sid is appended as the text
                    // "null".
                    if (i > 0) {
                        stringBuilder.append(",");
                    }
                    stringBuilder.append(record.sid);
                    list.add(0, record);
                    sids.add(0, record.sid);
                    if (null != record) {
                        if (null != record.title) {
                            strTitle = strTitle + record.title;
                            strTitle = strTitle + ",";
                        }
                        newStrUpdateTimeStamp = newStrUpdateTimeStamp + record.updateTime;
                        newStrUpdateTimeStamp = newStrUpdateTimeStamp + ",";
                    }
                    // Because later duplicates are skipped, each non-empty sid maps to the
                    // viewEpisode of its oldest row. Rows with a null sid or an empty sid share
                    // one key each, and the last such row wins.
                    viewEpisodes.put(record.sid, record.viewEpisode);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            // On an exception, whatever was collected before the failure is still returned in the
            // cache.
            Logger.getInstance().log(TAG, "queryAll->Exception: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The bracket is closed after the finally block, so the key is well formed even when the
        // query fails. An empty history gives "[]".
        stringBuilder.append("]");

        cache.records = list;
        cache.sids = sids;
        cache.sidList = sidsList;
        cache.key = stringBuilder.toString();
        cache.extras = viewEpisodes;
        Logger.getInstance().log(TAG, "titleList: " + strTitle);
        Logger.getInstance().log(TAG, "updateTimestampList: " + newStrUpdateTimeStamp);
        return cache;
    }

    /**
     * A String type returns a plain ArrayList filtered by type. Anything else, null included,
     * returns the whole HistoryCache from queryAll.
     */
    private Object queryHistory(SQLiteOpenHelper sql, Object type) {
        if (type instanceof String) {
            return queryByType(sql, (String) type);
        }
        return queryAll(sql);
    }

    /**
     * Uses the same oldest-first scan and sid deduplication as queryAll, but filters by type only
     * after deduplicating. Example: if sid A has a type x row at t1 and a type y row at t2,
     * queryByType("y") omits A, because the t1 row claimed the sid. Records are prepended, so the
     * list ends newest first. Unlike queryAll, textTempOne, episodeSidList, userId and updateTime
     * are not filled in.
     */
    private ArrayList<HistoryRecord> queryByType(SQLiteOpenHelper sql, String type) {
        ArrayList<HistoryRecord> list = new ArrayList<HistoryRecord>();
        String userId = DeviceInfo.getUserId();
        Cursor cursor = null;

        try {
            cursor = sql.getReadableDatabase().query("historyRecord", null, "userId = ?", new String[]{userId}, null, null, "updateTimeStamp asc");

            cursor.moveToFirst();
            ArrayList lstTemSid = new ArrayList<String>();

            for (int i = 0; i < cursor.getCount(); ++i) {
                HistoryRecord record = new HistoryRecord();
                record.sid = cursor.getString(cursor.getColumnIndex("sid"));
                if ((!TextUtils.isEmpty(record.sid)) && (lstTemSid.contains(record.sid))) {
                    cursor.moveToNext();
                } else {
                    lstTemSid.add(record.sid);
                    record.type = cursor.getString(cursor.getColumnIndex("type"));
                    record.duration = cursor.getInt(cursor.getColumnIndex("duration"));
                    record.title = cursor.getString(cursor.getColumnIndex("title"));
                    record.updateTimeStamp = cursor.getLong(cursor.getColumnIndex("updateTimeStamp"));
                    record.viewDuration = cursor.getInt(cursor.getColumnIndex("viewDuration"));
                    record.viewEpisode = cursor.getString(cursor.getColumnIndex("viewEpisode"));
                    record.episodeCount = cursor.getString(cursor.getColumnIndex("episodeCount"));
                    record.episodeSid = cursor.getString(cursor.getColumnIndex("episodeSid"));
                    record.imgUrl = cursor.getString(cursor.getColumnIndex("imgUrl"));
                    record.isHd = cursor.getInt(cursor.getColumnIndex("isHd"));
                    record.linkData = cursor.getString(cursor.getColumnIndex("linkData"));
                    record.isSelected = false;
                    record.playOver = false;
                    record.score = cursor.getString(cursor.getColumnIndex("score"));
                    record.tagCode = cursor.getString(cursor.getColumnIndex("tagCode"));
                    record.tagIconCode = cursor.getString(cursor.getColumnIndex("tagIconCode"));
                    record.tagIconUrl = cursor.getString(cursor.getColumnIndex("tagIconUrl"));
                    record.updateEpisode = cursor.getString(cursor.getColumnIndex("updateEpisode"));
                    record.browseEpisode = cursor.getString(cursor.getColumnIndex("browseEpisode"));
                    record.source = cursor.getString(cursor.getColumnIndex("source"));
                    record.definition = cursor.getString(cursor.getColumnIndex("definition"));
                    record.videoScale = cursor.getInt(cursor.getColumnIndex("videoScale"));
                    record.praiseState = cursor.getInt(cursor.getColumnIndex("praiseState"));
                    record.playerType = cursor.getInt(cursor.getColumnIndex("playerType"));
                    record.textTempTwo = cursor.getString(cursor.getColumnIndex("textTempTwo"));
                    record.textTempThr = cursor.getString(cursor.getColumnIndex("textTempThr"));
                    // type is non-null here because of the instanceof check in queryHistory. A row
                    // whose type is null never matches.
                    if (type.equals(record.type)) {
                        list.add(0, record);
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Logger.getInstance().log(TAG, "doQuery->Exception: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Checks rows for DeviceInfo.getMacUserId rather than getUserId, so it answers for that id,
     * not for the current user. Any exception gives false. The return inside try still runs the
     * finally that closes the cursor.
     */
    private boolean hasRecords(SQLiteOpenHelper sql) {
        Cursor cursor = null;

        try {
            cursor = sql.getReadableDatabase().query("historyRecord", null, "userId = ? ", new String[]{DeviceInfo.getMacUserId()}, null, null, null);
            return cursor.getCount() > 0;
        } catch (Exception e) {
            Logger.getInstance().log(TAG, "getQueryMacData->Exception: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Adds a record for the current user or merges it into the existing one. If a row with the
     * same sid exists, every column is overwritten, the stored episodesidList gets this episodeSid
     * appended, and false is returned even though data was written. Otherwise the 200-row cap is
     * applied and a new row is inserted.
     */
    private boolean addRecord(SQLiteOpenHelper sql, HistoryRecord record) {
        Cursor cursor = null;
        String userId = DeviceInfo.getUserId();
        ContentValues cv = new ContentValues();
        // score, linkData, isHd and effectiveTime are not written here, so a freshly inserted row
        // reads them back as null or 0 in queryItem.
        cv.put("sid", record.sid);
        cv.put("title", record.title);
        cv.put("episodeCount", record.episodeCount);
        cv.put("imgUrl", record.imgUrl);
        cv.put("type", record.type);
        cv.put("viewEpisode", record.viewEpisode);
        cv.put("viewDuration", Integer.valueOf(record.viewDuration));
        cv.put("duration", Integer.valueOf(record.duration));
        cv.put("updateEpisode", record.updateEpisode);
        cv.put("episodeSid", record.episodeSid);
        cv.put("episodesidList", CacheUtils.appendHashTag("", record.episodeSid));
        cv.put("tagCode", record.tagCode);
        cv.put("tagIconUrl", record.tagIconUrl);
        cv.put("tagIconCode", record.tagIconCode);
        cv.put("browseEpisode", record.browseEpisode);
        cv.put("playOver", Boolean.valueOf(record.playOver));
        cv.put("userId", userId);
        cv.put("uploadSuccessFlag", Boolean.valueOf(record.uploadSuccess));
        cv.put("updateTimeStamp", Long.valueOf(record.updateTimeStamp));
        cv.put("source", record.source);
        cv.put("definition", record.definition);
        cv.put("videoScale", Integer.valueOf(record.videoScale));
        cv.put("praiseState", Integer.valueOf(record.praiseState));
        cv.put("playerType", Integer.valueOf(record.playerType));
        cv.put("textTempOne", record.textTempOne);
        cv.put("textTempTwo", record.textTempTwo);
        cv.put("textTempThr", record.textTempThr);

        try {
            cursor = sql.getReadableDatabase().query("historyRecord", null, "sid = ? and userId = ?", new String[]{record.sid, userId}, null, null, null);
            if (cursor.moveToFirst()) {
                // Merges into the list already stored, so repeated adds of one sid accumulate the
                // episode sids passed in over time.
                cv.put("episodesidList", CacheUtils.appendHashTag(cursor.getString(cursor.getColumnIndex("episodesidList")), record.episodeSid));
                sql.getReadableDatabase().update("historyRecord", cv, "sid = ? and userId = ?", new String[]{record.sid, userId});
                return false;
            }

            // Closed here because the variable is reassigned next, and the finally block only
            // closes the cursor held at the end.
            cursor.close();
            cursor = sql.getReadableDatabase().query("historyRecord", null, "userId = ?", new String[]{userId}, null, null, "updateTimeStamp asc");
            boolean insertAllowed = true;
            // At 200 records, the oldest one is evicted unless the new record is even older
            if (cursor.getCount() >= 200 && cursor.moveToFirst()) {
                // Example: with 200 rows whose oldest is at t=100, a record at t=150 evicts that
                // sid and is inserted, keeping the count at 200. A record at t=50 is rejected and
                // false is returned.
                long temUpdateTimeStamp = cursor.getLong(cursor.getColumnIndex("updateTimeStamp"));
                if (record.updateTimeStamp < temUpdateTimeStamp) {
                    insertAllowed = false;
                } else {
                    // The delete matches by sid, so every row of the user with the oldest row's
                    // sid is removed, not only that single row.
                    sql.getWritableDatabase().delete("historyRecord", "sid = ? and userId = ? ", new String[]{cursor.getString(cursor.getColumnIndex("sid")), userId});
                }
            }

            if (insertAllowed) {
                // true is returned whatever row id insert reports, so only a thrown exception
                // turns a permitted insert into false.
                sql.getWritableDatabase().insert("historyRecord", null, cv);
                return true;
            }

            return false;
        } catch (Exception e) {
            Logger.getInstance().log(TAG, "onAddItem::Exception: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Returns true only if every addRecord call returned true. A record merged into an existing
     * row also counts as false. addRecord catches its own exceptions, so the transaction is
     * committed with partial results unless the list itself throws, as with a null list or an
     * element that is not a HistoryRecord. In that case the outer catch returns false.
     */
    private boolean addList(SQLiteOpenHelper sql, ArrayList<HistoryRecord> list) {
        try {
            boolean allAdded = true;
            SQLiteDatabase db = sql.getWritableDatabase();
            // The loop calls addRecord, which opens its own database handles through the same
            // helper; the transaction only groups them if the helper hands back this same
            // connection. The transaction is ended even if a step throws.
            db.beginTransaction();

            try {
            for (HistoryRecord record : list) {
                if (!addRecord(sql, record)) {
                    allAdded = false;
                }
            }

            // Reached after every element has been tried, whether or not each add returned true.
            db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return allAdded;
        } catch (Exception e) {
            Logger.getInstance().log(TAG, "addHistoryList->Exception: " + e);
        }
        return false;
    }

    /**
     * Finds the row by the old program.sid and updates it in one of two modes. A non-empty newSid
     * renames the row's sid and writes catalog fields unconditionally, so null values clear those
     * columns. Otherwise only fields that carry a value are written, and the rest keep their
     * stored values. Example: viewDuration 0 leaves the column alone, while playerType 0 is
     * written.
     */
    private boolean updateItem(SQLiteOpenHelper sql, ProgramRecord program) {
        String userId = DeviceInfo.getUserId();
        ContentValues cv = new ContentValues();
        String sid = program.newSid;
        if (!TextUtils.isEmpty(sid)) {
            cv.put("sid", sid);
            cv.put("title", program.title);
            cv.put("imgUrl", program.imgUrl);
            cv.put("score", program.score);
            cv.put("updateEpisode", program.updateEpisode);
            cv.put("episodeCount", program.episodeCount);
        } else {
            if (!TextUtils.isEmpty(program.episodeSid)) {
                cv.put("episodeSid", program.episodeSid);
            }

            if (!TextUtils.isEmpty(program.viewEpisode)) {
                cv.put("viewEpisode", program.viewEpisode);
            }

            if (!TextUtils.isEmpty(program.updateEpisode)) {
                cv.put("updateEpisode", program.updateEpisode);
            }

            if (!TextUtils.isEmpty(program.browseEpisode)) {
                cv.put("browseEpisode", program.browseEpisode);
            }

            if (program.viewDuration > 0) {
                cv.put("viewDuration", Integer.valueOf(program.viewDuration));
            }

            if (program.duration > 0) {
                cv.put("duration", Integer.valueOf(program.duration));
            }

            // Zero counts as a real player type here; only negative values are skipped.
            if (program.playerType >= 0) {
                cv.put("playerType", Integer.valueOf(program.playerType));
            }

            if (!TextUtils.isEmpty(program.textTempOne)) {
                cv.put("textTempOne", program.textTempOne);
            }

            // The row owner can be overridden only in this branch. The newSid branch always
            // matches the current DeviceInfo user.
            if (!TextUtils.isEmpty(program.userId)) {
                userId = program.userId;
            }

            if (program.effectiveTime != null && program.effectiveTime.length() > 0) {
                cv.put("effectiveTime", program.effectiveTime);
            }

            // Unlike the other text fields, an empty string is written and clears the column; only
            // null is skipped.
            if (program.textTempTwo != null) {
                cv.put("textTempTwo", program.textTempTwo);
            }
        }

        try {
            // SQLiteDatabase.update throws on empty ContentValues, so an item with no usable
            // fields ends in the catch and returns false. When the values are not empty, true is
            // returned even if no row matched.
            sql.getWritableDatabase().update("historyRecord", cv, "sid = ? and userId = ?", new String[]{program.sid, userId});
            return true;
        } catch (Exception e) {
            Logger.getInstance().log(TAG, "onUpdateItem::Exception: " + e);
        }
        return false;
    }

    /**
     * Applies updateItem to each element inside one transaction. updateItem catches its own
     * exceptions and reports them as false, so the transaction commits the successful updates
     * anyway. allUpdated only records that at least one item failed.
     */
    private boolean updateList(SQLiteOpenHelper sql, ArrayList<ProgramRecord> list) {
        try {
            boolean allUpdated = true;
            SQLiteDatabase db = sql.getWritableDatabase();
            db.beginTransaction();

            try {
            for (ProgramRecord record : list) {
                if (!updateItem(sql, record)) {
                    allUpdated = false;
                }
            }

            db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return allUpdated;
        } catch (Exception e) {
            Logger.getInstance().log(TAG, "updateHistoryList->Exception: " + e);
        }
        return false;
    }

}
