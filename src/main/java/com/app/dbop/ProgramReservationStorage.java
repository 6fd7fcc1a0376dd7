/*
 * Stores per-user program reservation records in the SQLite table programReservation and serves
 * them through the generic insert, update, delete and query entry points. Each entry point picks a
 * private helper by the runtime type and flags of the object it receives. Rows are keyed by the
 * pair sid and userId; most helpers take the user from DeviceInfo.getUserId(), while insertProgram
 * prefers the record's own userId. Insertion stops a user's row count from growing past 200 by
 * evicting the oldest row by updateTimeStamp, and list inserts and updates run their per-record
 * calls inside one transaction. Helpers log and swallow exceptions, reporting failure only through
 * their boolean or null results.
 */
package com.app.dbop;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.app.kids.program.PlayGroup;
import com.app.kids.program.SubjectRecord;
import com.lib.app.model.DataConstants;
import com.lib.service.Logger;
import com.lib.tc.storage.provider.ResolverFilter;
import com.lib.util.DeviceInfo;

import java.util.ArrayList;

public class ProgramReservationStorage implements ResolverFilter
{
    private final String TAG = "ProgramReservationOperation";

    /**
     * Accepts either a single SubjectRecord or an ArrayList taken to hold SubjectRecords. The
     * list's element type is not checked here, so a wrong element surfaces as a ClassCastException
     * inside insertProgramList, which then returns false. Any other object, including null, leaves
     * the result false, and the uri argument is ignored.
     */
    @Override
    public boolean insert(SQLiteOpenHelper dbHelper, String uri, Object object) {
        Logger.getInstance().log(TAG, "onAddItem start");
        boolean result = false;
        try {
            if (object instanceof SubjectRecord) {
                result = insertProgram(dbHelper, (SubjectRecord) object);
            } else if (object instanceof java.util.ArrayList) {
                result = insertProgramList(dbHelper, (ArrayList<SubjectRecord>) object);
            }
        } catch (Exception e) {
            Logger.getInstance().log(TAG, "onAddItem->Exception: " + e.toString());
        }
        Logger.getInstance().log(TAG, "onAddItem end");
        return result;
    }

    /**
     * A single record goes through updateProgram with onlySyncMark false, so only its
     * uploadSuccessFlag is written. A list goes through updateProgramList, which writes only
     * markCode for each record. Null or any other type returns false without touching the
     * database.
     */
    @Override
    public boolean update(SQLiteOpenHelper dbHelper, String uri, Object object) {
        boolean result = false;
        if (object != null) {
            if (object instanceof SubjectRecord) {
                result = updateProgram(dbHelper, (SubjectRecord) object, false);
            } else if (object instanceof ArrayList) {
                result = updateProgramList(dbHelper, (ArrayList<SubjectRecord>) object);
            }
        }
        return result;
    }

    /**
     * Only a DataConstants.ResultHolder is acted on. If cancelled is true, every row of the
     * current user is removed; otherwise holder.data is taken as the sid of one row. Anything else
     * returns false.
     */
    @Override
    public boolean delete(SQLiteOpenHelper dbHelper, String uri, Object object) {
        boolean result = false;
        if (object != null) {
            if (object instanceof DataConstants.ResultHolder) {
                DataConstants.ResultHolder holder = (DataConstants.ResultHolder) object;
                if (holder.cancelled) {
                    result = deleteAll(dbHelper);
                } else {
                    result = deleteItem(dbHelper, holder.data);
                }
            }
        }
        return result;
    }

    /**
     * The return type depends on the argument. A ResultHolder with success true yields a PlayGroup
     * of all the user's rows. One with success false yields the SubjectRecord for the sid in
     * holder.data, or null. Any other object, null included, yields a Boolean from hasAnyData.
     */
    @Override
    public Object query(SQLiteOpenHelper dbHelper, String uri, Object object) {
        Object result = null;
        if (object instanceof DataConstants.ResultHolder) {
            DataConstants.ResultHolder holder = (DataConstants.ResultHolder) object;
            if (holder.success) {
                result = queryAll(dbHelper);
            } else {
                result = queryItem(dbHelper, holder.data);
            }
        } else {
            result = hasAnyData(dbHelper);
        }
        return result;
    }

