/*
 * Stores each user's followed-star favourites in the starAttention table of a SQLite database,
 * behind the generic ResolverFilter insert, update, delete and query entry points. Each entry
 * point checks the runtime type of the object it is passed and routes it to a helper: a single
 * FavoriteItem or an ArrayList for inserts, and a DataConstants.ResultHolder whose flags choose
 * between whole-user and single-row delete or query. Rows are scoped by a userId column that most
 * methods take from DeviceInfo.getUserId(), and starSid plus userId identifies one row. Inserts
 * keep at most 200 rows per user by evicting the row with the smallest updateTimeStamp, which is
 * also the sort key for listing.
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

import java.util.ArrayList;

/**
 * Holds no state besides the log tag, and every method opens the database through the helper
 * passed to it.
 */
public class StarAttentionOperation implements ResolverFilter{
    private String logTag = "StarAttentionOperation";
    /**
     * Returns true only when the delegated add succeeds; any other argument type, null included,
     * falls through to false, and any exception thrown while routing is logged and also yields
     * false.
     */
    @Override
    public boolean insert(SQLiteOpenHelper db, String uri, Object object) {
        boolean result = false;
        try{
            if (object instanceof RecordDb.FavoriteItem){
                result = addStar(db,(RecordDb.FavoriteItem) object);
            }else if(object instanceof ArrayList){
                // The list cast is unchecked, so an element that is not a FavoriteItem fails only
                // when addStarList reaches it, and that method's own catch turns the failure into
                // false.
                result = addStarList(db,(ArrayList<RecordDb.FavoriteItem>) object);
            }
        } catch (Exception e) {
            Logger.getInstance().log(logTag, "onAddItem->Exception: " + e.toString());
        }
        return result;
    }

    /**
     * Rewrites starName, imgUrl and userId of the current user's row whose starSid equals
     * item.title; updateTimeStamp is left alone, so the row keeps its place in queryAll's
     * ordering. A null or non-FavoriteItem argument returns true without touching the database.
     */
    @Override
    public boolean update(SQLiteOpenHelper db, String uri, Object object) {
        if (object != null){
            if (object instanceof RecordDb.FavoriteItem){
                String userId = DeviceInfo.getUserId();
                RecordDb.FavoriteItem item = (RecordDb.FavoriteItem) object;
                ContentValues values = new ContentValues();
                Cursor cursor = null;
                values.put("starName",item.sid);
                values.put("imgUrl",item.imageUrl);
                values.put("userId", userId);

                try{
                    SQLiteDatabase mDB = db.getReadableDatabase();
                    cursor = mDB.query("starAttention", null, "starSid = ? and userId = ?",
                            new String[]{item.title, userId},null, null, null );
                    // The update runs only when a matching row exists, yet true is returned either
                    // way; only a thrown exception gives false.
                    if (cursor.moveToFirst())
                        db.getWritableDatabase().update("starAttention", values, "starSid = ? and userId = ?",
                                new String[]{item.title, userId});
                    return true;
                } catch (Exception e) {
                    Logger.getInstance().log(logTag, "onUpdateItem->Exception: " + e.toString());
                    return false;
                } finally {
                    if (cursor != null)
                        cursor.close();
                }
            }
        }

        return true;
    }
    /**
     * A ResultHolder with cancelled set clears every row of the current user; otherwise
     * holder.data is taken as a single starSid. Any other argument returns false.
     */
    @Override
    public boolean delete(SQLiteOpenHelper db,String uri,Object object) {
        if (object != null && (object instanceof DataConstants.ResultHolder)){
            DataConstants.ResultHolder holder = (DataConstants.ResultHolder) object;
            if (holder.cancelled){
                return deleteAll(db);
            }else {
                return deleteStar(db,holder.data);
            }
        }
        return false;
    }

    /**
     * The return type depends on the argument: a ResultHolder with success set gives a list of all
     * the user's items, one without it gives a single FavoriteItem or null, and anything else,
     * null included, gives a Boolean from hasStars.
     */
    @Override
    public Object query(SQLiteOpenHelper db, String uri, Object object) {
        if (object instanceof DataConstants.ResultHolder){
            DataConstants.ResultHolder holder = (DataConstants.ResultHolder) object;
            if(holder.success){
                return queryAll(db);
            }else {
                return queryStar(db,holder.data);
            }
        }else {
            return hasStars(db);
        }
    }

