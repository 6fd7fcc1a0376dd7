package com.app.dbop;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.lib.app.model.DataConstants.ResultHolder;
import com.lib.app.model.AppConstants.MessageInfo;
import com.lib.service.Logger;
import com.lib.tc.storage.provider.ResolverFilter;
import com.lib.util.DeviceInfo;

import java.util.ArrayList;

/**
 * Keeps MessageInfo rows in the "messageRecord" table, keyed by msgID, holding at most 200 rows.
 */
public class MessageRecordOperation
    implements ResolverFilter
{

    private static final String tag = "MessageRecordOperation";

    public MessageRecordOperation()
    {
    }

    @Override
    public boolean insert(SQLiteOpenHelper sqliteopenhelper, String table, Object obj)
    {
        Cursor cursor = null;
        // A null or non-MessageInfo argument writes nothing and still returns true.
        if (obj != null && (obj instanceof MessageInfo))
        {
            MessageInfo messageinfo = (MessageInfo)obj;
            ContentValues contentvalues = new ContentValues();
            contentvalues.put("msgType", Integer.valueOf(messageinfo.msgType));
            contentvalues.put("content", messageinfo.content);
            contentvalues.put("linkValue", messageinfo.linkValue);
            contentvalues.put("sid", messageinfo.sid);
            contentvalues.put("createTime", messageinfo.createTime);
            contentvalues.put("title", messageinfo.title);
            contentvalues.put("msgID", messageinfo.msgId);
            // A negative isNew is stored as 1, so by default a message is saved as unread.
            if (messageinfo.isNew >= 0)
            {
                contentvalues.put("isNew", Integer.valueOf(messageinfo.isNew));
            } else
            {
                contentvalues.put("isNew", Integer.valueOf(1));
            }
            contentvalues.put("liveType", Integer.valueOf(messageinfo.liveType));
            contentvalues.put("beginTime", messageinfo.beginTime);
            contentvalues.put("endTime", messageinfo.endTime);
            contentvalues.put("playDate", messageinfo.playDate);
            contentvalues.put("liveCode", messageinfo.liveCode);
            contentvalues.put("temp1", messageinfo.temp1);
            contentvalues.put("temp2", messageinfo.temp2);
            try
            {
                cursor = sqliteopenhelper.getReadableDatabase().query("messageRecord", null, " msgID = ?", new String[] {
                    messageinfo.msgId
                }, null, null, null);
                // An existing msgID is overwritten in place, which keeps the row count the same
                // and skips the 200-row trim.
                if (cursor.moveToFirst())
                {
                    sqliteopenhelper.getWritableDatabase().update("messageRecord", contentvalues, " msgID = ?", new String[] {
                        messageinfo.msgId
                    });
                } else
                {
                    // The full table is read just to get its count and its first row; which row
                    // comes first is up to SQLite because no order is given.
                    Cursor allRows = sqliteopenhelper.getReadableDatabase().query("messageRecord", null, null, null, null, null, null);
                    // At 200 records the first stored one is dropped before inserting
                    if (allRows.getCount() >= 200 && allRows.moveToFirst())
                    {
                        // Only one row is dropped per insert, so a table already above 200 rows
                        // stays above the limit.
                        sqliteopenhelper.getWritableDatabase().delete("messageRecord", "msgID = ?", new String[] {
                            allRows.getString(allRows.getColumnIndex("msgID"))
                        });
                    }
                    allRows.close();
                    sqliteopenhelper.getWritableDatabase().insert("messageRecord", null, contentvalues);
                }
            }
            catch (Exception exception)
            {
                return false;
            }
            finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
            }
        }
        return true;
    }

    @Override
    public boolean delete(SQLiteOpenHelper sqliteopenhelper, String table, Object obj)
    {
        // cancelled clears the whole table; otherwise data is the MessageInfo whose msgID gets
        // deleted.
        if (obj instanceof ResultHolder)
        {
            ResultHolder resultholder = (ResultHolder)obj;
            if (resultholder.cancelled)
            {
                return deleteAll(sqliteopenhelper);
            } else
            {
                return deleteMessage(sqliteopenhelper, resultholder.data);
            }
        } else
        {
            return false;
        }
    }

    @Override
    public Object query(SQLiteOpenHelper sqliteopenhelper, String table, Object obj)
    {
        // Anything other than a ResultHolder returns every message; a holder whose success is
        // false returns null.
        if (obj instanceof ResultHolder)
        {
            ResultHolder resultholder = (ResultHolder)obj;
            String key = "";
            if (resultholder.data != null)
            {
                // A non-String data value throws ClassCastException here, which this method does
                // not catch.
                key = (String)resultholder.data;
            }
            if (resultholder.success)
            {
                // The key "unread_count" returns an Integer count; any other non-empty key returns
                // only unread messages, and an empty key returns all of them.
                if (key.equals("unread_count"))
                {
                    return countUnread(sqliteopenhelper);
                } else
                {
                    return queryMessages(sqliteopenhelper, key);
                }
            } else
            {
                return null;
            }
        }
        return queryMessages(sqliteopenhelper, "");
    }

    @Override
    public boolean update(SQLiteOpenHelper sqliteopenhelper, String table, Object obj)
    {
        // Expects a list of MessageInfo; each is marked read, and rows that are already read or
        // missing are left as they are.
        ArrayList arraylist = (ArrayList)obj;
        if (arraylist == null)
        {
            return false;
        }
        boolean updated;
        try
        {
            int count = arraylist.size();
            for (int i = 0; i < count; i++)
            {
                MessageInfo messageinfo = (MessageInfo)arraylist.get(i);
                ContentValues contentvalues = new ContentValues();
                contentvalues.put("isNew", Integer.valueOf(0));
                sqliteopenhelper.getWritableDatabase().update("messageRecord", contentvalues, "isNew = 1 and msgID = ?", new String[] {
                    messageinfo.msgId
                });
            }
            updated = true;
        }
        catch (Exception exception)
        {
            Logger.getInstance().log("MessageRecordOperation", "onUpdateItem::Exception: " + exception);
            updated = false;
        }
        return updated;
    }

    private boolean deleteMessage(SQLiteOpenHelper sqliteopenhelper, Object obj)
    {
        // A null or non-MessageInfo argument deletes nothing and still returns true.
        if (obj != null && (obj instanceof MessageInfo))
        {
            MessageInfo messageinfo = (MessageInfo)obj;
            try
            {
                sqliteopenhelper.getWritableDatabase().delete("messageRecord", " msgID = ?", new String[] {
                    messageinfo.msgId
                });
            }
            catch (Exception exception)
            {
                return false;
            }
        }
        return true;
    }

    // Always reports false, whether or not the delete succeeded
    private boolean deleteAll(SQLiteOpenHelper sqliteopenhelper)
    {
        try
        {
            sqliteopenhelper.getWritableDatabase().delete("messageRecord", null, null);
        }
        catch (Exception exception)
        {
        }
        return false;
    }

    private Object queryMessages(SQLiteOpenHelper sqliteopenhelper, String key)
    {
        boolean newOnly = !TextUtils.isEmpty(key);
        ArrayList arraylist = new ArrayList();
        Cursor cursor = null;
        try
        {
            if (newOnly)
            {
                Logger.getInstance().log("MessageRecordOperation", "query all new message");
                cursor = sqliteopenhelper.getReadableDatabase().query("messageRecord", null, "isNew = 1", null, null, null, null);
            } else
            {
                Logger.getInstance().log("MessageRecordOperation", "query all message");
                cursor = sqliteopenhelper.getReadableDatabase().query("messageRecord", null, null, null, null, null, null);
            }
            String loginAccount = DeviceInfo.getLoginAccount();
            if (cursor.moveToFirst())
            {
                do
                {
                    MessageInfo messageinfo = new MessageInfo();
                    messageinfo.msgType = cursor.getInt(cursor.getColumnIndex("msgType"));
                    messageinfo.temp1 = cursor.getString(cursor.getColumnIndex("temp1"));
                    // Types 36 and 37 are only taken when temp1 matches the current login account
                    if (messageinfo.msgType != 36 && messageinfo.msgType != 37 || messageinfo.temp1.equals(loginAccount))
                    {
                        messageinfo.temp2 = cursor.getString(cursor.getColumnIndex("temp2"));
                        messageinfo.content = cursor.getString(cursor.getColumnIndex("content"));
                        messageinfo.linkValue = cursor.getString(cursor.getColumnIndex("linkValue"));
                        messageinfo.sid = cursor.getString(cursor.getColumnIndex("sid"));
                        messageinfo.createTime = cursor.getString(cursor.getColumnIndex("createTime"));
                        messageinfo.title = cursor.getString(cursor.getColumnIndex("title"));
                        messageinfo.msgId = cursor.getString(cursor.getColumnIndex("msgID"));
                        messageinfo.liveType = cursor.getInt(cursor.getColumnIndex("liveType"));
                        messageinfo.beginTime = cursor.getString(cursor.getColumnIndex("beginTime"));
                        messageinfo.endTime = cursor.getString(cursor.getColumnIndex("endTime"));
                        messageinfo.playDate = cursor.getString(cursor.getColumnIndex("playDate"));
                        messageinfo.liveCode = cursor.getString(cursor.getColumnIndex("liveCode"));
                        // isNew is read as text and parsed, so a null or non-numeric value throws
                        // and the rows already read are returned.
                        messageinfo.isNew = new Integer(cursor.getString(cursor.getColumnIndex("isNew")));
                        arraylist.add(messageinfo);
                        Logger.getInstance().log("MessageRecordOperation", "message title\uFF1A " + messageinfo.title + ", msgType: " + messageinfo.msgType + "isNew: " + messageinfo.isNew);
                    }
                } while (cursor.moveToNext());
            }
        }
        catch (Exception exception)
        {
            Logger.getInstance().log("MessageRecordOperation", "Exception: " + exception.toString());
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        Logger.getInstance().log("MessageRecordOperation", "message list size\uFF1A " + arraylist.size());
        return arraylist;
    }

    private Object countUnread(SQLiteOpenHelper sqliteopenhelper)
    {
        // The MessageInfo objects are built only so they can be counted; just msgType and temp1
        // are filled in.
        ArrayList arraylist = new ArrayList();
        Cursor cursor = null;
        try
        {
            Logger.getInstance().log("MessageRecordOperation", "query all unRead message");
            cursor = sqliteopenhelper.getReadableDatabase().query("messageRecord", null, "isNew = 1", null, null, null, null);
            String loginAccount = DeviceInfo.getLoginAccount();
            if (cursor.moveToFirst())
            {
                do
                {
                    MessageInfo messageinfo = new MessageInfo();
                    messageinfo.msgType = cursor.getInt(cursor.getColumnIndex("msgType"));
                    messageinfo.temp1 = cursor.getString(cursor.getColumnIndex("temp1"));
                    // Types 36 and 37 only count when temp1 matches the current login account
                    if (messageinfo.msgType != 36 && messageinfo.msgType != 37 || messageinfo.temp1.equals(loginAccount))
                    {
                        arraylist.add(messageinfo);
                        Logger.getInstance().log("MessageRecordOperation", "message title\uFF1A " + messageinfo.title + ", msgType: " + messageinfo.msgType);
                    }
                } while (cursor.moveToNext());
            }
        }
        catch (Exception exception)
        {
            Logger.getInstance().log("MessageRecordOperation", "Exception: " + exception.toString());
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        Logger.getInstance().log("MessageRecordOperation", "message list size\uFF1A " + arraylist.size());
        // On a query error the result is the count gathered so far, possibly 0.
        return Integer.valueOf(arraylist.size());
    }

}
