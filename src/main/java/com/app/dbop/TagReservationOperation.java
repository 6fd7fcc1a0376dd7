/*
 * Keeps each user's set of reserved tags in the myReserveTag table, each row holding the tag key,
 * an on/off updateState and an insertion time string. Calls arrive through the ResolverFilter
 * methods, which route on the argument's runtime type to single-row or whole-user helpers. A row
 * is identified by tag plus userId, with userId normally taken from DeviceInfo.getUserId(). A new
 * tag is capped at 200 per user by deleting one existing row before the insert.
 */
package com.app.dbop;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.app.kids.program.RecordDb;
import com.lib.app.model.DataConstants;
import com.lib.service.Logger;
import com.lib.tc.storage.provider.ResolverFilter;
import com.lib.util.DeviceInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class TagReservationOperation implements ResolverFilter {
    private final String logTag = "TagReservationOperation";
    /**
     * Returns the helper's result for a MessageItem or a list; any other argument, null included,
     * returns false without touching the database.
     */
    @Override
    public boolean insert(SQLiteOpenHelper db, String uri, Object object) {
        if (object instanceof RecordDb.MessageItem){
            return addTag(db,(RecordDb.MessageItem)object);
        }else if(object instanceof ArrayList){
            // The element type is not checked here; a non-MessageItem element throws a
            // ClassCastException inside addTagList's loop, which is caught there and turned into
            // false.
            ArrayList<RecordDb.MessageItem> tags = (ArrayList<RecordDb.MessageItem>) object;
            return addTagList(db,tags);
        }
        return false;
    }

    /**
     * Writes tag and updateState (1 when enabled, otherwise 0) onto the current user's row for
     * item.key, but only if that row exists; updateTime is not changed. The method returns false
     * on every path, including after an update that succeeded.
     */
    @Override
    public boolean update(SQLiteOpenHelper db, String uri, Object object) {
        if (object != null && object instanceof RecordDb.MessageItem){
            String userId = DeviceInfo.getUserId();
            RecordDb.MessageItem item = (RecordDb.MessageItem) object;
            ContentValues values = new ContentValues();
            Cursor cursor = null;
            values.put("tag",item.key);
            values.put("updateState",item.enabled ? 1 :0);

            try{
                SQLiteDatabase mDB = db.getReadableDatabase();
                cursor = mDB.query("myReserveTag", null, " tag = ? and userId = ?",
                        new String[]{item.key,userId},null, null, null );
                if (cursor.moveToFirst())
                    db.getWritableDatabase().update("myReserveTag", values, " tag = ? and userId = ?",
                            new String[]{item.key,userId});
            } catch (Exception e) {
                return false;
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        return false;
    }

    /**
     * A ResultHolder with cancelled set selects deleteAllTags; otherwise holder.data is the tag to
     * delete. Any other argument returns false.
     */
    @Override
    public boolean delete(SQLiteOpenHelper db, String uri, Object object) {
        if (object != null && (object instanceof DataConstants.ResultHolder)){
            DataConstants.ResultHolder holder = (DataConstants.ResultHolder) object;
            if (holder.cancelled){
                return deleteAllTags(db);
            }else {
                return deleteTag(db,holder.data);
            }
        }
        return false;
    }

    /**
     * A ResultHolder with success set yields a list of all tags, one without it yields a single
     * MessageItem or null, and any other argument yields a Boolean from hasTags.
     */
    @Override
    public Object query(SQLiteOpenHelper db, String uri, Object object) {
        if (object instanceof DataConstants.ResultHolder){
            DataConstants.ResultHolder holder = (DataConstants.ResultHolder) object;
            if(holder.success){
                return queryAllTags(db);
            }else {
                return queryTag(db,holder.data);
            }
        }else {
            return hasTags(db);
        }
    }


    /**
     * A non-String argument returns true with nothing deleted; a String deletes that tag for the
     * current user and returns true whether or not a row matched.
     */
    private boolean deleteTag(SQLiteOpenHelper db, Object object) {
        if (object instanceof String){
            String userId = DeviceInfo.getUserId();
            String tag = (String) object;
            try{
                SQLiteDatabase mDB = db.getWritableDatabase();
                mDB.delete("myReserveTag", " tag = ? and userId = ?",new String[]{tag,userId});
                return true;
            } catch (Exception e) {
                return false;
            }

        }
        return true;
    }
    /**
     * Clears every tag of the current user; an exception is swallowed, and the result is false in
     * either case.
     */
    private boolean deleteAllTags( SQLiteOpenHelper db) {
        String userId = DeviceInfo.getUserId();
        try{
            db.getWritableDatabase().delete("myReserveTag","userId = ?",
                    new String[]{userId});
        } catch (Exception e) {
        }
        return false;
    }


    /**
     * Reads only the first match. value carries the stored updateTime text, and enabled is true
     * only when updateState is exactly 1. Null is returned for no match, a non-String key or an
     * error.
     */
    private Object queryTag(SQLiteOpenHelper db, Object object) {
        RecordDb.MessageItem item = null;
        if (object instanceof String){
            String tag = (String) object;
            String userId = DeviceInfo.getUserId();
            Cursor cursor = null;
            try{
                cursor = db.getReadableDatabase().query("myReserveTag",null," tag = ? and userId = ?",
                        new String[]{tag,userId},null,null,null);
                if(cursor.moveToNext()){
                    item = new RecordDb.MessageItem();
                    item.key = cursor.getString(cursor.getColumnIndex("tag"));
                    item.value = cursor.getString(cursor.getColumnIndex("updateTime"));
                    item.enabled = cursor.getInt(cursor.getColumnIndex("updateState")) == 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        return item;
    }

    /**
     * Each row is inserted at index 0, so the list runs in reverse of the cursor's order: rows
     * returned as A, B, C give C, B, A. If the query itself throws, the result is null; an error
     * while reading rows returns the rows read so far.
     */
    private Object queryAllTags(SQLiteOpenHelper db) {
        String userId = DeviceInfo.getUserId();
        Cursor cursor = null;
        ArrayList<RecordDb.MessageItem> items = null;
        try{
            cursor = db.getReadableDatabase().query("myReserveTag",null,"userId = ?",
                    new String[]{userId},null,null,null);
            items = new ArrayList<RecordDb.MessageItem>();
            while(cursor.moveToNext()){
                RecordDb.MessageItem item = new RecordDb.MessageItem();
                item.key = cursor.getString(cursor.getColumnIndex("tag"));
                item.value = cursor.getString(cursor.getColumnIndex("updateTime"));
                item.enabled = cursor.getInt(cursor.getColumnIndex("updateState")) == 1;
                items.add(0,item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return items;
    }

    /**
     * Compares the userId column with DeviceInfo.getMacAddress() and reports whether any such row
     * exists; errors are logged and give false.
     */
    private boolean hasTags( SQLiteOpenHelper db) {
        Cursor cursor = null;
        try {
            cursor = db.getReadableDatabase().query("myReserveTag", null, "userId = ? ", new String[]{DeviceInfo.getMacAddress()}, null, null, null);
            return cursor.getCount() > 0;
        } catch (Exception e) {
            Logger.getInstance().log(logTag, "getQueryMacData->Exception: " + e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return false;
    }

    /**
     * remark 用户id
     */
    private boolean addTag( SQLiteOpenHelper db,RecordDb.MessageItem item) {
        // An empty or null remark falls back to the device's current user.
        String userId = item.remark;
        if (TextUtils.isEmpty(userId))
            userId = DeviceInfo.getUserId();
        Cursor cursor = null;
        Cursor keyCursor = null;
        ContentValues values = new ContentValues();
        values.put("userId", userId);
        values.put("tag",item.key);
        values.put("updateState",item.enabled ? 1 :0);

        try {
            // 先检查tag是否存在，若存在才需要更新，否则插入
            SQLiteDatabase mDB = db.getReadableDatabase();
            cursor = mDB.query("myReserveTag", null, " tag = ? and userId = ?",
                    new String[]{item.key,userId}, null, null, null);
            // An existing tag has only userId, tag and updateState rewritten, leaving updateTime
            // as it was first inserted; the result is true only if at least one row changed.
            if((cursor.moveToFirst())){
                return db.getWritableDatabase().update("myReserveTag", values ," tag = ? and userId = ?",
                        new String[]{item.key,userId}) > 0;
            }else {//不存在tag 检查tag个数是否已经达到数据库存储上限 200 条
                keyCursor = mDB.query("myReserveTag", null, "userId = ?",
                        new String[]{userId},
                        null, null, null);
                // This query has no ORDER BY, so the row evicted is whichever row SQLite returns
                // first. At 200 rows, one deletion takes the count to 199 and the insert brings it
                // back to 200.
                if(keyCursor.getCount() >= 200){
                    if(keyCursor.moveToFirst()){
                        String tag = keyCursor.getString(keyCursor.getColumnIndex("tag"));
                        //删除标签
                        db.getWritableDatabase().delete("myReserveTag", "tag = ? and userId = ? ",
                                new String[] {tag,userId});
                    }
                }
                // updateTime is formatted as yyyy-MM-dd HH:mm:ss in the default locale and time
                // zone, and it is set only on this insert path.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                long timeNow = System.currentTimeMillis();
                String currentTime = sdf.format(Long.valueOf(timeNow));
                values.put("updateTime", currentTime);
                // insert returns the new row id, or -1 on failure, so the result is true only when
                // a row was written.
                return db.getWritableDatabase().insert("myReserveTag", null, values) > 0;
            }
        } catch (Exception e) {
            Logger.getInstance().log("TagReservationOperation", "onAddItem" + e.toString());
            return false;
        } finally {
            if (cursor != null)
                cursor.close();
            if (keyCursor != null)
                keyCursor.close();
        }
    }

    /**
     *  批量插入
     */
    private boolean addTagList(SQLiteOpenHelper db, ArrayList<RecordDb.MessageItem> tagList) {
        // Runs addTag for each item in one transaction. The inner finally always ends the
        // transaction, which commits because setTransactionSuccessful is reached unless the loop
        // throws; in that case the outer catch sets false. Once any item fails, result stays
        // false.
        boolean result = true;
        try{
            SQLiteDatabase mSQLiteDatabase = db.getWritableDatabase();
            mSQLiteDatabase.beginTransaction();
            try {
                for(RecordDb.MessageItem name:tagList){
                    result = addTag( db,name) ? result:false;
                }
                mSQLiteDatabase.setTransactionSuccessful();
            } finally {
                mSQLiteDatabase.endTransaction();
            }
        }catch (Exception e){
            Logger.getInstance().log("TagReservationOperation", "addTagList::Exception = " + e.toString());
            result = false;
        }
        return result;
    }
}