    /**
     * Returns true when the delete statement runs, whether or not a row matched, and also when
     * object is not a String, in which case nothing is deleted.
     */
    public boolean deleteStar(SQLiteOpenHelper db, Object object) {
        if (object instanceof String){
            String userId = DeviceInfo.getUserId();
            String sid = (String) object;
            try{
                SQLiteDatabase mDB = db.getWritableDatabase();
                mDB.delete("starAttention", " starSid = ? and userId = ?",new String[]{sid,userId});
                return true;
            } catch (Exception e) {
                Logger.getInstance().log(logTag, "onDeleteItem->Exception: " + e);
                return false;
            }

        }
        return true;
    }

    /**
     * Removes all rows for DeviceInfo.getUserId(); the result is false only if the delete throws.
     */
    public boolean deleteAll(SQLiteOpenHelper db) {
        boolean result = true;
        String userId = DeviceInfo.getUserId();
        try{
            db.getWritableDatabase().delete("starAttention","userId = ?",
                    new String[]{userId});
        } catch (Exception e) {
            Logger.getInstance().log(logTag, "onDeleteAll->Exception: " + e.toString());
            result = false;
        }
        return result;
    }


    /**
     * The column mapping mirrors addStar, with starName filling sid and starSid filling title, so
     * a saved item reads back with the same fields. Null comes back when no row matches, when
     * object is not a String, or when the query throws.
     */
    private Object queryStar(SQLiteOpenHelper db, Object object) {
        if (object instanceof String){
            String sid = (String) object;
            String userId = DeviceInfo.getUserId();
            Cursor cursor = null;
            try{
                SQLiteDatabase mDB = db.getReadableDatabase();
                cursor = mDB.query("starAttention",null,"starSid = ? and userId = ?",
                        new String[]{sid,userId},null,null,null);
                // The loop returns on its first pass, so at most the first matching row is read.
                while(cursor.moveToNext()){
                    RecordDb.FavoriteItem item = new RecordDb.FavoriteItem();
                    item.sid = cursor.getString(cursor.getColumnIndex("starName"));
                    item.title = cursor.getString(cursor.getColumnIndex("starSid"));
                    item.imageUrl = cursor.getString(cursor.getColumnIndex("imgUrl"));
                    item.time = cursor.getLong(cursor.getColumnIndex("updateTimeStamp"));
                    return item;
                }
            } catch (Exception e) {
                Logger.getInstance().log(logTag, "onQueryItem->Exception: " + e.toString());
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        return null;
    }

    /**
     * Lists the current user's rows newest first by updateTimeStamp. No rows give an empty list
     * while an exception gives null, so callers must tell the two apart.
     */
    private Object queryAll( SQLiteOpenHelper db) {
        String userId = DeviceInfo.getUserId();
        Cursor cursor = null;
        ArrayList<RecordDb.FavoriteItem> list = new ArrayList<>();
        try{
            SQLiteDatabase mDB = db.getReadableDatabase();
            cursor = mDB.query("starAttention",null,"userId = ?",new String[]{userId},
                    null,null,"updateTimeStamp desc");
            while(cursor.moveToNext()){
                RecordDb.FavoriteItem item = new RecordDb.FavoriteItem();
                item.sid = cursor.getString(cursor.getColumnIndex("starName"));
                item.title = cursor.getString(cursor.getColumnIndex("starSid"));
                item.imageUrl = cursor.getString(cursor.getColumnIndex("imgUrl"));
                item.time = cursor.getLong(cursor.getColumnIndex("updateTimeStamp"));
                list.add(item);
            }
            return list;
        } catch (Exception e) {
            Logger.getInstance().log(logTag, "onQueryAll->Exception: " + e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }


    /**
     * Compares the userId column with DeviceInfo.getMacAddress() and reports whether at least one
     * such row exists; a query failure is logged and reported as false.
     */
    private boolean hasStars( SQLiteOpenHelper db) {
        Cursor cursor = null;
        try {
            cursor = db.getReadableDatabase().query("starAttention", null, "userId = ? ", new String[]{DeviceInfo.getMacAddress()}, null, null, null);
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
     * packageName 用户id，time 排序字段
     */
    private boolean addStar( SQLiteOpenHelper db,RecordDb.FavoriteItem item) {
        // The owning userId comes from item.packageName when it is set; a null or empty value
        // falls back to the device's current user.
        String userId = item.packageName;
        if (TextUtils.isEmpty(userId))
            userId = DeviceInfo.getUserId();
        Cursor cursor = null;
        ContentValues values = new ContentValues();
        values.put("starName",item.sid);
        values.put("starSid",item.title);
        values.put("imgUrl",item.imageUrl);
        values.put("userId", userId);
        values.put("updateTimeStamp", item.time);//更新时间戳，用于排序
        // An existing starSid and userId pair is overwritten in place, updateTimeStamp included,
        // so the row count does not change on that path.
        try {
            // 先检查數據是否存在，若存在則更新，否則插入
            SQLiteDatabase mDB = db.getReadableDatabase();
            cursor = mDB.query("starAttention", null, " starSid = ? and userId = ?",
                    new String[]{item.title,userId}, null, null, null);
            if((cursor.moveToFirst())){
                db.getWritableDatabase().update("starAttention", values ," starSid = ? and userId = ?",
                        new String[]{item.title,userId});
                return  true;
            }else {//收藏列表里面不存在这个记录，需要考虑数据库存储上限 200 条
                // The first cursor is closed before the variable is reassigned, because the
                // finally block closes only whichever cursor it holds last.
                cursor.close();
                cursor = mDB.query("starAttention", null, "userId = ?",
                        new String[]{userId},
                        null, null, "updateTimeStamp asc");
                boolean canOpera = true;
                // The rows are sorted ascending, so moveToFirst lands on the oldest. With 200 rows
                // whose oldest updateTimeStamp is 1000, an item with time 900 is rejected and
                // false is returned, while time 1500 deletes that oldest row and inserts the new
                // one, leaving the user at 200 rows.
                if(cursor.getCount() >= 200){
                    if(cursor.moveToFirst()){
                        long timeStamp = cursor.getLong(cursor.getColumnIndex("updateTimeStamp"));
                        if(item.time < timeStamp){//新的添加记录的时间戳 小于数据库中最小的 则不添加
                            canOpera = false;
                        }else {//删除最前面一条
                            String sid = cursor.getString(cursor.getColumnIndex("starSid"));
                            //删除收藏
                            db.getWritableDatabase().delete("starAttention", "starSid = ? and userId = ? ",
                                    new String[] {sid,userId});
                        }
                    }
                }
                if(canOpera) {
                    db.getWritableDatabase().insert("starAttention", null, values);
                    return true;
                }else {
                    return false;
                }
            }
        }  catch (Exception e) {
            Logger.getInstance().log(logTag, "addOneStar->Exception: " + e.toString());
            return false;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * 批量插入
     */
    private boolean addStarList(SQLiteOpenHelper db, ArrayList<RecordDb.FavoriteItem> items) {
        // Each item goes through addStar inside one transaction on the writable database. addStar
        // catches its own exceptions, so a failing item does not stop the loop, and the
        // transaction is still marked successful.
        boolean result = true;
        SQLiteDatabase mSQLiteDatabase = null;
        try{
            mSQLiteDatabase = db.getWritableDatabase();
            mSQLiteDatabase.beginTransaction();

            for(RecordDb.FavoriteItem item:items){
                // Once any item returns false the result stays false: for outcomes true, false,
                // true the list reports false, though the two successful rows are kept.
                result = addStar( db,item) ? result:false;
            }
            mSQLiteDatabase.setTransactionSuccessful();
        }catch (Exception e){
            Logger.getInstance().log(logTag,"addStarList::Exception = "+e.toString());
            result = false;
        } finally {
            // The transaction is ended here even when an exception occurred above.
            if (mSQLiteDatabase != null && mSQLiteDatabase.inTransaction())
                mSQLiteDatabase.endTransaction();
        }
        return result;
    }
}
