/*
 * Stores and reads one user's collection rows in the SQLite table "collectRecord", behind the four
 * ResolverFilter entry points, which pick a private helper from the runtime type of args and, for
 * ResultHolder, from its flags. Each statement is limited to a userId taken from
 * DeviceInfo.getUserId(), or from the record itself on insert; hasRecords is the exception and
 * uses DeviceInfo.getMacUserId(). Reads fetch all of the user's rows oldest first, drop repeated
 * sids, and hand results back newest first. Inserts either update the existing row for the same
 * sid and user, or add a new row under a cap of 200 per group. Batch inserts and updates run the
 * single-item methods inside one database transaction, and the filter string passed to the entry
 * points is never read.
 */
package com.app.dbop;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.app.kids.program.RecordDb.HistoryRecord;
import com.app.kids.program.RecordDb.ProgramRecord;
import com.app.kids.program.RecordDb.RecordCache;
import com.lib.app.model.DataConstants.ResultHolder;
import com.lib.service.Logger;
import com.lib.tc.storage.provider.ResolverFilter;
import com.lib.util.DeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps no state between calls: each method receives the SQLiteOpenHelper as a parameter, and the
 * fields are only a log tag and two type keys, so calls affect one another only through the rows
 * in the table.
 */
public class CollectRecordDao implements ResolverFilter {
    
    /**
     * Tag passed to every Logger call in this class.
     */
    private String logTag = "CollectRecordOperation";
    
    /**
     * Compared in queryByFilter with subType + "_" + type, so a row with subType "hot" and type
     * "column" matches; interestColumnType works the same way with subType "interest".
     */
    private final String hotColumnType = "hot_column";
    
    private final String interestColumnType = "interest_column";

    /**
     * Picks the read by args. A ResultHolder with success set goes to queryCollect with
     * holder.data as a category key, which yields a list, or the full RecordCache when the key is
     * not a String. A ResultHolder without success goes to queryItem with holder.data as a sid.
     * Any other args, null included, goes to hasRecords, whose boolean comes back boxed as a
     * Boolean.
     */
    @Override
    public Object query(SQLiteOpenHelper sqLiteOpenHelper, String filter, Object args) {
        Object result = null;
        if (args instanceof ResultHolder) {
            ResultHolder holder = (ResultHolder) args;
            if (holder.success) {
                result = queryCollect(sqLiteOpenHelper, holder.data);
            } else {
                result = queryItem(sqLiteOpenHelper, holder.data);
            }
        } else {
            result = hasRecords(sqLiteOpenHelper);
        }
        return result;
    }


    /**
     * A single HistoryRecord goes to addItem, and an ArrayList is cast unchecked and handed to
     * addItems. Any other args, null included, returns false without touching the database.
     */
    @Override
    public boolean insert(SQLiteOpenHelper sqLiteOpenHelper, String filter, Object args) {
        boolean result = false;
        if (args instanceof HistoryRecord) {
            result = addItem(sqLiteOpenHelper, (HistoryRecord) args);
        } else if (args instanceof ArrayList) {
            result = addItems(sqLiteOpenHelper, (ArrayList<HistoryRecord>) args);
        }
        return result;
    }


    /**
     * A ProgramRecord goes to updateItem and an ArrayList, cast unchecked, goes to updateItems.
     * Null or any other type returns false.
     */
    @Override
    public boolean update(SQLiteOpenHelper sqLiteOpenHelper, String filter, Object args) {
        boolean result = false;
        if (args != null) {
            result = args instanceof ProgramRecord ? updateItem(sqLiteOpenHelper, (ProgramRecord) args) : 
                (args instanceof ArrayList) ? updateItems(sqLiteOpenHelper, (ArrayList<ProgramRecord>) args) : false;
        }
        return result;
    }


    /**
     * holder.cancelled selects a bulk delete by category key; otherwise holder.data is treated as
     * a single sid. Args that are not a ResultHolder return false.
     */
    @Override
    public boolean delete(SQLiteOpenHelper sqLiteOpenHelper, String filter, Object args) {
        boolean result = false;
        if (args != null && args instanceof ResultHolder) {
            ResultHolder holder = (ResultHolder) args;
            if (holder.cancelled) {
                result = deleteByType(sqLiteOpenHelper, holder.data);
            } else {
                result = deleteItem(sqLiteOpenHelper, holder.data);
            }
        }
        return result;
    }
    
