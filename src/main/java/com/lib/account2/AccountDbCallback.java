/*
 * Stores UserAccount objects in a SQLite table through a SQLiteOpenHelper, keyed by the userId
 * column, and keeps an in-memory account count under KEY_ACCOUNT_NUMBER in step with the rows. The
 * four ResolverFilter entry points take untyped arguments. insert and update expect a UserAccount.
 * delete and query expect a ResultHolder whose cancelled or success flag picks a bulk or a single
 * path, and whose data carries either a user id String or an OperationRequest naming the
 * operation. Column names differ from the fields they hold, but the writers and both row readers
 * share one pairing, so a row round-trips. Exceptions raised while the database is used are caught
 * and logged, and the method then returns false or null.
 */
package com.lib.account2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.lib.app.model.DataConstants.OperationRequest;
import com.lib.app.model.DataConstants.ResultHolder;
import com.lib.app.model.DataConstants.UserAccount;
import com.lib.core.CoreInitializer;
import com.lib.tc.storage.provider.ResolverFilter;

import java.util.ArrayList;

/**
 * Callback for all acount's db operation.
 */

public class AccountDbCallback implements ResolverFilter {
    private final String TAG = "AccountDBCallback";
    public static final String ACCOUNT_INFO_TABLE = "accountInfo";
    public static final String ACCOUNT_INFO_NEW_TABLE = "accountInfo_new";
    /**
     * Acts as an upsert: it looks up the row by userId, updates it when one exists, and otherwise
     * inserts a row and bumps the cached count. It returns true once those steps finish without an
     * exception, whatever the update or insert reported. A value that is not a UserAccount returns
     * false at once.
     */
    @Override
    public boolean insert(SQLiteOpenHelper db, String tableName, Object value) {
        boolean result = false;
        if (value == null || !(value instanceof UserAccount)) {
            return result;
        }

        UserAccount account = (UserAccount) value;
        ContentValues values = new ContentValues();
        // The userId column is filled from accessToken, and that value is the key for every lookup
        // in this class, so the same field must feed userId in update and be read back from it.
        values.put("userId", account.accessToken);
        values.put("accessToken", account.name);
        values.put("refreshToken", account.icon);
        values.put("expire", account.lastLoginTime);
        values.put("timestamp", account.mail);
        values.put("randkey", account.openId);
        values.put("name", account.refreshToken);
        values.put("icon", account.expire);
        values.put("mail", account.timestamp);
        values.put("openId", account.randKey);
        values.put("lastLoginTime", account.sortTime);
        values.put("synSwitchOpen", account.synSwitchOpen);
        values.put("phoneNumber", account.phoneNumber);
        values.put("loginCode", account.loginType);
        values.put("registerType", account.userKey);

        Cursor cursor = null;
        try {
            SQLiteDatabase database = db.getReadableDatabase();
            // Only the userId column is fetched, because the cursor is used solely to test whether
            // a row with this key already exists.
            cursor = database.query(tableName, new String[] { "userId" },
                    "userId = ?", new String[] { account.accessToken },
                    null, null, null);
            if (cursor.moveToFirst()) {
                db.getWritableDatabase().update(tableName, values, "userId = ?",
                        new String[] { account.accessToken });
            } else {
                long row = db.getWritableDatabase().insert(tableName, null, values);
                if (-1 == row) {
                    Log.d(TAG, "add account info error");
                } else {
                    Log.d(TAG, "add account info successful, row = " + row);
                }

                // 更新存储的账户信息个数
                int number = (Integer) CoreInitializer.getStorageManager().getMemoryData("KEY_ACCOUNT_NUMBER");
                // The count changes only on the insert branch, so rewriting an existing row leaves
                // it alone; queryAllAccounts later resets it to the real total.
                CoreInitializer.getStorageManager().saveMemoryData("KEY_ACCOUNT_NUMBER", number + 1);
            }
            result = true;
        } catch (Exception e) {
            Log.d(TAG, "AddAccount SQLException:" +  e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Changes the row whose userId equals account.accessToken and never creates one. It returns
     * true only when exactly one row changed, so a missing account (0 rows) or any exception gives
     * false.
     */
    @Override
    public boolean update(SQLiteOpenHelper db, String tableName, Object value) {
        boolean result = false;
        // STEP1:参数校验
        if (value == null || !(value instanceof UserAccount)) {
            return result;
        }

        // STEP2:执行Update操作并检测Update操作是否执行成功,
        try {
            // 将参数转换成更新需要的形式
            UserAccount account = (UserAccount) value;
            ContentValues values = new ContentValues();
            // This column-to-field pairing must match insert and the two readers, or an
            // updated row reads back into the wrong fields.
            values.put("userId", account.accessToken);
            values.put("accessToken", account.name);
            values.put("refreshToken", account.icon);
            values.put("synSwitchOpen", account.synSwitchOpen);
            values.put("expire", account.lastLoginTime);
            values.put("timestamp", account.mail);
            values.put("randkey", account.openId);
            values.put("name", account.refreshToken);
            values.put("icon", account.expire);
            values.put("mail", account.timestamp);
            values.put("openId", account.randKey);
            values.put("lastLoginTime", account.sortTime);
            values.put("phoneNumber", account.phoneNumber);
            values.put("loginCode", account.loginType);
            values.put("registerType", account.userKey);

            // 执行Update操作
            String whereClause = "userId = ?";
            String[] whereArgs = new String[]{ account.accessToken };
            SQLiteDatabase database = db.getWritableDatabase();
            int rows = database.update(tableName, values, whereClause, whereArgs);
            if (1 == rows) {
                result = true;
            }

        } catch (Exception e) {
            Log.d(TAG, "onUpdateItem::" + e.toString());
        }

        return result;
    }

    /**
     * The ResultHolder flags act as selectors here. With cancelled set, data is an
     * OperationRequest for a bulk delete; otherwise data is the single userId String. Any other
     * condition type returns false.
     */
    @Override
    public boolean delete(SQLiteOpenHelper helper, String table, Object condition) {
        boolean retVal = false;

        if (condition != null && condition instanceof ResultHolder) {
            ResultHolder holder = (ResultHolder)condition;
            if (holder.cancelled) {
                retVal = deleteAccounts(helper, table, holder.data);
            } else {
                retVal = deleteAccount(helper, table, holder.data);
            }
        }

        return retVal;
    }

    /**
     * With success set, every valid account is returned as a list; otherwise data is an
     * OperationRequest for one of the single lookups. The result is an ArrayList, UserAccount,
     * Integer or Boolean depending on the path, or null when the condition is not a ResultHolder.
     */
    @Override
    public Object query(SQLiteOpenHelper helper, String table, Object condition) {
        Object result = null;
        if (condition != null && condition instanceof ResultHolder) {
            ResultHolder holder = (ResultHolder) condition;
            if (holder.success) {
                result = queryAllAccounts(helper, table);
            } else {
                result = dispatchQuery(helper, table, holder.data);
            }
        }
        return result;
    }

    /**
     * Maps the request's operation to one lookup; for the item and exist operations, payload must
     * be the userId String. Operations not listed fall through the switch and return null.
     */
    private Object dispatchQuery(SQLiteOpenHelper helper, String table, Object value) {
        Object result = null;
        if (value != null && value instanceof OperationRequest) {
            OperationRequest request = (OperationRequest) value;
            // A switch on a null enum throws NullPointerException, so a missing operation is
            // answered with null here instead.
            if (request.operation == null) {
                return result;
            }

            switch (request.operation) {
                case OPERATION_ACCOUNT_QUERY_ITEM_INFO:
                    result = queryAccountInfo(helper, table, (String) request.payload);
                    break;
                case OPERATION_ACCOUNT_QUERY_COUNT:
                    result = getAccountCount(helper, table);
                    break;
                case OPERATION_ACCOUNT_QUERY_ITEM_EXIST:
                    result = isAccountExist(helper, table, (String) request.payload);
                    break;
            }
        }

        return result;
    }

    /**
     * 查询所有的账户信息
     * @param table 数据库存放表名
     * @return 返回展示所有账户列表，失败返回null。
     */
    private Object queryAllAccounts(SQLiteOpenHelper helper, String table) {
        ArrayList<UserAccount> result = null;
        ArrayList<UserAccount> accounts = new ArrayList<UserAccount>();

        Cursor cursor = null;
        try {
            // Rows with an empty userId are skipped. In SQL a NULL userId also fails the <> ''
            // test, so those rows are left out too. This matches the filter in getAccountCount, so
            // both report the same total.
            cursor = helper.getReadableDatabase().query(table, null,
                    "userId <> ''", null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    UserAccount account = new UserAccount();
                    account.accessToken = cursor.getString(cursor.getColumnIndex("userId"));
                    // Each column is read back into the field insert wrote it from; for example,
                    // the name column returns to refreshToken.
                    account.refreshToken = cursor.getString(cursor.getColumnIndex("name"));
                    account.name = cursor.getString(cursor.getColumnIndex("accessToken"));
                    account.icon = cursor.getString(cursor.getColumnIndex("refreshToken"));
                    account.lastLoginTime = cursor.getInt(cursor.getColumnIndex("expire"));
                    account.mail = cursor.getString(cursor.getColumnIndex("timestamp"));
                    account.openId = cursor.getString(cursor.getColumnIndex("randkey"));
                    account.expire = cursor.getString(cursor.getColumnIndex("icon"));
                    account.timestamp = cursor.getString(cursor.getColumnIndex("mail"));
                    account.randKey = cursor.getString(cursor.getColumnIndex("openId"));
                    account.sortTime = cursor.getLong(cursor.getColumnIndex("lastLoginTime"));
                    // synSwitchOpen is stored as an integer, and only the value 1 reads back as
                    // true; any other value becomes false.
                    account.synSwitchOpen = cursor.getInt(
                            cursor.getColumnIndex("synSwitchOpen")) == 1;
                    account.phoneNumber = cursor.getString(
                            cursor.getColumnIndex("phoneNumber"));
                    account.loginType = cursor.getString(cursor.getColumnIndex("loginCode"));
                    account.userKey = cursor.getString(cursor.getColumnIndex("registerType"));

                    accounts.add(account);
                } while (cursor.moveToNext());
            }
            // An empty table yields an empty list, not null; null is returned only when the query
            // threw.
            result = accounts;
        } catch (Exception e) {
            Log.d(TAG, "onQueryAll:" + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // 更新存储的账户信息个数
        int number = 0;
        if (result != null) {
            number = result.size();
        }
        // Every full listing resets the cached count to the real row count, or to 0 if the query
        // failed. The incremental updates in insert and deleteAccount rely on this baseline.
        CoreInitializer.getStorageManager().saveMemoryData("KEY_ACCOUNT_NUMBER", number);
        return result;
    }

    /**
     * 删除单个账户信息
     * @param db 数据库操作接口
     * @param tableName 删除表名
     * @param value 要删除的账户ID
     * @return 删除成功返回true,失败返回false.
     */
    private boolean deleteAccount(SQLiteOpenHelper db, String tableName, Object value) {
        boolean result = false;
        if (value != null && value instanceof String) {
            String userID = (String) value;
            // An empty id is only logged and returns false, because no delete is attempted.
            if (TextUtils.isEmpty(userID)) {
                Log.d(TAG, "onDeleteItem::userID is empty.");
            } else {
                try {
                    // result becomes true once delete runs without an exception, even when no row
                    // matched the id.
                    db.getWritableDatabase().delete(tableName, "userId = ?",
                            new String[]{userID});
                    result = true;

                    // 更新存储的账户信息个数
                    int number = (Integer) CoreInitializer.getStorageManager().getMemoryData("KEY_ACCOUNT_NUMBER");
                    // The cached count is decremented and clamped at zero: a stored 0 becomes -1
                    // and is saved as 0.
                    number -= 1;
                    CoreInitializer.getStorageManager().saveMemoryData("KEY_ACCOUNT_NUMBER",
                            (number >= 0 ? number : 0));
                } catch (Exception e) {
                    Log.d(TAG, "onDeleteItem:" + e.toString());
                }
            }
        }
        return result;
    }

    /**
     * 删除所有的账户或者无效账户
     * @param table 删除表名
     * @return 删除成功返回true,失败返回false.
     */
    private boolean deleteAccounts(SQLiteOpenHelper db, String table, Object value) {
        boolean result = false;

        if (value != null && value instanceof OperationRequest) {
            OperationRequest request = (OperationRequest) value;
            if (request.operation == null) {
                return result;
            }

            try {
                switch (request.operation) {
                    case OPERATION_ACCOUNT_DEL_ALLITEM:
                        // Every row is removed, so the cached count is set straight to 0 rather
                        // than decremented.
                        db.getWritableDatabase().delete(table, null, null);
                        result = true;

                        // 更新存储的账户信息个数
                        CoreInitializer.getStorageManager().saveMemoryData("KEY_ACCOUNT_NUMBER", 0);
                        break;
                    case OPERATION_ACCOUNT_DEL_INVALID_ITEMS:
                        // Only rows whose userId is exactly the empty string are removed, and the
                        // cached count is not changed here. queryAllAccounts already leaves these
                        // rows out of its listing.
                        db.getWritableDatabase().delete(table, "userId = ''", null);
                        result = true;
                        break;
                    // Any other operation deletes nothing and returns false.
                    default:
                        result = false;
                        break;
                }
            } catch (Exception e) {
                Log.d(TAG, "onDeleteAll:" +  e.toString());
            }
        }

        return result;
    }

    /**
     * 根据ID查询账户信息.
     * @param userID 查询条件用户ID
     * @return 返回用户对象，查询结果为空时返回未填充的用户对象.
     */
    private UserAccount queryAccountInfo(SQLiteOpenHelper helper, String table, String userID) {
        // A fresh object is returned even when no row matches or the query fails, so the result is
        // never null; in those cases its fields are simply left unfilled.
        UserAccount account = new UserAccount();

        Cursor cursor = null;
        try {
            cursor = helper.getReadableDatabase().query(table, null,
                    "userId = ?", new String[] { userID }, null, null, null);

            // Only the first matching row is copied into the account.
            if (cursor != null && cursor.moveToFirst()) {
                account.accessToken = cursor.getString(cursor.getColumnIndex("userId"));
                account.refreshToken = cursor.getString(cursor.getColumnIndex("name"));
                account.name = cursor.getString(cursor.getColumnIndex("accessToken"));
                account.icon = cursor.getString(cursor.getColumnIndex("refreshToken"));
                account.lastLoginTime = cursor.getInt(cursor.getColumnIndex("expire"));
                account.mail = cursor.getString(cursor.getColumnIndex("timestamp"));
                account.openId = cursor.getString(cursor.getColumnIndex("randkey"));
                account.expire = cursor.getString(cursor.getColumnIndex("icon"));
                account.timestamp = cursor.getString(cursor.getColumnIndex("mail"));
                account.randKey = cursor.getString(cursor.getColumnIndex("openId"));
                account.sortTime= cursor.getLong(cursor.getColumnIndex("lastLoginTime"));
                account.synSwitchOpen = cursor.getInt(
                        cursor.getColumnIndex("synSwitchOpen")) == 1;
                account.phoneNumber = cursor.getString(
                        cursor.getColumnIndex("phoneNumber"));
                account.loginType = cursor.getString(cursor.getColumnIndex("loginCode"));
                account.userKey = cursor.getString(cursor.getColumnIndex("registerType"));
            }
        } catch (Exception e) {
            Log.d(TAG, "getAccountInfo::" + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return account;
    }

    /**
     * 根据userID查询是否存在
     * @param userID 查询条件
     * @return 存在返回true,否则返回false.
     */
    private boolean isAccountExist(SQLiteOpenHelper helper, String table, String userID) {
        boolean result = false;

        Cursor cursor = null;
        try {
            cursor = helper.getReadableDatabase().query(table, new String[]{ "userId" },
                    "userId = ?", new String[]{userID}, null, null, null);

            // moveToFirst returns true only when at least one row matched; an exception leaves
            // result false.
            result = (cursor != null && cursor.moveToFirst());
        } catch (Exception e) {
            Log.d(TAG, "isAccountExist::" + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    private int getAccountCount(SQLiteOpenHelper helper, String table) {
        Cursor cursor = null;
        int size = 0;
        try {
            // Counts the rows with a non-empty userId through the cursor's row count. Unlike
            // queryAllAccounts, it does not refresh the cached count.
            cursor = helper.getReadableDatabase().query(table, new String[]{ "userId" },
                    "userId != ?", new String[]{""}, null, null, null);
            size = cursor != null ? cursor.getCount() : 0;
        } catch (Exception e) {
            Log.d(TAG, "getAccountNum::" + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return size;
    }
}
