/*
 * Stores and reads play records in the playRecord SQLite table, each row keyed by sid together
 * with the current account id from DeviceInfo, so every operation sees only the current user's
 * rows. The ResolverFilter entry points take an untyped data argument: insert and update expect a
 * PlayStatus, while delete and query expect a ResultHolder whose flags choose between acting on
 * all of the user's rows or on the single sid in its data field. Writes copy PlayStatus fields
 * into columns by a fixed pairing, and the two readers copy them back by the same pairing, so a
 * change must be made in all four places together. Errors are caught, printed, and reported as
 * false or null rather than thrown.
 */
package com.app.dbop;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.app.kids.program.RecordDb.PlayStatus;
import com.lib.app.model.DataConstants.ResultHolder;
import com.lib.tc.storage.provider.ResolverFilter;
import com.lib.util.DeviceInfo;

import java.util.ArrayList;

public class PlayRecordStore implements ResolverFilter
{
    public PlayRecordStore()
    {
        super();
    }

    /**
     * Upserts one PlayStatus for the current account: if a row with the same sid and userId exists
     * it is updated, otherwise a new row is inserted, first removing one row when the user already
     * has 200 or more. Returns false only when a database call throws; a null or non-PlayStatus
     * argument writes nothing and returns true.
     */
    @Override
    public boolean insert(SQLiteOpenHelper helper, String name, Object data)
    {
        if(data != null && (data instanceof PlayStatus))
        {
            PlayStatus record = (PlayStatus)data;
            // The account id is read once so that the existence check, the update or insert, and
            // the eviction all use the same value.
            String userId = DeviceInfo.getAccountId();
            // updateTimeStamp is set on every write, in milliseconds since the epoch.
            long now = System.currentTimeMillis();
            ContentValues values = new ContentValues();
            // Columns are filled from PlayStatus fields by this fixed pairing, not by matching
            // names; queryBySid and queryAllForUser read them back with the same pairing, and
            // update repeats it without sid.
            values.put("sid", record.sid);
            values.put("contentType", record.title);
            values.put("title", record.imageUrl);
            values.put("playTime", Integer.valueOf(record.count));
            values.put("totalTime", Long.valueOf(record.timestamp));
            // SQLite stores Boolean values as the integers 1 or 0, which is why the readers
            // compare these int columns with 1.
            values.put("playOver", Boolean.valueOf(record.sent));
            values.put("source", record.packageName);
            values.put("definition", record.url);
            values.put("videoScale", Integer.valueOf(record.retryCount));
            values.put("hasPraise", Boolean.valueOf(record.synced));
            values.put("episodeCount", Integer.valueOf(record.status));
            values.put("currentEpisode", record.message);
            values.put("currentEpisodeSid", record.extra);
            values.put("currentEpisodeTitle", record.tag);
            values.put("userId", userId);
            values.put("updateTimeStamp", Long.valueOf(now));
            values.put("uploadSuccessFlag", Boolean.valueOf(record.deleted));
            Cursor cursor = null;
            try
            {
                // Only the sid column is fetched because this cursor is used just to test whether
                // a matching row exists.
                cursor = helper.getReadableDatabase().query("playRecord", new String[] {"sid"}, "sid = ? and userId = ?", new String[] {record.sid, userId}, null, null, null);
                if(cursor.moveToFirst())
                {
                    helper.getWritableDatabase().update("playRecord", values, "sid = ? and userId = ?", new String[] {record.sid, userId});
                }
                else
                {
                    // Fetches the user's rows only to count them and to read the sid of the first
                    // row returned; no ORDER BY is given, so which row comes first is left to
                    // SQLite.
                    Cursor userCursor = helper.getReadableDatabase().query("playRecord", null, "userId = ?", new String[] {userId}, null, null, null);
                    // at 200 records for this user, drop the first one before inserting
                    if(userCursor.getCount() >= 200)
                    {
                        if(userCursor.moveToFirst())
                        {
                            // The delete matches on that sid and the current userId, so it removes
                            // only that user's row with this sid.
                            helper.getWritableDatabase().delete("playRecord", "sid = ? and userId = ? ", new String[] {userCursor.getString(userCursor.getColumnIndex("sid")), userId});
                        }
                    }

                    // The count cursor is closed here, before the insert; the existence cursor is
                    // closed in the finally block.
                    userCursor.close();
                    helper.getWritableDatabase().insert("playRecord", null, values);
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
                return false;
            }
            finally
            {
                if(cursor != null)
                {
                    cursor.close();
                }
            }
        }

        return true;
    }

    /**
     * Same mapping as insert, minus "sid", which only selects the row. Nothing is inserted when no
     * row matches, and the call still returns true.
     */
    @Override
    public boolean update(SQLiteOpenHelper helper, String name, Object data)
    {
        // result stays false and is returned only from the catch block; every other path,
        // including a null or non-PlayStatus argument, returns true.
        boolean result = false;
        if(data != null && (data instanceof PlayStatus))
        {
            PlayStatus record = (PlayStatus)data;
            String userId = DeviceInfo.getAccountId();
            ContentValues values = new ContentValues();
            long now = System.currentTimeMillis();
            values.put("contentType", record.title);
            values.put("title", record.imageUrl);
            values.put("playTime", Integer.valueOf(record.count));
            values.put("totalTime", Long.valueOf(record.timestamp));
            values.put("playOver", Boolean.valueOf(record.sent));
            values.put("source", record.packageName);
            values.put("definition", record.url);
            values.put("videoScale", Integer.valueOf(record.retryCount));
            values.put("hasPraise", Boolean.valueOf(record.synced));
            values.put("episodeCount", Integer.valueOf(record.status));
            values.put("currentEpisode", record.message);
            values.put("currentEpisodeSid", record.extra);
            values.put("currentEpisodeTitle", record.tag);
            values.put("userId", userId);
            values.put("updateTimeStamp", Long.valueOf(now));
            values.put("uploadSuccessFlag", Boolean.valueOf(record.deleted));
            try
            {
                // Rows are matched by sid and the current userId, so a record stored under another
                // account is not touched.
                helper.getWritableDatabase().update("playRecord", values, "sid = ? and userId = ?", new String[] {record.sid, userId});
            }
            catch(Exception e)
            {
                e.printStackTrace();
                return result;
            }
        }

        return true;
    }

    /**
     * Dispatches on a ResultHolder: when cancelled is set, every row of the current account is
     * removed; otherwise data is taken as the sid of the row to remove. Any other argument,
     * including null, returns false.
     */
    @Override
    public boolean delete(SQLiteOpenHelper helper, String name, Object data)
    {
        boolean result = false;
        if(data != null && (data instanceof ResultHolder))
        {
            ResultHolder holder = (ResultHolder)data;
            if(holder.cancelled)
            {
                result = this.deleteAllForUser(helper);
            }
            else
            {
                result = this.deleteBySid(helper, holder.data);
            }
        }

        return result;
    }

    /**
     * Returns an ArrayList of PlayStatus for all of the current account's rows when success is
     * set, or a single PlayStatus or null for the sid in data otherwise. A null or
     * non-ResultHolder argument gives null, since instanceof is false for null.
     */
    @Override
    public Object query(SQLiteOpenHelper helper, String name, Object data)
    {
        Object result = null;
        if((data instanceof ResultHolder))
        {
            ResultHolder holder = (ResultHolder)data;
            if(holder.success)
            {
                result = this.queryAllForUser(helper);
            }
            else
            {
                result = this.queryBySid(helper, holder.data);
            }
        }

        return result;
    }

    /**
     * Returns true when sid is null or not a String without deleting anything, and also when no
     * row matches; returns false only when the delete throws.
     */
    private boolean deleteBySid(SQLiteOpenHelper helper, Object sid)
    {
        boolean result = false;
        if(sid != null && (sid instanceof String))
        {
            String userId = DeviceInfo.getAccountId();
            try
            {
                helper.getWritableDatabase().delete("playRecord", "sid = ? and userId = ?", new String[] {((String)sid), userId});
            }
            catch(Exception e)
            {
                e.printStackTrace();
                return result;
            }
        }

        return true;
    }

    /**
     * Removes only the current account's rows; rows stored under other account ids remain.
     */
    private boolean deleteAllForUser(SQLiteOpenHelper helper)
    {
        boolean result = true;
        String userId = DeviceInfo.getAccountId();
        try
        {
            helper.getWritableDatabase().delete("playRecord", "userId = ?", new String[] {userId});
        }
        catch(Exception e)
        {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Returns null when sid is null or not a String, when no row matches sid and the current
     * account, or when the query throws. Only the first matching row is read.
     */
    private Object queryBySid(SQLiteOpenHelper helper, Object sid)
    {
        PlayStatus record = null;
        if(sid != null)
        {
            if((sid instanceof String))
            {
                String userId = DeviceInfo.getAccountId();
                Cursor cursor = null;
                try
                {
                    cursor = helper.getReadableDatabase().query("playRecord", null, "sid = ? and userId = ?", new String[] {((String)sid), userId}, null, null, null);
                    if(cursor.moveToFirst())
                    {
                        record = new PlayStatus();
                        record.sid = cursor.getString(cursor.getColumnIndex("sid"));
                        record.title = cursor.getString(cursor.getColumnIndex("contentType"));
                        record.imageUrl = cursor.getString(cursor.getColumnIndex("title"));
                        record.count = cursor.getInt(cursor.getColumnIndex("playTime"));
                        // totalTime is written as a long and read back as a long.
                        record.timestamp = cursor.getLong(cursor.getColumnIndex("totalTime"));
                        // praised starts true and is cleared unless hasPraise is 1, so it ends
                        // equal to hasPraise == 1, the same test used for playOver and
                        // uploadSuccessFlag.
                        boolean praised = true;
                        boolean playOver = cursor.getInt(cursor.getColumnIndex("playOver")) == 1 ? true : false;
                        record.sent = playOver;
                        record.packageName = cursor.getString(cursor.getColumnIndex("source"));
                        record.url = cursor.getString(cursor.getColumnIndex("definition"));
                        record.retryCount = cursor.getInt(cursor.getColumnIndex("videoScale"));
                        if(cursor.getInt(cursor.getColumnIndex("hasPraise")) != 1)
                        {
                            praised = false;
                        }

                        record.synced = praised;
                        record.status = cursor.getInt(cursor.getColumnIndex("episodeCount"));
                        record.message = cursor.getString(cursor.getColumnIndex("currentEpisode"));
                        record.extra = cursor.getString(cursor.getColumnIndex("currentEpisodeSid"));
                        record.tag = cursor.getString(cursor.getColumnIndex("currentEpisodeTitle"));
                        record.deleted = cursor.getInt(cursor.getColumnIndex("uploadSuccessFlag")) == 1 ? true : false;
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    if(cursor != null)
                    {
                        cursor.close();
                    }
                }
            }
        }

        return record;
    }

    /**
     * Returns an empty list when the user has no rows, and null when the query throws before the
     * list is created; an exception while reading rows leaves the list holding only the rows read
     * so far.
     */
    private Object queryAllForUser(SQLiteOpenHelper helper)
    {
        ArrayList<PlayStatus> list = null;
        String userId = DeviceInfo.getAccountId();
        Cursor cursor = null;
        try
        {
            cursor = helper.getReadableDatabase().query("playRecord", null, "userId = ?", new String[] {userId}, null, null, null);
            list = new ArrayList<>();
            // moveToNext starts from before the first row, so the loop visits each row once, in
            // the order SQLite returns them.
            while(cursor.moveToNext())
            {
                PlayStatus record = new PlayStatus();
                record.sid = cursor.getString(cursor.getColumnIndex("sid"));
                record.title = cursor.getString(cursor.getColumnIndex("contentType"));
                record.imageUrl = cursor.getString(cursor.getColumnIndex("title"));
                record.count = cursor.getInt(cursor.getColumnIndex("playTime"));
                // Same long read of a long column as in queryBySid.
                record.timestamp = cursor.getLong(cursor.getColumnIndex("totalTime"));
                boolean praised = true;
                boolean playOver = cursor.getInt(cursor.getColumnIndex("playOver")) == 1 ? true : false;
                record.sent = playOver;
                record.packageName = cursor.getString(cursor.getColumnIndex("source"));
                record.url = cursor.getString(cursor.getColumnIndex("definition"));
                record.retryCount = cursor.getInt(cursor.getColumnIndex("videoScale"));
                if(cursor.getInt(cursor.getColumnIndex("hasPraise")) != 1)
                {
                    praised = false;
                }

                record.synced = praised;
                record.status = cursor.getInt(cursor.getColumnIndex("episodeCount"));
                record.message = cursor.getString(cursor.getColumnIndex("currentEpisode"));
                record.extra = cursor.getString(cursor.getColumnIndex("currentEpisodeSid"));
                record.tag = cursor.getString(cursor.getColumnIndex("currentEpisodeTitle"));
                record.deleted = cursor.getInt(cursor.getColumnIndex("uploadSuccessFlag")) == 1 ? true : false;
                list.add(record);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(cursor != null)
            {
                cursor.close();
            }
        }

        return list;
    }
}
