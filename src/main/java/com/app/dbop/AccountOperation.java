package com.app.dbop;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.lib.app.model.DataConstants.OperationRequest;
import com.lib.app.model.DataConstants.ResultHolder;
import com.lib.app.model.DataConstants.UserAccount;
import com.lib.service.Logger;
import com.lib.tc.storage.provider.ResolverFilter;
import com.belravex.security.Security;

import java.util.ArrayList;

/**
 * Stores UserAccount rows in the "accountInfo" table keyed by userId; accessToken, mail and
 * phoneNumber are written encrypted and decrypted on read.
 */
public class AccountOperation
    implements ResolverFilter
{

    private final String TAG = "AccountOperation";

    public AccountOperation()
    {
    }

    @Override
    public boolean insert(SQLiteOpenHelper sqliteopenhelper, String table, Object obj)
    {
        UserAccount useraccount = (UserAccount)obj;
        if (useraccount == null)
        {
            return false;
        }
        Cursor cursor = null;
        try
        {
            Logger.getInstance().log("AccountOperation", "isDbLockedByCurrentThread : " + sqliteopenhelper.getWritableDatabase().isDbLockedByCurrentThread());
            Logger.getInstance().log("AccountOperation", "isDbLockedByOtherThreads : " + sqliteopenhelper.getWritableDatabase().isDbLockedByOtherThreads());
            ContentValues contentvalues = toContentValues(useraccount);
            // Looks up an existing row first so a repeat userId updates that row instead of
            // inserting a duplicate.
            cursor = sqliteopenhelper.getReadableDatabase().query("accountInfo", new String[] {
                "userId"
            }, "userId = ?", new String[] {
                useraccount.accessToken
            }, null, null, null);
            if (cursor.moveToFirst())
            {
                sqliteopenhelper.getWritableDatabase().update("accountInfo", contentvalues, "userId = ?", new String[] {
                    useraccount.accessToken
                });
            } else
            {
                long rowId = sqliteopenhelper.getWritableDatabase().insert("accountInfo", null, contentvalues);
                // Insert reports failure as -1, but the method still returns true here, so callers
                // cannot tell a failed insert from a successful one.
                if (-1L == rowId)
                {
                    Logger.getInstance().log("AccountOperation", "add error");
                } else
                {
                    Logger.getInstance().log("AccountOperation", "add successful, row = " + rowId);
                }
            }
            // Returns true after an update even when no row changed; only an exception yields
            // false.
            return true;
        }
        catch (Exception exception)
        {
            Logger.getInstance().log("AccountOperation", "AddAccount SQLException:" + exception);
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

    @Override
    public boolean delete(SQLiteOpenHelper sqliteopenhelper, String table, Object obj)
    {
        boolean deleted = false;
        if (obj != null && (obj instanceof ResultHolder))
        {
            ResultHolder resultholder = (ResultHolder)obj;
            // The cancelled flag picks a bulk delete driven by an OperationRequest; otherwise data
            // is taken as a single userId string.
            if (resultholder.cancelled)
            {
                deleted = deleteAll(sqliteopenhelper, resultholder.data);
            } else
            {
                deleted = deleteItem(sqliteopenhelper, resultholder.data);
            }
        }
        return deleted;
    }

    @Override
    public Object query(SQLiteOpenHelper sqliteopenhelper, String table, Object obj)
    {
        Object result = null;
        if (obj instanceof ResultHolder)
        {
            ResultHolder resultholder = (ResultHolder)obj;
            // The success flag picks the full list; otherwise data is the userId of one account,
            // which may come back null.
            if (resultholder.success)
            {
                result = getAllAccounts(sqliteopenhelper);
            } else
            {
                result = getAccountInfo(sqliteopenhelper, resultholder.data);
            }
        }
        return result;
    }

    @Override
    public boolean update(SQLiteOpenHelper sqliteopenhelper, String table, Object obj)
    {
        boolean updated = false;
        if (obj != null && (obj instanceof UserAccount))
        {
            try
            {
                UserAccount useraccount = (UserAccount)obj;
                ContentValues contentvalues = toContentValues(useraccount);
                // True only when exactly one row matched the userId; an unknown userId gives
                // false.
                updated = 1 == sqliteopenhelper.getWritableDatabase().update("accountInfo", contentvalues, "userId = ?", new String[] {
                    useraccount.accessToken
                });
            }
            catch (Exception exception)
            {
                Logger.getInstance().log("AccountOperation", "onUpdateItem::" + exception);
            }
        }
        return updated;
    }

    private boolean deleteItem(SQLiteOpenHelper sqliteopenhelper, Object obj)
    {
        // A non-String or empty id deletes nothing and returns false; deleting an id that has no
        // row still returns true.
        if (obj != null && (obj instanceof String))
        {
            String userId = (String)obj;
            if (!TextUtils.isEmpty(userId))
            {
                try
                {
                    sqliteopenhelper.getWritableDatabase().delete("accountInfo", "userId = ?", new String[] {
                        userId
                    });
                    return true;
                }
                catch (Exception exception)
                {
                    Logger.getInstance().log("AccountOperation", "onDeleteItem:" + exception);
                    return false;
                }
            }
            Logger.getInstance().log("AccountOperation", "onDeleteItem::userID is empty.");
        }
        return false;
    }

    private boolean deleteAll(SQLiteOpenHelper sqliteopenhelper, Object obj)
    {
        boolean deleted = false;
        if (obj != null && (obj instanceof OperationRequest))
        {
            OperationRequest operationrequest = (OperationRequest)obj;
            if (operationrequest.operation != null)
            {
                try
                {
                    // Stays true only for the two known operations; any other operation value
                    // returns false without touching the table.
                    boolean known = true;
                    switch (operationrequest.operation)
                    {
                        case OPERATION_ACCOUNT_DEL_ALLITEM:
                            sqliteopenhelper.getWritableDatabase().delete("accountInfo", null, null);
                            break;

                        case OPERATION_ACCOUNT_DEL_INVALID_ITEMS:
                            // Removes rows stored with an empty userId, the same rows that
                            // queryAll leaves out.
                            sqliteopenhelper.getWritableDatabase().delete("accountInfo", "userId = ''", null);
                            break;

                        default:
                            known = false;
                            break;
                    }
                    deleted = known;
                }
                catch (Exception exception)
                {
                    Logger.getInstance().log("AccountOperation", "onDeleteAll:" + exception);
                }
            }
        }
        return deleted;
    }

    private Object getAccountInfo(SQLiteOpenHelper sqliteopenhelper, Object obj)
    {
        UserAccount useraccount = null;
        if (obj != null)
        {
            Cursor cursor = null;
            try
            {
                cursor = sqliteopenhelper.getReadableDatabase().query("accountInfo", null, "userId = ?", new String[] {
                    String.valueOf(obj)
                }, null, null, null);
                if (cursor != null && cursor.moveToFirst())
                {
                    useraccount = readAccount(cursor);
                }
            }
            catch (Exception exception)
            {
                Logger.getInstance().log("AccountOperation", "getAccountInfo::" + exception);
            }
            finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
            }
        }
        return useraccount;
    }

    private Object getAllAccounts(SQLiteOpenHelper sqliteopenhelper)
    {
        ArrayList arraylist = new ArrayList();
        if (false)
        {
            arraylist.add(null);
        } else
        {
            arraylist.addAll(queryAll(sqliteopenhelper));
        }
        return arraylist;
    }

    private ArrayList<UserAccount> queryAll(SQLiteOpenHelper sqliteopenhelper)
    {
        ArrayList<UserAccount> arraylist = new ArrayList<>();
        Cursor cursor = null;
        try
        {
            // Rows with an empty userId are skipped; a query error is logged and yields whatever
            // was read before it, possibly an empty list.
            cursor = sqliteopenhelper.getReadableDatabase().query("accountInfo", null, "userId <> ''", null, null, null, null);
            if (cursor != null && cursor.moveToFirst())
            {
                do
                {
                    arraylist.add(readAccount(cursor));
                } while (cursor.moveToNext());
            }
        }
        catch (Exception exception)
        {
            Logger.getInstance().log("AccountOperation", "onQueryAll:" + exception);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return arraylist;
    }

    private ContentValues toContentValues(UserAccount useraccount)
    {
        ContentValues contentvalues = new ContentValues();
        // The account's id travels in UserAccount.accessToken and its login code in loginType,
        // as the login parsers fill them.
        contentvalues.put("userId", useraccount.accessToken);
        // accessToken, mail and phoneNumber are stored encrypted; the other fields are stored as
        // given.
        contentvalues.put("accessToken", encryptString(useraccount.accessToken));
        contentvalues.put("refreshToken", useraccount.refreshToken);
        contentvalues.put("expire", Long.valueOf(useraccount.expire));
        contentvalues.put("timestamp", useraccount.timestamp);
        contentvalues.put("randkey", useraccount.randKey);
        contentvalues.put("name", useraccount.name);
        contentvalues.put("icon", useraccount.icon);
        contentvalues.put("mail", encryptString(useraccount.mail));
        contentvalues.put("openId", useraccount.openId);
        contentvalues.put("lastLoginTime", Long.valueOf(useraccount.lastLoginTime));
        contentvalues.put("synSwitchOpen", Boolean.valueOf(useraccount.synSwitchOpen));
        contentvalues.put("phoneNumber", encryptString(useraccount.phoneNumber));
        contentvalues.put("loginCode", useraccount.loginType);
        return contentvalues;
    }

    private UserAccount readAccount(Cursor cursor)
    {
        UserAccount useraccount = new UserAccount();
        boolean synSwitchOpen;
        useraccount.name = cursor.getString(cursor.getColumnIndex("name"));
        useraccount.accessToken = cursor.getString(cursor.getColumnIndex("accessToken"));
        // Decrypts only values in the "<data> <key>" form, so a value stored in plain text when
        // encryption failed comes back unchanged.
        useraccount.accessToken = decryptString(useraccount.accessToken);
        useraccount.refreshToken = cursor.getString(cursor.getColumnIndex("refreshToken"));
        useraccount.expire = String.valueOf(cursor.getLong(cursor.getColumnIndex("expire")));
        useraccount.timestamp = cursor.getString(cursor.getColumnIndex("timestamp"));
        useraccount.randKey = cursor.getString(cursor.getColumnIndex("randkey"));
        useraccount.icon = cursor.getString(cursor.getColumnIndex("icon"));
        useraccount.mail = cursor.getString(cursor.getColumnIndex("mail"));
        useraccount.mail = decryptString(useraccount.mail);
        useraccount.openId = cursor.getString(cursor.getColumnIndex("openId"));
        useraccount.lastLoginTime = cursor.getLong(cursor.getColumnIndex("lastLoginTime"));
        // Only a stored 1 counts as on; 0, null or any other value reads as false.
        if (cursor.getInt(cursor.getColumnIndex("synSwitchOpen")) != 1)
        {
            synSwitchOpen = false;
        } else
        {
            synSwitchOpen = true;
        }
        useraccount.synSwitchOpen = synSwitchOpen;
        useraccount.phoneNumber = cursor.getString(cursor.getColumnIndex("phoneNumber"));
        useraccount.phoneNumber = decryptString(useraccount.phoneNumber);
        useraccount.loginType = cursor.getString(cursor.getColumnIndex("loginCode"));
        Logger.getInstance().log("AccountOperation", "getAccountInfo - Decrypt data");
        return useraccount;
    }

    // Falls back to the plain value when encryption yields nothing
    private String encryptString(String s)
    {
        // Empty or null input is stored as an empty string, not null.
        String encrypted = "";
        if (!TextUtils.isEmpty(s))
        {
            encrypted = Security.GetInstance().getEncrypt(s);
            if (TextUtils.isEmpty(encrypted))
            {
                return s;
            }
        }
        return encrypted;
    }

    // Stored values have the form "<data> <key>"; anything else is returned unchanged
    private String decryptString(String s)
    {
        if (!TextUtils.isEmpty(s))
        {
            String parts[] = s.split(" ");
            // Values with no space or more than one space are taken as plain text and returned as
            // they are.
            if (parts.length == 2)
            {
                s = Security.GetInstance().getDecrypt(parts[0], parts[1]);
                // A failed decryption gives an empty string, so the caller never receives null.
                if (TextUtils.isEmpty(s))
                {
                    s = "";
                }
            }
        } else
        {
            s = "";
        }
        return s;
    }
}