    /**
     * Removes every row with this sid for the current user. Returns true when args is not a
     * String, because nothing is attempted, and also when no row matched. Only an exception from
     * the delete gives false.
     */
    private boolean deleteItem(SQLiteOpenHelper sqLiteOpenHelper, Object args) {
        boolean result = true;
        if (args != null && args instanceof String) {
            String sid = (String) args;
      
            String userName = DeviceInfo.getUserId();
            try {
                sqLiteOpenHelper.getWritableDatabase().delete("collectRecord",
                        "sid = ? and userId = ?", new String[] {
                                sid, userName });
            } catch (Exception e) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Delete collect.
     */
    private boolean deleteByType(SQLiteOpenHelper sqLiteOpenHelper, Object args) {
        // Maps a category key to delete clauses, all limited to the current user. Null or a
        // non-String key deletes all of the user's rows. "longMovie" deletes the six program
        // types, "longMovie_kids" only "kids", "subject" the subject and column types, and
        // "subject_games" subject or column rows whose subType is "game". Any other non-empty
        // string deletes subject or column rows with flag 1 or subType "kids". An empty string
        // deletes nothing and returns false.
        boolean result = false;
        String userName = DeviceInfo.getUserId();
        if (args != null && args instanceof String) {
            String type = (String) args;
            if (TextUtils.isEmpty(type)) {
                return false;
            }
            // The six deletes run one after another outside any transaction. If one throws part
            // way through, the rows already removed stay removed and result stays false.
            if ("longMovie".equals(type)) {
                try {
                    sqLiteOpenHelper.getWritableDatabase().delete("collectRecord",
                            "type = ? and userId = ?",
                            new String[] { "movie", userName });
                    sqLiteOpenHelper.getWritableDatabase().delete("collectRecord",
                            "type = ? and userId = ?",
                            new String[] { "tv", userName });
                    sqLiteOpenHelper.getWritableDatabase().delete("collectRecord",
                            "type = ? and userId = ?",
                            new String[] { "zongyi", userName });
                    sqLiteOpenHelper.getWritableDatabase().delete("collectRecord",
                            "type = ? and userId = ?",
                            new String[] { "jilu", userName });
                    sqLiteOpenHelper.getWritableDatabase().delete("collectRecord",
                            "type = ? and userId = ?",
                            new String[] { "comic", userName });
                    sqLiteOpenHelper.getWritableDatabase().delete("collectRecord",
                            "type = ? and userId = ?",
                            new String[] { "kids", userName });
                    result = true;
                } catch (Exception e) {
                }
            } else if ("longMovie_kids".equals(type)) {
                // This branch has no try block, so an exception from the delete reaches the caller
                // instead of becoming a false result.
                sqLiteOpenHelper.getWritableDatabase().delete(
                        "collectRecord",
                        "type = ? and userId = ?",
                        new String[] { "kids", userName });
                result = true;
            } else if ("subject".equals(type)) {
                try {
                    sqLiteOpenHelper.getWritableDatabase().delete(
                            "collectRecord",
                            "(type = ? or type = ?) and userId = ?",
                            new String[] { "subject",
                                    "column", userName });
                    result = true;
                } catch (Exception e) {
                }

            } else if ("subject_games".equals(type)) {
                // result is set after the try, so this branch returns true even when the delete
                // throws; the exception is only logged.
                try {
                    sqLiteOpenHelper.getWritableDatabase().delete(
                            "collectRecord",
                            "(type = ? or type = ?) and subType = ? and userId = ?",
                            new String[] { "subject",
                                    "column", "game", userName });
                } catch (Exception e) {
                    Logger.getInstance().debug(logTag, "deleteAll->Exception: " + e);
                }
                result = true;
            } else {
                // Every key not matched above lands here, "subject_kids" included. The clause
                // selects the same rows as queryByFilter's filter code 3.
                try {
                    sqLiteOpenHelper.getWritableDatabase().delete("collectRecord",
                            "(type = ? or type = ?) and userId = ? and (flag = 1 or subType = ? )",
                            new String[] { "subject", "column", userName, "kids" });
                    result = true;
                } catch (Exception e) {
                }
            }
        } else {
            try {
                sqLiteOpenHelper.getWritableDatabase().delete(
                        "collectRecord", "userId = ?",
                        new String[] { userName });
                result = true;
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Query collect item.
     */
    private Object queryItem(SQLiteOpenHelper sqLiteOpenHelper, Object args) {
        // Looks up one row by sid for the current user and returns it as a HistoryRecord. Returns
        // null when args is not a String, when no row matches, or when the query throws. If
        // several rows share the sid, only the first one the cursor yields is read. selected and
        // editing are always reset to false, and uploadSuccess is true only when the stored flag
        // equals 1.
        if (args != null && args instanceof String) {
            String sid = (String) args;
            Cursor cursor = null;
            String userName = DeviceInfo.getUserId();
            try {
                // The null projection returns every column, so each getColumnIndex below can
                // resolve. A name missing from the table gives -1, the get call then throws, and
                // the empty catch turns that into a null result.
                cursor = sqLiteOpenHelper.getReadableDatabase().query("collectRecord", null,
                                "sid = ? and userId = ?",
                                        new String[] { sid, userName }, null, null, null);
                if (cursor.moveToFirst()) {
                    HistoryRecord record = new HistoryRecord();
                    record.type = cursor.getString(cursor.getColumnIndex("type"));
                    record.sid = cursor.getString(cursor.getColumnIndex("sid"));
                    record.viewDuration = cursor.getInt(cursor.getColumnIndex("viewDuration"));
                    record.viewEpisode = cursor.getString(cursor.getColumnIndex("viewEpisode"));
                    record.duration = cursor.getInt(cursor.getColumnIndex("duration"));
                    record.title = cursor.getString(cursor.getColumnIndex("title"));
                    record.updateTimeStamp = cursor.getLong(cursor.getColumnIndex("updateTimeStamp"));
                    record.episodeCount = cursor.getString(cursor.getColumnIndex("episodeCount"));
                    record.episodeSid = cursor.getString(cursor.getColumnIndex("episodeSid"));
                    record.imgUrl = cursor.getString(cursor.getColumnIndex("imgUrl"));
                    record.isHd = cursor.getInt(cursor.getColumnIndex("isHd"));
                    record.linkData = cursor.getString(cursor.getColumnIndex("linkData"));
                    record.selected = false;
                    record.editing = false;
                    record.score = cursor.getString(cursor.getColumnIndex("score"));
                    record.tagCode = cursor.getString(cursor.getColumnIndex("tagCode"));
                    record.tagIconCode = cursor.getString(cursor.getColumnIndex("tagIconCode"));
                    record.tagIconUrl = cursor.getString(cursor.getColumnIndex("tagIconUrl"));
                    record.updateEpisode = cursor.getString(cursor.getColumnIndex("updateEpisode"));
                    record.effectiveTime = cursor.getString(cursor.getColumnIndex("effectiveTime"));
                    record.browseEpisode = cursor.getString(cursor.getColumnIndex("browseEpisode"));
                    record.flag = cursor.getInt(cursor.getColumnIndex("flag"));
                    record.imgHorizontalUrl = cursor.getString(cursor.getColumnIndex("imgHorizentalUrl"));
                    record.subType = cursor.getString(cursor.getColumnIndex("subType"));
                    record.programUpdateTime = cursor.getLong(cursor.getColumnIndex("programUpdateTime"));
                    record.databaseUpdateTime = cursor.getLong(cursor.getColumnIndex("databaseUpdateTime"));

                    record.textTempOne = cursor.getString(cursor.getColumnIndex("textTempOne"));
                    record.integerTempOne = cursor.getInt(cursor.getColumnIndex("integerTempOne"));

                    record.uploadSuccess = cursor.getInt(cursor.getColumnIndex("uploadSuccessFlag")) == 1;
                    Logger.getInstance().info(logTag, "sid = " + record.sid + ", updateFlag = " + record.uploadSuccess);
                    // Returning from inside the try still runs the finally block, which closes the
                    // cursor.
                    return record;
                }
                cursor.close();
            } catch (Exception e) {
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * Query all collect.
     */
    private Object queryAll(SQLiteOpenHelper sqLiteOpenHelper) {
        // Reads all of the current user's rows oldest first and fills a RecordCache.
        // pendingRecords and sidList are newest first, ascSidList is oldest first, typeRecordMap
        // and typeSidMap group rows by type newest first, and cacheKey is the oldest-first sids
        // joined in brackets. keyMap is stored empty. If an exception stops the read, the cache
        // holds only the rows read before it.
        RecordCache cache = new RecordCache();
        
        Map<String, ArrayList<HistoryRecord>> map = new HashMap<String, ArrayList<HistoryRecord>>();
        Map<String, ArrayList<String>> sidMap = new HashMap<String, ArrayList<String>>();
        HashMap<String, ArrayList<String>> keyMap = new HashMap<String, ArrayList<String>>();
        ArrayList<String> sidList = new ArrayList<String>();
        ArrayList<String> ascSidList = new ArrayList<String>();
        StringBuilder builder = new StringBuilder("[");
        ArrayList<HistoryRecord> tempList = new ArrayList<HistoryRecord>();
        Cursor cursor = null;
        String userName = DeviceInfo.getUserId();
        try {
            cursor = sqLiteOpenHelper.getReadableDatabase().query("collectRecord",
                            null, "userId = ?",
                                    new String[] { userName }, null, null, "updateTimeStamp asc");
                                    
            // The result of moveToFirst is ignored; the loop bound comes from getCount, so an
            // empty result runs zero iterations.
            cursor.moveToFirst();
            ArrayList<String> tempCollectIds = new ArrayList<String>();
            int size = cursor.getCount();
            // Rows arrive in ascending updateTimeStamp, so for a repeated sid the kept row is its
            // oldest. For example, rows a@10, b@20, a@30 give ascSidList [a, b], sidList [b, a]
            // and cacheKey "[a,b]". A null or empty sid is never treated as seen, so every such
            // row is kept.
            for (int index = 0; index < size; index++) {
                HistoryRecord record = new HistoryRecord();
                record.sid = cursor.getString(cursor.getColumnIndex("sid"));
                // Skip rows whose sid was already read
                if (!TextUtils.isEmpty(record.sid) && tempCollectIds.contains(record.sid)) {
                    cursor.moveToNext();
                    continue;
                } else {
                    tempCollectIds.add(record.sid);
                }
                record.userId = userName;
                String type = cursor.getString(cursor.getColumnIndex("type"));
                record.type = type;
                record.viewDuration = cursor.getInt(cursor.getColumnIndex("viewDuration"));
                record.viewEpisode = cursor.getString(cursor.getColumnIndex("viewEpisode"));
                record.duration = cursor.getInt(cursor.getColumnIndex("duration"));
                record.title = cursor.getString(cursor.getColumnIndex("title"));
                record.updateTimeStamp = cursor.getLong(cursor.getColumnIndex("updateTimeStamp"));
                record.episodeCount = cursor.getString(cursor.getColumnIndex("episodeCount"));
                record.episodeSid = cursor.getString(cursor.getColumnIndex("episodeSid"));
                record.imgUrl = cursor.getString(cursor.getColumnIndex("imgUrl"));
                record.isHd = cursor.getInt(cursor.getColumnIndex("isHd"));
                record.linkData = cursor.getString(cursor.getColumnIndex("linkData"));

                record.selected = false;
                record.editing = false;
                
                record.score = cursor.getString(cursor.getColumnIndex("score"));
                record.tagCode = cursor.getString(cursor.getColumnIndex("tagCode"));
                record.tagIconCode = cursor.getString(cursor.getColumnIndex("tagIconCode"));
                record.tagIconUrl = cursor.getString(cursor.getColumnIndex("tagIconUrl"));
                record.updateEpisode = cursor.getString(cursor.getColumnIndex("updateEpisode"));
                record.effectiveTime = cursor.getString(cursor.getColumnIndex("effectiveTime"));
                record.browseEpisode = cursor.getString(cursor.getColumnIndex("browseEpisode"));
                Logger.getInstance().debug(logTag, "queryall: browseEpisode = " + record.browseEpisode);
                
                record.flag = cursor.getInt(cursor.getColumnIndex("flag"));
                record.imgHorizontalUrl = cursor.getString(cursor.getColumnIndex("imgHorizentalUrl"));
                record.subType = cursor.getString(cursor.getColumnIndex("subType"));
                record.programUpdateTime = cursor.getLong(cursor.getColumnIndex("programUpdateTime"));
                record.databaseUpdateTime = cursor.getLong(cursor.getColumnIndex("databaseUpdateTime"));

                record.textTempOne = cursor.getString(cursor.getColumnIndex("textTempOne"));
                record.integerTempOne = cursor.getInt(cursor.getColumnIndex("integerTempOne"));

                record.uploadSuccess = cursor.getInt(cursor.getColumnIndex("uploadSuccessFlag"))==1;
                Logger.getInstance().info(logTag, "sid = " + record.sid + ", updateFlag = " + record.uploadSuccess);
                ascSidList.add(record.sid);
                // The separator depends on the cursor index. Row 0 can never be skipped, because
                // the seen list is still empty then, so the key never starts with a comma even
                // when later rows are skipped.
                if (index > 0) {
                    builder.append(",");
                }
                builder.append(record.sid);
                
                // An HD row with an empty, non-null tagIconCode gets "LG", while a null code stays
                // null. The change is made only in memory; the stored row is not updated.
                if (null != record.tagIconCode && record.tagIconCode.length() == 0 && record.isHd == 1) {
                    record.tagIconCode = "LG";
                }

                record.selected = false;
                // Inserting at index 0 while reading oldest first reverses the order, so these
                // lists and the per-type lists end up newest first.
                tempList.add(0, record);
                sidList.add(0, record.sid);
                // HashMap accepts a null key, so rows with no type are grouped under null rather
                // than dropped.
                if (map.get(type) == null) {
                    map.put(type, new ArrayList<HistoryRecord>());
                }
                map.get(type).add(0, record);
                if (sidMap.get(type) == null) {
                    sidMap.put(type, new ArrayList<String>());
                }
                sidMap.get(type).add(0, record.sid);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Logger.getInstance().debug(logTag, "queryAll->Exception: " + e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        // The builder is closed after the try, so cacheKey is bracketed even after an exception,
        // for example "[]" when nothing was read.
        builder.append("]");
        cache.keyMap = keyMap;
        cache.sidList = sidList;
        cache.typeRecordMap = map;
        cache.typeSidMap = sidMap;
        cache.ascSidList = ascSidList;
        cache.cacheKey = builder.toString();
        cache.pendingRecords = tempList;
        return cache;
    }

    /**
     * Turns a category key into a filter code for queryByFilter: "longMovie" is 1,
     * "longMovie_kids" 2, "subject_kids" 3, "subject_games" 4, and any other key 0, with the key
     * passed along. An empty string returns null. Null or a non-String key returns the RecordCache
     * from queryAll instead of a list.
     */
    private Object queryCollect(SQLiteOpenHelper sqLiteOpenHelper, Object args) {
        Object result = null;
        if (args != null && args instanceof String) {
            String type = (String) args;
            if (TextUtils.isEmpty(type)) {
                return null;
            }
            if ("longMovie".equals(type)) {
                result = queryByFilter(sqLiteOpenHelper, 1, "");
            } else if ("longMovie_kids".equals(type)) {
                result = queryByFilter(sqLiteOpenHelper, 2, "");
            } else if ("subject_kids".equals(type)) {
                result = queryByFilter(sqLiteOpenHelper, 3, type);
            } else if ("subject_games".equals(type)) {
                result = queryByFilter(sqLiteOpenHelper, 4, type);
            } else {
                result = queryByFilter(sqLiteOpenHelper, 0, type);
            }
        } else {
            result = queryAll(sqLiteOpenHelper);
        }
        return result;
    }
    
    /**
     * Query collect.
     */
    private ArrayList<HistoryRecord> queryByFilter(SQLiteOpenHelper sqLiteOpenHelper, int type, String args) {
        // Reads all of the user's rows oldest first and drops repeated sids the same way queryAll
        // does. It then keeps the rows that pass the filter code, newest first. Code 1 keeps the
        // six program types, 2 keeps only "kids", 3 keeps subject or column rows with flag 1 or
        // subType "kids", 4 keeps subject or column rows with subType "game", and 0 decides by
        // args. The result is an empty list when nothing matches, and a partial list if an
        // exception stops the loop.
        Cursor cursor = null;
        String userName = DeviceInfo.getUserId();
        ArrayList<HistoryRecord> result = new ArrayList<HistoryRecord>();
        try {
            cursor = sqLiteOpenHelper.getReadableDatabase().query("collectRecord",
                    null, "userId = ?",
                            new String[] { userName }, null, null, "updateTimeStamp asc");
            cursor.moveToFirst();
            ArrayList<String> tempKeys = new ArrayList<String>();
            int size = cursor.getCount();
            for (int index = 0; index < size; index++) {
                HistoryRecord record = new HistoryRecord();
                record.sid = cursor.getString(cursor.getColumnIndex("sid"));
                // Skip rows whose sid was already read
                if (!TextUtils.isEmpty(record.sid) && tempKeys.contains(record.sid)) {
                    cursor.moveToNext();
                    continue;
                } else {
                    tempKeys.add(record.sid);
                }
                record.type = cursor.getString(cursor.getColumnIndex("type"));
                record.viewDuration = cursor.getInt(cursor.getColumnIndex("viewDuration"));
                record.viewEpisode = cursor.getString(cursor.getColumnIndex("viewEpisode"));
                record.duration = cursor.getInt(cursor.getColumnIndex("duration"));
                record.title = cursor.getString(cursor.getColumnIndex("title"));
                record.updateTimeStamp = cursor.getLong(cursor.getColumnIndex("updateTimeStamp"));
                record.episodeCount = cursor.getString(cursor.getColumnIndex("episodeCount"));
                record.episodeSid = cursor.getString(cursor.getColumnIndex("episodeSid"));
                record.imgUrl = cursor.getString(cursor.getColumnIndex("imgUrl"));
                record.isHd = cursor.getInt(cursor.getColumnIndex("isHd"));
                record.linkData = cursor.getString(cursor.getColumnIndex("linkData"));
                record.selected = false;
                record.editing = false;
                record.score = cursor.getString(cursor.getColumnIndex("score"));
                record.tagCode = cursor.getString(cursor.getColumnIndex("tagCode"));
                record.tagIconCode = cursor.getString(cursor.getColumnIndex("tagIconCode"));
                record.tagIconUrl = cursor.getString(cursor.getColumnIndex("tagIconUrl"));
                record.updateEpisode = cursor.getString(cursor.getColumnIndex("updateEpisode"));
                record.effectiveTime = cursor.getString(cursor.getColumnIndex("effectiveTime"));
                record.browseEpisode = cursor.getString(cursor.getColumnIndex("browseEpisode"));
                record.flag = cursor.getInt(cursor.getColumnIndex("flag"));
                record.imgHorizontalUrl = cursor.getString(cursor.getColumnIndex("imgHorizentalUrl"));
                record.subType = cursor.getString(cursor.getColumnIndex("subType"));
                record.programUpdateTime = cursor.getLong(cursor.getColumnIndex("programUpdateTime"));
                record.databaseUpdateTime = cursor.getLong(cursor.getColumnIndex("databaseUpdateTime"));
                
                Logger.getInstance().debug(logTag, "doQuery: browseEpisode = " + record.browseEpisode);

                record.uploadSuccess = cursor.getInt(cursor.getColumnIndex("uploadSuccessFlag"))==1;
                Logger.getInstance().info(logTag, "sid = " + record.sid + ", updateFlag = " + record.uploadSuccess);

                // Same in-memory HD tag default as in queryAll.
                if (null != record.tagIconCode && record.tagIconCode.length() == 0 && record.isHd == 1) {
                    record.tagIconCode = "LG";
                }
                
                record.selected = false;

                // The filter runs in Java after the repeated-sid check. So when the oldest row for
                // a sid fails the filter, a newer row with the same sid is still skipped and that
                // sid is missing from the result.
                if (type == 1) {
                    if ("movie".equals(record.type) || "tv".equals(record.type)
                            || "zongyi".equals(record.type) || "jilu".equals(record.type)
                            || "comic".equals(record.type) || "kids".equals(record.type)) {
                        result.add(0, record);
                    }
                } else if (type == 2) {
                    if ("kids".equals(record.type)) {
                        result.add(0, record);
                    }
                } else if (type == 3) {
                    if (
                            ("subject".equals(record.type)
                                    || "column".equals(record.type))
                                    && (record.flag == 1 || "kids".equals(record.subType))
                            ) {
                        result.add(0, record);
                    }
                } else if (type == 4) {
                    if (
                            ("subject".equals(record.type) || "column".equals(record.type))
                            && "game".equals(record.subType)
                        ) {
                        result.add(0, record);
                    }
                } else {
                    // With args "subject", every row that survives deduplication is kept, whatever
                    // its type. "hot_column" and "interest_column" match on subType joined to
                    // type; a null subType produces "null_column", which never matches. Any other
                    // args leaves the list empty.
                    if ("subject".equals(args)) {
                        result.add(0, record);
                    } else if (hotColumnType.equals(args)) {
                        if (hotColumnType.equals(record.subType + "_" + record.type)) {
                            result.add(0, record);
                        }
                    } else if (interestColumnType.equals(args)) {
                        if (interestColumnType.equals(record.subType + "_" + record.type)) {
                            result.add(0, record);
                        }
                    }
                }
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Logger.getInstance().debug(logTag, "doQuery->Exception: " + e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * True when at least one row belongs to DeviceInfo.getMacUserId(), not the getUserId() used by
     * the other methods. False when there are no such rows or when the query throws.
     */
    private boolean hasRecords(SQLiteOpenHelper sqLiteOpenHelper) {
        boolean result = false;
        Cursor cursor = null;
        try {
            cursor = sqLiteOpenHelper.getReadableDatabase().query("collectRecord", null,
                    "userId = ? ",
                            new String[] { DeviceInfo.getMacUserId() }, null, null, null);
            result = cursor.getCount() > 0;
        } catch (Exception e) {
            Logger.getInstance().debug(logTag, "getQueryMacData->Exception: " + e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Add a collect item.
     */
    @SuppressWarnings("resource")
    private boolean addItem(SQLiteOpenHelper sqLiteOpenHelper, HistoryRecord record) {
        // Writes one record keyed by sid and user, taking userId from the record and falling back
        // to DeviceInfo.getUserId() when it is empty. An existing row is updated in place with no
        // cap check. A new row is inserted subject to a limit of 200 rows per group: subject and
        // column types form one group, all other types the other. Returns false when the cap
        // refuses the record or anything throws.
        boolean result = true;
        Cursor cursor = null;
        String userName = record.userId;
        if (TextUtils.isEmpty(userName)) {
            userName = DeviceInfo.getUserId();
        }
        boolean isSubject = record.isSubject;
        ContentValues contentValues = new ContentValues();
        contentValues.put("sid", record.sid);
        contentValues.put("title", record.title);
        contentValues.put("episodeCount", record.episodeCount);
        contentValues.put("imgUrl", record.imgUrl);
        contentValues.put("type", record.type);
        contentValues.put("viewEpisode", record.viewEpisode);
        contentValues.put("viewDuration", record.viewDuration);
        contentValues.put("duration", record.duration);
        contentValues.put("updateEpisode", record.updateEpisode);
        contentValues.put("episodeSid", record.episodeSid);
        contentValues.put("tagCode", record.tagCode);
        contentValues.put("tagIconUrl", record.tagIconUrl);
        contentValues.put("tagIconCode", record.tagIconCode);
        contentValues.put("browseEpisode", record.browseEpisode);
        contentValues.put("score", record.score);
        contentValues.put("userId", userName);
        contentValues.put("flag", record.flag);
        contentValues.put("imgHorizentalUrl", record.imgHorizontalUrl);
        contentValues.put("subType", record.subType);
        contentValues.put("programUpdateTime", record.programUpdateTime);

        contentValues.put("textTempOne", record.textTempOne);
        contentValues.put("integerTempOne", record.integerTempOne);
        
        // Only subject records put updateTimeStamp, and they also get databaseUpdateTime 0. For
        // other records the values carry no updateTimeStamp, so an update keeps the stored
        // timestamp and an insert leaves that column to the table's definition.
        if (isSubject) {
            contentValues.put("updateTimeStamp", record.updateTimeStamp);
            contentValues.put("databaseUpdateTime", 0);
        } else {
            contentValues.put("databaseUpdateTime", record.databaseUpdateTime);
        }
        try {
            // Only the sid column is fetched, since this query just tests whether a row exists.
            cursor = sqLiteOpenHelper.getReadableDatabase().query(
                    "collectRecord", new String[] { "sid" },
                    "sid = ? and userId = ?",
                    new String[] { record.sid, userName }, null, null, null, null);
            if (cursor.moveToFirst()) {
                sqLiteOpenHelper.getWritableDatabase().update("collectRecord", contentValues,
                        "sid = ? and userId = ?",
                                new String[] { record.sid, userName });
            } else {
                // Both selections bind the same three arguments: the user id, "subject" and
                // "column". The first counts rows of those two types, the second rows of any other
                // type. Under SQL comparison rules "type <> ?" is never true for a NULL type, so
                // rows with no type fall in neither group.
                String selection = null;
                if ("subject".equalsIgnoreCase(record.type)
                        || "column".equalsIgnoreCase(record.type)) {
                    selection = "userId = ? and (type = ? or type = ?)";
                } else {
                    selection = "userId = ? and type <> ? and type <> ?";
                }
                // Closing the first cursor before reassigning it leaves the finally block to close
                // only the second one.
                cursor.close();
                cursor = sqLiteOpenHelper.getReadableDatabase().query("collectRecord", null,
                                selection, new String[] { userName, "subject",
                                        "column" }, null, null, "updateTimeStamp asc");
                boolean selected = true;
                // At 200 records, replace the oldest one unless the new record is older still
                if (cursor.getCount() >= 200 && cursor.moveToFirst()) {
                    if (record.updateTimeStamp < cursor.getLong(cursor.getColumnIndex("updateTimeStamp"))) {
                        selected = false;
                    } else {
                        sqLiteOpenHelper.getWritableDatabase().delete("collectRecord",
                                        "sid = ? and userId = ? ",
                                        new String[] { cursor.getString(cursor.getColumnIndex("sid")), userName });
                    }
                }
                if (selected) {
                    sqLiteOpenHelper.getWritableDatabase().insert("collectRecord", null, contentValues);
                    result = true;
                } else {
                    result = false;
                }
            }
        } catch (Exception e) {
            Logger.getInstance().debug(logTag, "addOneItem->Exception: " + e);
            result = false;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Runs addItem for each record inside one transaction on the helper's writable database. A
     * record that addItem refuses or fails on only sets result to false: the loop continues and
     * the transaction is still marked successful, because addItem catches its own exceptions. An
     * element that is not a HistoryRecord throws ClassCastException in the loop, which skips
     * setTransactionSuccessful, so endTransaction rolls back every write and false is returned.
     */
    private boolean addItems(SQLiteOpenHelper sqLiteOpenHelper, ArrayList<HistoryRecord> args) {
        boolean result = true;
        try {
            SQLiteDatabase database = sqLiteOpenHelper.getWritableDatabase();
            database.beginTransaction();
            try {
                for (HistoryRecord record : args) {
                    if (!addItem(sqLiteOpenHelper, record)) {
                        result = false;
                    }
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } catch (Exception e) {
            Logger.getInstance().debug(logTag, "addCollectList->Exception: " + e);
            result = false;
        }
        return result;
    }
    
    /**
     * Update a collect item.
     */
    private boolean updateItem(SQLiteOpenHelper sqLiteOpenHelper, ProgramRecord record) {
        // Updates the row whose sid equals record.recordSid for the current user, in one of three
        // modes. With a non-empty programSid it rewrites the program details and also sets the
        // row's sid to programSid, so the row can be re-keyed. With updateUploadFlag set it writes
        // the upload flag and, when present, browseEpisode. Otherwise it writes only those of
        // updateEpisode, browseEpisode, effectiveTime and textTempOne that are present. Matching
        // no row still returns true.
        boolean result = true;
        String userName = DeviceInfo.getUserId();
        ContentValues contentValues = new ContentValues();
        String sid = record.programSid;
        if (!TextUtils.isEmpty(sid)) {
            contentValues.put("sid", sid);
            contentValues.put("title", record.title);
            contentValues.put("imgUrl", record.imgUrl);
            contentValues.put("score", record.score);
            contentValues.put("updateEpisode", record.updateEpisode);
            contentValues.put("episodeCount", record.episodeCount);
        } else if (record.updateUploadFlag) {
            contentValues.put("uploadSuccessFlag", record.uploadSuccess);
            if (!TextUtils.isEmpty(record.browseEpisode)) {
                contentValues.put("browseEpisode", record.browseEpisode);
                
        Logger.getInstance().debug(logTag, "onUpdateItem: browseEpisode = " + record.browseEpisode);
            }
        } else {
            if (!TextUtils.isEmpty(record.updateEpisode)) {
                contentValues.put("updateEpisode", record.updateEpisode);
            }
            if (!TextUtils.isEmpty(record.browseEpisode)) {
                contentValues.put("browseEpisode", record.browseEpisode);
                
        Logger.getInstance().debug(logTag, "onUpdateItem: browseEpisode = " + record.browseEpisode);
            }
            if (record.effectiveTime != null && record.effectiveTime.length() > 0) {
                contentValues.put("effectiveTime", record.effectiveTime);
            }
            // textTempOne only needs to be non-null, so an empty string overwrites the stored
            // value, whereas the fields above are skipped when empty.
            if (null != record.textTempOne) {
                contentValues.put("textTempOne", record.textTempOne);
            }
        }
        
        // In the last mode, if no field qualified, contentValues is empty. SQLiteDatabase.update
        // throws on empty values, and the catch turns that into false.
        try {
            sqLiteOpenHelper.getWritableDatabase().update("collectRecord", contentValues,
                    "sid = ? and userId = ?",
                            new String[] { record.recordSid, userName });
        } catch (Exception e) {
            Logger.getInstance().debug(logTag, "updateOneItem->Exception: " + e);
            result = false;
        }
        return result;
    }
    
    /**
     * Same transaction pattern as addItems, applied to ProgramRecord updates. A failed item sets
     * result to false without rolling back the others, and a wrongly typed element aborts and
     * rolls back the whole batch.
     */
    private boolean updateItems(SQLiteOpenHelper sqLiteOpenHelper, ArrayList<ProgramRecord> args) {
        boolean result = true;
        try {
            SQLiteDatabase database = sqLiteOpenHelper.getWritableDatabase();
            database.beginTransaction();
            try {
                for (ProgramRecord info : args) {
                    if (!updateItem(sqLiteOpenHelper, info)) {
                        result = false;
                    }
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } catch (Exception e) {
            Logger.getInstance().debug(logTag, "updateCollectList->Exception: " + e);
            result = false;
        }
        return result;
    }
}