    /**
     * 删除预约记录
     */
    private boolean deleteItem(SQLiteOpenHelper dbHelper, Object object) {
        // Starts true, so a non-String argument counts as success even though nothing is deleted;
        // deleting a sid with no matching row also returns true.
        boolean result = true;
        if (object instanceof String) {
            String userId = DeviceInfo.getUserId();
            String designId = (String) object;
            try {
                dbHelper.getWritableDatabase()
                        .delete("programReservation", " sid = ? and userId = ?", new String[]{designId, userId});
            } catch (Exception e) {
                Logger.getInstance().log(TAG, "onDeleteItem->Exception: " + e.toString());
                result = false;
            }
        }
        return result;
    }

    private boolean deleteAll(SQLiteOpenHelper dbHelper) {
        boolean result = false;
        String userId = DeviceInfo.getUserId();
        try {
            // Removes all rows of the current user whatever their count; true means only that the
            // delete call did not throw, even if no row existed.
            dbHelper.getWritableDatabase().delete("programReservation", "userId = ?", new String[]{userId});
            result = true;
        } catch (Exception e) {
            Logger.getInstance().log(TAG,  "onDeleteAll->Exception: " + e.toString());
        }
        return result;
    }

    /**
     * 查询单个预约记录
     */
    private Object queryItem(SQLiteOpenHelper dbHelper, Object object) {
        Logger.getInstance().log(TAG, "onQueryItem start");
        SubjectRecord subjectRecord = null;
        Cursor cursor = null;
        // A non-String argument skips the query, and the method returns null.
        if (object instanceof String) {
            String designId = (String) object;
            Logger.getInstance().log(TAG, "onQueryItem sid: " + designId);
            String userId = DeviceInfo.getUserId();
            try {
                cursor = dbHelper.getReadableDatabase()
                        .query("programReservation", null, " sid = ? and userId = ?", new String[]{designId, userId}, null, null, null);
                // Only the first matching row is read. insertProgram updates rather than inserts
                // when the sid and userId pair already exists, so the pair normally matches at
                // most one row.
                if (cursor.moveToNext()) {
                    subjectRecord = new SubjectRecord();
                    subjectRecord.sid = cursor.getString(cursor.getColumnIndex("sid"));
                    subjectRecord.updateTime = cursor.getString(cursor.getColumnIndex("updateTime"));
                    subjectRecord.contentType = cursor.getString(cursor.getColumnIndex("contentType"));
                    subjectRecord.iconCode = cursor.getString(cursor.getColumnIndex("iconCode"));
                    subjectRecord.iconUrl = cursor.getString(cursor.getColumnIndex("iconUrl"));
                    subjectRecord.imgUrl = cursor.getString(cursor.getColumnIndex("imgUrl"));
                    subjectRecord.linkType = cursor.getInt(cursor.getColumnIndex("linkType"));
                    subjectRecord.linkValue = cursor.getString(cursor.getColumnIndex("linkValue"));
                    subjectRecord.location = cursor.getString(cursor.getColumnIndex("location"));
                    subjectRecord.programInfo = cursor.getString(cursor.getColumnIndex("programInfo"));
                    subjectRecord.recInfo = cursor.getString(cursor.getColumnIndex("recInfo"));
                    subjectRecord.score = cursor.getString(cursor.getColumnIndex("score"));
                    subjectRecord.title = cursor.getString(cursor.getColumnIndex("title"));
                    subjectRecord.markCode = cursor.getString(cursor.getColumnIndex("markCode"));
                    subjectRecord.updateTimeStamp = cursor.getLong(cursor.getColumnIndex("updateTimeStamp"));
                    boolean uploadFlag = false;
                    // uploadSuccessFlag is written as a Boolean through ContentValues and read
                    // back here as an integer, where only 1 maps to true.
                    int i = cursor.getColumnIndex("uploadSuccessFlag");
                    if (cursor.getInt(i) == 1) {
                        uploadFlag = true;
                    }
                    subjectRecord.uploadSuccessFlag = uploadFlag;
                    Logger.getInstance().log(TAG, "onQueryItem has data");
                }
            } catch (Exception e) {
                Logger.getInstance().log(TAG, "onQueryItem Exception: " + e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            }
        }
        Logger.getInstance().log(TAG, "onQueryItem end");
        return subjectRecord;
    }
    /**
     * Reads every row of the current user, newest updateTimeStamp first, into a PlayGroup. Its
     * items field holds the records and its cursor field holds their sids as a bracketed comma
     * list. For sids a, b and c in that order the string is [a,b,c]; with no rows it is [].
     */
    private Object queryAll(SQLiteOpenHelper dbHelper) {
        String userId = DeviceInfo.getUserId();
        PlayGroup group = new PlayGroup();
        ArrayList<SubjectRecord> subRecords = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        Cursor cursor = null;
        try {
            cursor = dbHelper.getReadableDatabase()
                    .query("programReservation", null, "userId = ?", new String[]{userId}, null, null, "updateTimeStamp desc");
            // Iteration is driven by getCount rather than by the return of moveToNext, so on an
            // empty result no row is read and the return value of moveToFirst does not matter.
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                SubjectRecord subjectRecord = new SubjectRecord();
                subjectRecord.sid = cursor.getString(cursor.getColumnIndex("sid"));
                subjectRecord.updateTime = cursor.getString(cursor.getColumnIndex("updateTime"));
                subjectRecord.contentType = cursor.getString(cursor.getColumnIndex("contentType"));
                subjectRecord.iconCode = cursor.getString(cursor.getColumnIndex("iconCode"));
                subjectRecord.iconUrl = cursor.getString(cursor.getColumnIndex("iconUrl"));
                subjectRecord.imgUrl = cursor.getString(cursor.getColumnIndex("imgUrl"));
                subjectRecord.linkType = cursor.getInt(cursor.getColumnIndex("linkType"));
                subjectRecord.linkValue = cursor.getString(cursor.getColumnIndex("linkValue"));
                subjectRecord.location = cursor.getString(cursor.getColumnIndex("location"));
                subjectRecord.programInfo = cursor.getString(cursor.getColumnIndex("programInfo"));
                subjectRecord.recInfo = cursor.getString(cursor.getColumnIndex("recInfo"));
                subjectRecord.score = cursor.getString(cursor.getColumnIndex("score"));
                subjectRecord.title = cursor.getString(cursor.getColumnIndex("title"));
                subjectRecord.markCode = cursor.getString(cursor.getColumnIndex("markCode"));
                int uploadFlagIndex = cursor.getColumnIndex("uploadSuccessFlag");
                boolean uploadFlag = false;
                if (cursor.getInt(uploadFlagIndex) == 1) {
                    uploadFlag = true;
                }
                subjectRecord.uploadSuccessFlag = uploadFlag;
                subjectRecord.updateTimeStamp = cursor.getLong(cursor.getColumnIndex("updateTimeStamp"));
                // The comma goes before every sid but the first, which keeps the list free of a
                // trailing separator.
                if (i > 0) {
                    sb.append(",");
                }
                sb.append(subjectRecord.sid);
                subRecords.add(subjectRecord);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Logger.getInstance().log(TAG, "onQueryAll->Exception: " + e.toString());
            // On failure items becomes null while the cursor string still holds the sids read so
            // far, closed with ] below, so callers must check items before using it.
            subRecords = null;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        sb.append("]");
        group.items = subRecords;
        group.cursor = sb.toString();
        return group;
    }

    /**
     * 查询是否有预约数据
     */
    private boolean hasAnyData(SQLiteOpenHelper dbHelper) {
        boolean result = false;
        Cursor cursor = null;
        try {
            cursor = dbHelper.getReadableDatabase()
                    .query("programReservation", null, "userId = ? ", new String[]{DeviceInfo.getMacAddress()}, null, null, null);
            if (cursor.getCount() > 0) {
                result = true;
            }
        } catch (Exception e) {
            Logger.getInstance().log(TAG, "getQueryMacData->Exception: " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return result;
    }

    /**
     * 插入节目预约记录
     */
    private boolean insertProgram(SQLiteOpenHelper dbHelper, SubjectRecord subjectRecord) {
        boolean result = false;
        // A userId carried on the record wins, and the device's current user is used only when it
        // is null or empty. This lets inserts target another user, while the update and delete
        // helpers always use the current one.
        String userId = subjectRecord.userId;
        if (TextUtils.isEmpty(userId)) {
            userId = DeviceInfo.getUserId();
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("linkType", Integer.valueOf(subjectRecord.linkType));
        contentValues.put("sid", subjectRecord.sid);
        contentValues.put("imgUrl", subjectRecord.imgUrl);
        contentValues.put("title", subjectRecord.title);
        contentValues.put("score", subjectRecord.score);
        contentValues.put("contentType", subjectRecord.contentType);
        contentValues.put("linkValue", subjectRecord.linkValue);
        contentValues.put("iconCode", subjectRecord.iconCode);
        contentValues.put("iconUrl", subjectRecord.iconUrl);
        contentValues.put("location", subjectRecord.location);
        contentValues.put("recInfo", subjectRecord.recInfo);
        contentValues.put("uploadSuccessFlag", Boolean.valueOf(subjectRecord.uploadSuccessFlag));
        contentValues.put("programInfo", subjectRecord.programInfo);
        contentValues.put("markCode", subjectRecord.markCode);
        contentValues.put("updateTime", subjectRecord.updateTime);
        contentValues.put("updateTimeStamp", Long.valueOf(subjectRecord.updateTimeStamp));
        contentValues.put("userId", userId);
        boolean shouldInsert = true;
        Cursor cursor = null;
        try {
            cursor = dbHelper.getReadableDatabase()
                    .query("programReservation", null, " sid = ? and userId = ?", new String[]{subjectRecord.sid, userId}, null, null, null);
            // An existing row with the same sid and userId is overwritten with all the new values
            // instead of gaining a duplicate, and this path ignores the 200-row cap.
            if (cursor.moveToFirst()) {
                dbHelper.getWritableDatabase()
                        .update("programReservation", contentValues, " sid = ? and userId = ?", new String[]{subjectRecord.sid, userId});
                result = true;
            } else {
                // The first cursor is closed here because the variable is reused; the finally
                // block only closes the second one.
                cursor.close();
                // The user's rows are re-read oldest first, so the first row is the eviction
                // candidate. Example with 200 rows whose oldest updateTimeStamp is 1000: a new
                // record stamped 900 is dropped and the method returns false. One stamped 1000 or
                // later deletes that oldest row and is inserted, keeping the count at 200. Below
                // 200 rows the record is always inserted.
                cursor = dbHelper.getReadableDatabase()
                        .query("programReservation", null, "userId = ?", new String[]{userId}, null, null, "updateTimeStamp asc");
                // 达到200条时，只有比最旧记录新的节目才会替换最旧记录
                if (cursor.getCount() < 200 || !cursor.moveToFirst()) {
                    shouldInsert = true;
                } else if (subjectRecord.updateTimeStamp < cursor.getLong(cursor.getColumnIndex("updateTimeStamp"))) {
                    shouldInsert = false;
                } else {
                    SQLiteDatabase database = dbHelper.getReadableDatabase();
                    database.delete("programReservation", "sid = ? and userId = ? ", new String[]{cursor.getString(cursor.getColumnIndex("sid")), userId});
                }
                // shouldInsert keeps its initial true on the eviction path, so only the
                // older-than-oldest case skips the insert.
                if (shouldInsert) {
                    dbHelper.getWritableDatabase().insert("programReservation", null, contentValues);
                    result = true;
                }
            }
        } catch (Exception e) {
            Logger.getInstance().log(TAG, "addOneProgram Exception: " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return result;
    }

    /**
     * 插入一组预约记录
     */
    private boolean insertProgramList(SQLiteOpenHelper dbHelper, ArrayList<SubjectRecord> subjectRecords) {
        // result starts true and is cleared by any record whose insertProgram returns false.
        // Because insertProgram catches its own exceptions, such failures neither stop the loop
        // nor keep the transaction from being marked successful, so the records that did succeed
        // are kept.
        boolean result = true;
        try {
            int i = 0;
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            try {
                while (i < subjectRecords.size()) {
                    if (!insertProgram(dbHelper, subjectRecords.get(i))) {
                        result = false;
                    }
                    i++;
                }
                database.setTransactionSuccessful();
            } finally {
                // endTransaction runs even when an exception escapes the loop. If
                // setTransactionSuccessful was not reached, the transaction's changes are rolled
                // back and the method returns false.
                database.endTransaction();
            }
        } catch (Exception e) {
            Logger.getInstance().log(TAG, "addProgramList Exception: " + e.toString());
            result = false;
        }
        return result;
    }

    /**
     * 更新预约记录
     * @param onlySyncMark 为true时只更新markCode，否则只更新uploadSuccessFlag
     */
    private boolean updateProgram(SQLiteOpenHelper dbHelper, SubjectRecord subjectRecord, boolean onlySyncMark) {
        boolean result = false;
        // Unlike insertProgram, the user here is always the device's current user, whatever
        // subjectRecord.userId holds.
        String userId = DeviceInfo.getUserId();
        ContentValues value = new ContentValues();
        if (onlySyncMark) {
            value.put("markCode", subjectRecord.markCode);
        } else {
            value.put("uploadSuccessFlag", Boolean.valueOf(subjectRecord.uploadSuccessFlag));
        }
        // sid and userId are rewritten with the same values used in the where clause, so the row's
        // key never changes.
        value.put("sid", subjectRecord.sid);
        value.put("userId", userId);
        Cursor cursor = null;
        try {
            cursor = dbHelper.getReadableDatabase()
                    .query("programReservation", null, "sid = ? and userId = ?", new String[]{subjectRecord.sid, userId}, null, null, null);
            // The row is looked up first so the method returns true only when a match existed; a
            // missing row is not created and yields false.
            if (cursor != null && cursor.moveToFirst()) {
                dbHelper.getWritableDatabase()
                        .update("programReservation", value, "sid = ? and userId = ?", new String[]{subjectRecord.sid, userId});
                result = true;
            }
        } catch (Exception e) {
            Logger.getInstance().log(TAG, "onUpdateItem->Exception: " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return result;
    }

    /**
     * Writes only markCode for each record inside one transaction. The result is false if any
     * record had no matching row or hit an exception. The transaction is still marked successful
     * once the loop finishes, so the updates that matched are kept.
     */
    private boolean updateProgramList(SQLiteOpenHelper dbHelper, ArrayList<SubjectRecord> subjectRecords) {
        boolean result = true;
        try {
            int i = 0;
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            try {
                while (i < subjectRecords.size()) {
                    if (!updateProgram(dbHelper, subjectRecords.get(i), true)) {
                        result = false;
                    }
                    i++;
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } catch (Exception e) {
            Logger.getInstance().log(TAG, "updateItemList Exception: " + e.toString());
            result = false;
        }
        return result;
    }
}
