/*
 * Persists one signed-in account in a local SQLite table and keeps an in-memory copy of it for
 * fast reads. Callers go through a shared instance: saveAccountInfo or saveAccountBaseInfo
 * validate and write the row, getAccountInfo loads it once and later reads come from memory, and
 * deleteAccount clears both the row and the memory copy. The cache field accountInfo and the
 * cached flag are shared by the synchronized read and write methods, and once cached is true the
 * table is not read again. Some identifiers are stored through GuidDesCoder, with a marker column
 * recording which form was written. Saving or loading a login of type "qq", "vu", "ph" or "wx"
 * also starts token refresh and the login expiry check, and deleting stops them.
 */
package com.tencent.ktsdk.common.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.sdk_interface.VipchargeInterface.AccountBaseInfo;
import com.tencent.ktsdk.main.sdk_interface.VipchargeInterface.AccountInfo;
import com.tencent.ktsdk.report.CommonConfigManager;
import com.tencent.ktsdk.report.GuidDesCoder;
import com.tencent.ktsdk.vipcharge.LoginExpireChecker;
import com.tencent.ktsdk.vipcharge.TokenRefresher;

/**
 * The account table is treated as holding at most one row: writes update every row when any exists
 * and insert only into an empty table, and reads take the first row.
 */
public class AccountDBHelper extends SQLiteOpenHelper {
    private final static String TAG = "AccountDBHelper";

    private final static String DB_NAME = "tencentaccount.db";
    /**
     * Raising this above the version stored on the device makes SQLiteOpenHelper call onUpgrade;
     * lowering it calls onDowngrade, which wipes the table.
     */
    private final static int VERSION = 2;
    /**
     * Kept so the database file can be deleted when opening fails, and checked by
     * getInstance(Context) to decide whether to rebuild the shared instance.
     */
    private Context context = null;

    /**
     * Shared instance created lazily by getInstance; getInstance(Context) may replace it.
     */
    private static AccountDBHelper instance = null;

    /**
     * In-memory copy of the stored row; it reflects the table only when cached is true, otherwise
     * it holds the defaults set in the constructor.
     */
    private AccountInfo accountInfo = new AccountInfo();
    /**
     * Once true, getAccountInfo and the single-field getters answer from accountInfo without
     * touching the database; nothing in this class sets it back to false.
     */
    private boolean cached = false;

    public AccountDBHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
        this.context = context;
        // Starts the cache at the logged-out defaults so getters never see unset fields before the
        // first load.
        resetAccountInfo(accountInfo);
        TVCommonLog.i(TAG, "### AccountDBHelper VERSION:" + VERSION + ", DB_NAME:" + DB_NAME);
    }

    /**
     * Defaults for a logged-out account: text fields become empty strings, while nick_encode and
     * is_login become "0", is_expired becomes "1" and timestamp becomes 0.
     */
    private void resetAccountInfo(AccountInfo accountInfoTmp) {
        accountInfoTmp.open_id = "";
        accountInfoTmp.access_token = "";
        accountInfoTmp.nick_encode = "0";
        accountInfoTmp.nick = "";
        accountInfoTmp.logo = "";
        accountInfoTmp.thd_account_name = "";
        accountInfoTmp.thd_account_id = "";

        accountInfoTmp.md5 = "";
        accountInfoTmp.kt_login = "";
        accountInfoTmp.vuserid = "";
        accountInfoTmp.vusession = "";
        accountInfoTmp.kt_userid = "";
        accountInfoTmp.main_login = "";
        accountInfoTmp.is_login = "0";

        accountInfoTmp.is_expired = "1";
        accountInfoTmp.timestamp = 0;
    }

    /**
     * Double-checked locking builds the instance from the context of the SDK main instance on
     * first use; later calls return the same object.
     */
    public static AccountDBHelper getInstance() {
        if (null == instance) {
            synchronized (AccountDBHelper.class) {
                if (null == instance) {
                    instance = new AccountDBHelper(TvTencentSdk.getmInstance().getContext());
                }
            }
        }
        return instance;
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase database = null;
        try {
                database = super.getWritableDatabase();
                if (database == null) {
                    TVCommonLog.e(TAG, "getWritableDatabase failed, refresh it: " + DB_NAME);
                    context.deleteDatabase(DB_NAME);
                    database = super.getWritableDatabase();
                }
        } catch (Exception e) {
            TVCommonLog.e(TAG, "failed to open database: " + DB_NAME + ", err: " + e.toString());
        }
        return database;
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        SQLiteDatabase database = null;
        try {
            database = super.getReadableDatabase();
        } catch (Exception e) {
            TVCommonLog.e(TAG, "getReadableDatabase, failed to open database: " + DB_NAME + ", err: " + e.toString());
        }
        return database;
    }

    /**
     * Returns the shared instance unless it was built without a context, in which case a new
     * helper bound to the given context replaces it, together with a fresh cache at default
     * values.
     */
    public static AccountDBHelper getInstance(Context context) {
        AccountDBHelper dbHelper = AccountDBHelper.getInstance();
        if (null == dbHelper || dbHelper.context == null) {
            TVCommonLog.i(TAG, "### checkAccountDBHelper context null need rebuild");
            instance = new AccountDBHelper(context);
            dbHelper = instance;
        }
        return dbHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        TVCommonLog.i(TAG, "### onCreate db");
        db.execSQL("CREATE TABLE IF NOT EXISTS account (" +
                "_id INTEGER PRIMARY KEY," +
                "open_id TEXT," +
                "access_token TEXT," +
                "nick_encode TEXT," +
                "nick TEXT," +
                "logo TEXT," +
                "thd_account_name TEXT," +
                "thd_account_id TEXT," +
                "md5 TEXT," +
                "kt_login TEXT," +
                "vuserid TEXT," +
                "vusession TEXT," +
                "kt_userid TEXT," +
                "main_login TEXT," +
                "is_login TEXT," +
                "is_expired TEXT," +
                "timestamp INTEGER," +
                "reserved1 TEXT," +
                "reserved2 TEXT" +
                ");");
    }

    /**
     * Reads the first row of a version 1 table, whose column names differ from version 2: the logo
     * comes from "TencentVipLogo", the time from "TencentVipLogin_timestamp" and the third-party
     * fields from "third_account_id" and "third_account_name". Returns null when the database is
     * null, the table is empty, or any read throws; the cursor is closed in every case.
     */
    private AccountBaseInfo queryAccountBaseInfo(SQLiteDatabase database) {
        Cursor cursor = null;
        AccountBaseInfo accountOldInfo = null;
        if (null != database) {
            try {
                cursor = database.query("account", null, null, null, null, null, null);
                if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                    accountOldInfo = new AccountBaseInfo();
                    accountOldInfo.isExpired = cursor.getString(cursor.getColumnIndex("is_expired"));
                    accountOldInfo.openId = cursor.getString(cursor.getColumnIndex("open_id"));
                    accountOldInfo.accessToken = cursor.getString(cursor.getColumnIndex("access_token"));
                    accountOldInfo.nick = cursor.getString(cursor.getColumnIndex("nick"));
                    accountOldInfo.face = cursor.getString(cursor.getColumnIndex("TencentVipLogo"));
                    accountOldInfo.thirdAccountId = cursor.getString(cursor.getColumnIndex("third_account_id"));
                    accountOldInfo.thirdAccountName = cursor.getString(cursor.getColumnIndex("third_account_name"));
                    accountOldInfo.timestamp = cursor.getLong(cursor.getColumnIndex("TencentVipLogin_timestamp"));
                }
            } catch (Exception e) {
                TVCommonLog.e(TAG, "### getAccountBaseInfoOnUpgrade.Excption:" + e.toString());
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        }

        return accountOldInfo;
    }

    /**
     * Builds a full record from the short form, returning null when the input, its access token or
     * its open id is missing. Fields the short form lacks keep the reset defaults and is_login is
     * forced to "1", so the result passes the "qq" checks in saveAccountInfo.
     */
    private AccountInfo toAccountInfo(AccountBaseInfo accountBaseInfo) {
        TVCommonLog.i(TAG, "### getAccountInfoFromBaseInfo.");
        AccountInfo accountInfo = null;
        if ((null == accountBaseInfo) || (TextUtils.isEmpty(accountBaseInfo.accessToken)) || (TextUtils.isEmpty(accountBaseInfo.openId))) {
            TVCommonLog.e(TAG, "### accountBaseInfo err.");
            return accountInfo;
        }

        accountInfo = new AccountInfo();
        resetAccountInfo(accountInfo);
        accountInfo.is_expired = accountBaseInfo.isExpired;
        accountInfo.is_login = "1";
        accountInfo.open_id = accountBaseInfo.openId;
        accountInfo.access_token = accountBaseInfo.accessToken;
        accountInfo.nick = accountBaseInfo.nick;
        accountInfo.logo = accountBaseInfo.face;
        accountInfo.thd_account_id = accountBaseInfo.thirdAccountId;
        accountInfo.thd_account_name = accountBaseInfo.thirdAccountName;
        accountInfo.timestamp = accountBaseInfo.timestamp;
        // base info accounts are stored as QQ logins
        accountInfo.kt_login = "qq";
        accountInfo.main_login = "qq";

        return accountInfo;
    }

    /**
     * Logs every field for diagnostics but prints "***" in place of a non-empty access token or
     * vusession, and an empty string when they are empty.
     */
    public static void printAccountInfo(AccountInfo info) {
        if (info != null) {
            TVCommonLog.i(TAG, "### AccountInfo print beging--------------------");
            TVCommonLog.i(TAG, "### open_id:" + info.open_id);
            TVCommonLog.i(TAG, "### access_token:" + (TextUtils.isEmpty(info.access_token) ? "" : "***"));
            TVCommonLog.i(TAG, "### nick:" + info.nick);
            TVCommonLog.i(TAG, "### logo:" + info.logo);
            TVCommonLog.i(TAG, "### thd_account_id:" + info.thd_account_id);
            TVCommonLog.i(TAG, "### thd_account_name:" + info.thd_account_name);

            TVCommonLog.i(TAG, "### kt_login:" + info.kt_login);
            TVCommonLog.i(TAG, "### vuserid:" + info.vuserid);
            TVCommonLog.i(TAG, "### vusession:" + (TextUtils.isEmpty(info.vusession) ? "" : "***"));
            TVCommonLog.i(TAG, "### kt_userid:" + info.kt_userid);
            TVCommonLog.i(TAG, "### main_login:" + info.main_login);
            TVCommonLog.i(TAG, "### is_login:" + info.is_login);

            TVCommonLog.i(TAG, "### is_expired:" + info.is_expired);
            TVCommonLog.i(TAG, "### nick_encode:" + info.nick_encode);

            TVCommonLog.i(TAG, "### md5:" + info.md5);
            TVCommonLog.i(TAG, "### timestamp:" + info.timestamp);
            TVCommonLog.i(TAG, "### AccountInfo print end-----------------------");
        }
    }

    /**
     * Writes one record into the given open database and returns true when an update ran or an
     * insert gave a row id other than -1. The caller owns the database and closes it afterwards.
     */
    private boolean writeAccountInfo(SQLiteDatabase database, AccountInfo info) {
        boolean status = false;
        if (database != null && info != null) {
            ContentValues values = new ContentValues();

            values.put("nick_encode", info.nick_encode);
            values.put("nick", info.nick);
            values.put("logo", info.logo);
            values.put("thd_account_name", info.thd_account_name);
            values.put("thd_account_id", info.thd_account_id);

            values.put("md5", info.md5);
            values.put("kt_login", info.kt_login);
            values.put("kt_userid", info.kt_userid);
            values.put("main_login", info.main_login);
            values.put("is_login", info.is_login);
            values.put("is_expired", info.is_expired);
            values.put("timestamp", info.timestamp);

            // When CommonConfigManager.sCount equals 1, the four identifier fields pass through
            // GuidDesCoder.encrypt before storage and reserved1 is set to "encrypt"; otherwise
            // they are stored as given with "notEncrypt". getAccountInfo reads this marker to
            // decide whether to decrypt, so the two must stay in step.
            if (CommonConfigManager.sCount == 1) {
                String Des_open_id = GuidDesCoder.encrypt(info.open_id);
                String Des_access_token = GuidDesCoder.encrypt(info.access_token);
                String Des_vuid = GuidDesCoder.encrypt(info.vuserid);
                String Des_vusession = GuidDesCoder.encrypt(info.vusession);
                values.put("open_id", Des_open_id);
                values.put("access_token", Des_access_token);
                values.put("vuserid", Des_vuid);
                values.put("vusession", Des_vusession);
                values.put("reserved1", "encrypt");
                TVCommonLog.i(TAG, "### setAccountInfo Des_open_id:" + Des_open_id);
                TVCommonLog.i(TAG, "### setAccountInfo Des_access_token:" + (TextUtils.isEmpty(Des_access_token) ? "" : "***"));
                TVCommonLog.i(TAG, "### setAccountInfo Des_vuserid:" + Des_vuid);
                TVCommonLog.i(TAG, "### setAccountInfo Des_vusession:" + (TextUtils.isEmpty(Des_vusession) ? "" : "***"));
            } else {
                values.put("open_id", info.open_id);
                values.put("access_token", info.access_token);
                values.put("vuserid", info.vuserid);
                values.put("vusession", info.vusession);
                values.put("reserved1", "notEncrypt");
            }

            // Probes for an existing row to choose between update and insert; the update has no
            // where clause, so every row is overwritten and the table keeps a single account.
            Cursor cursor = database.query("account", null, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                int updateRows = database.update("account", values, null, null);
                TVCommonLog.i(TAG, "### setAccountInfo.update, count = " + updateRows);
                status = true;
            } else {
                long rowId = database.insert("account", null, values);
                if (rowId == -1) {
                    TVCommonLog.e(TAG, "### setAccountInfo.insert failed");
                } else {
                    TVCommonLog.i(TAG, "### saveAccountInfo.insert OK");
                    status = true;
                }
            }

            if (cursor != null) {
                cursor.close();
            }
        }
        return status;
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        TVCommonLog.i(TAG, "### onUpgrade: " + oldVersion + " to " + newVersion);
        if (1 == oldVersion && 2 == newVersion)
        {
            try {
                // Read before the drop, because the old values are gone once the table is
                // recreated.
                AccountBaseInfo baseInfo = queryAccountBaseInfo(database);
                if (baseInfo != null) {
                    database.execSQL("DROP TABLE IF EXISTS account;");
                    database.execSQL("CREATE TABLE IF NOT EXISTS account (" +
                            "_id INTEGER PRIMARY KEY," +
                            "open_id TEXT," +
                            "access_token TEXT," +
                            "nick_encode TEXT," +
                            "nick TEXT," +
                            "logo TEXT," +
                            "thd_account_name TEXT," +
                            "thd_account_id TEXT," +
                            "md5 TEXT," +
                            "kt_login TEXT," +
                            "vuserid TEXT," +
                            "vusession TEXT," +
                            "kt_userid TEXT," +
                            "main_login TEXT," +
                            "is_login TEXT," +
                            "is_expired TEXT," +
                            "timestamp INTEGER," +
                            "reserved1 TEXT," +
                            "reserved2 TEXT" +
                            ");");

                    // A version 1 row without an open id or access token makes toAccountInfo
                    // return null, so the upgrade logs a failure and leaves the new table empty.
                    AccountInfo accountInfo = toAccountInfo(baseInfo);
                    // Writes through the database handed to onUpgrade; calling getWritableDatabase
                    // here would re-enter SQLiteOpenHelper while it is still opening this same
                    // database.
                    if (accountInfo != null && writeAccountInfo(database, accountInfo)) {
                        TVCommonLog.i(TAG, "### onUpgrade change from v1 to v2 success.");
                        printAccountInfo(accountInfo);
                    } else {
                        TVCommonLog.e(TAG, "### onUpgrade change from v1 to v2 failed.");
                    }
                } else {
                    database.execSQL("DROP TABLE IF EXISTS account;");
                    database.execSQL("CREATE TABLE IF NOT EXISTS account (" +
                            "_id INTEGER PRIMARY KEY," +
                            "open_id TEXT," +
                            "access_token TEXT," +
                            "nick_encode TEXT," +
                            "nick TEXT," +
                            "logo TEXT," +
                            "thd_account_name TEXT," +
                            "thd_account_id TEXT," +
                            "md5 TEXT," +
                            "kt_login TEXT," +
                            "vuserid TEXT," +
                            "vusession TEXT," +
                            "kt_userid TEXT," +
                            "main_login TEXT," +
                            "is_login TEXT," +
                            "is_expired TEXT," +
                            "timestamp INTEGER," +
                            "reserved1 TEXT," +
                            "reserved2 TEXT" +
                            ");");
                    TVCommonLog.i(TAG, "### onUpgrade change from v1 to v2 success, v1 no data.");
                }
            } catch (Exception e) {
                // A failed migration discards whatever was read and recreates an empty version 2
                // table, so no account is stored afterwards.
                TVCommonLog.e(TAG, "### onUpgrade change from v1 to v2 failed:" + e.toString());
                database.execSQL("DROP TABLE IF EXISTS account;");
                database.execSQL("CREATE TABLE IF NOT EXISTS account (" +
                        "_id INTEGER PRIMARY KEY," +
                        "open_id TEXT," +
                        "access_token TEXT," +
                        "nick_encode TEXT," +
                        "nick TEXT," +
                        "logo TEXT," +
                        "thd_account_name TEXT," +
                        "thd_account_id TEXT," +
                        "md5 TEXT," +
                        "kt_login TEXT," +
                        "vuserid TEXT," +
                        "vusession TEXT," +
                        "kt_userid TEXT," +
                        "main_login TEXT," +
                        "is_login TEXT," +
                        "is_expired TEXT," +
                        "timestamp INTEGER," +
                        "reserved1 TEXT," +
                        "reserved2 TEXT" +
                        ");");
            }
        }
        else
        {
            // Upgrade paths other than 1 to 2 do not migrate; the stored account is dropped.
            database.execSQL("DROP TABLE IF EXISTS account;");
            database.execSQL("CREATE TABLE IF NOT EXISTS account (" +
                    "_id INTEGER PRIMARY KEY," +
                    "open_id TEXT," +
                    "access_token TEXT," +
                    "nick_encode TEXT," +
                    "nick TEXT," +
                    "logo TEXT," +
                    "thd_account_name TEXT," +
                    "thd_account_id TEXT," +
                    "md5 TEXT," +
                    "kt_login TEXT," +
                    "vuserid TEXT," +
                    "vusession TEXT," +
                    "kt_userid TEXT," +
                    "main_login TEXT," +
                    "is_login TEXT," +
                    "is_expired TEXT," +
                    "timestamp INTEGER," +
                    "reserved1 TEXT," +
                    "reserved2 TEXT" +
                    ");");
        }

    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        TVCommonLog.i(TAG, "### onDowngrade: " + oldVersion + " to " + newVersion);
        db.execSQL("DROP TABLE IF EXISTS account;");
        db.execSQL("CREATE TABLE IF NOT EXISTS account (" +
                "_id INTEGER PRIMARY KEY," +
                "open_id TEXT," +
                "access_token TEXT," +
                "nick_encode TEXT," +
                "nick TEXT," +
                "logo TEXT," +
                "thd_account_name TEXT," +
                "thd_account_id TEXT," +
                "md5 TEXT," +
                "kt_login TEXT," +
                "vuserid TEXT," +
                "vusession TEXT," +
                "kt_userid TEXT," +
                "main_login TEXT," +
                "is_login TEXT," +
                "is_expired TEXT," +
                "timestamp INTEGER," +
                "reserved1 TEXT," +
                "reserved2 TEXT" +
                ");");
    }

    /**
     * Derives the short form from getAccountInfo, so it shares that method's caching and its
     * starting of the refresh checks; returns null only when getAccountInfo does.
     */
    public synchronized AccountBaseInfo getAccountBaseInfo() {
        TVCommonLog.i(TAG, "### getAccountInfoByDB");
        AccountBaseInfo accountInfo = null;
        AccountInfo accountInfoTmp = getAccountInfo();
        if (null != accountInfoTmp) {
            accountInfo = new AccountBaseInfo();
            accountInfo.isExpired = accountInfoTmp.is_expired;
            accountInfo.openId = accountInfoTmp.open_id;
            accountInfo.accessToken = accountInfoTmp.access_token;
            accountInfo.nick = accountInfoTmp.nick;
            accountInfo.face = accountInfoTmp.logo;
            accountInfo.thirdAccountId = accountInfoTmp.thd_account_id;
            accountInfo.thirdAccountName = accountInfoTmp.thd_account_name;
            accountInfo.timestamp = accountInfoTmp.timestamp;
        }

        return accountInfo;
    }

    /**
     * Removes every row, clears the stored "wxappid" value and resets the cache to logged-out
     * defaults with cached set to true, so later reads return defaults without opening the
     * database. If the database cannot be opened the cache is left as it was, but the cleanup
     * below still runs.
     */
    public synchronized void deleteAccount() {
        SQLiteDatabase db = getWritableDatabase();
        if (null == db) {
            TVCommonLog.e(TAG, "deleteAccount: db is NULL");
        } else {
            int count = db.delete("account", null, null);
            TVCommonLog.i(TAG, "deleteAccount , count = " + count);
            db.close();
            CommonShellAPI.setStringForKey("wxappid", "");

            resetAccountInfo(accountInfo);
            cached = true;
        }

        // Clears the cookie extension and play user info and stops the expiry check and token
        // refresh; NoClassDefFoundError is caught so a missing class does not escape from
        // deleteAccount.
        try {
            CommonCookie.clearKtExtend();
            CommonShellAPI.getmInstance().clearPlayUserInfo();
            LoginExpireChecker.stopLoginExpireCheck();
            TokenRefresher.stopTokenRefresh();
        } catch (NoClassDefFoundError e) {
            TVCommonLog.e(TAG, "deleteAccount, ex: " + e.toString());
        }
    }

    /**
     * Rejects input lacking an open id or access token, or whose timestamp is zero or negative,
     * before conversion; for example a timestamp of 0 returns false here even though
     * saveAccountInfo would have replaced it with the current time.
     */
    public synchronized Boolean saveAccountBaseInfo(AccountBaseInfo accountBaseInfo) {
        Boolean status = false;
        if ((null == accountBaseInfo) ||
                (TextUtils.isEmpty(accountBaseInfo.openId))||
                (TextUtils.isEmpty(accountBaseInfo.accessToken)) ||
                (accountBaseInfo.timestamp <= 0)) {
            TVCommonLog.e(TAG, "### saveAccount: userinfo error");
            return status;
        }

        AccountInfo accountInfo = toAccountInfo(accountBaseInfo);
        status = saveAccountInfo(accountInfo);
        if (!status) {
            TVCommonLog.e(TAG, "### saveAccountInfo1 failed.");
        }
        return status;
    }

    /**
     * Copies each field that resetAccountInfo sets; the String fields are immutable, so sharing
     * the references is enough.
     */
    private static void copyAccountInfo(AccountInfo source, AccountInfo to) {
        if ((null == source) || (null == to)) {
            return;
        }

        to.is_expired = source.is_expired;
        to.open_id = source.open_id;
        to.access_token = source.access_token;
        to.nick = source.nick;
        to.logo = source.logo;
        to.thd_account_id = source.thd_account_id;
        to.thd_account_name = source.thd_account_name;
        to.timestamp = source.timestamp;

        to.nick_encode = source.nick_encode;
        to.md5 = source.md5;
        to.kt_login = source.kt_login;
        to.vuserid = source.vuserid;
        to.vusession = source.vusession;
        to.kt_userid = source.kt_userid;
        to.main_login = source.main_login;
        to.is_login = source.is_login;
    }

    /**
     * Returns a fresh object each time so callers cannot change the cache through the returned
     * record.
     */
    private AccountInfo copyCachedAccountInfo() {
        AccountInfo info = new AccountInfo();
        if (null != accountInfo) {
            copyAccountInfo(accountInfo, info);
        }

        return info;
    }

    /**
     * Returns a copy of the stored account, or null when the database cannot be opened, the cursor
     * is null, or a read throws. The first successful load fills the cache and sets cached; later
     * calls return copies of the cache without reading the database.
     */
    public synchronized AccountInfo getAccountInfo() {
        TVCommonLog.i(TAG, "### getAccountInfo");
        if (cached) {//from mem
            TVCommonLog.i(TAG, "### getAccountInfo from mem");
            return copyCachedAccountInfo();
        }

        SQLiteDatabase db = getReadableDatabase();
        if (null == db) {
            TVCommonLog.e(TAG, "### getAccountInfo: db is NULL");
            return null;
        }

        AccountInfo info = null;
        Cursor cursor = db.query("account", null, null, null, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                // Values are read straight into the shared cache, so an exception partway leaves
                // it partly overwritten while cached stays false, and the next call reads the
                // database again.
                accountInfo.is_expired = cursor.getString(cursor.getColumnIndex("is_expired"));
                accountInfo.open_id = cursor.getString(cursor.getColumnIndex("open_id"));
                accountInfo.access_token = cursor.getString(cursor.getColumnIndex("access_token"));
                accountInfo.nick = cursor.getString(cursor.getColumnIndex("nick"));
                accountInfo.logo = cursor.getString(cursor.getColumnIndex("logo"));
                accountInfo.thd_account_id = cursor.getString(cursor.getColumnIndex("thd_account_id"));
                accountInfo.thd_account_name = cursor.getString(cursor.getColumnIndex("thd_account_name"));
                accountInfo.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));

                accountInfo.nick_encode = cursor.getString(cursor.getColumnIndex("nick_encode"));
                accountInfo.md5 = cursor.getString(cursor.getColumnIndex("md5"));
                accountInfo.kt_login = cursor.getString(cursor.getColumnIndex("kt_login"));
                accountInfo.vuserid = cursor.getString(cursor.getColumnIndex("vuserid"));
                accountInfo.vusession = cursor.getString(cursor.getColumnIndex("vusession"));
                accountInfo.kt_userid = cursor.getString(cursor.getColumnIndex("kt_userid"));
                accountInfo.main_login = cursor.getString(cursor.getColumnIndex("main_login"));
                accountInfo.is_login = cursor.getString(cursor.getColumnIndex("is_login"));

                //解密
                String isEncrypted = cursor.getString(cursor.getColumnIndex("reserved1"));
                // Only rows carrying the "encrypt" marker are decrypted; any other marker,
                // including null, leaves the four identifiers as stored.
                if ("encrypt".equalsIgnoreCase(isEncrypted)) {
                    accountInfo.open_id = GuidDesCoder.decrypt(accountInfo.open_id);
                    accountInfo.access_token = GuidDesCoder.decrypt(accountInfo.access_token);
                    accountInfo.vuserid = GuidDesCoder.decrypt(accountInfo.vuserid);
                    accountInfo.vusession = GuidDesCoder.decrypt(accountInfo.vusession);
                }
                cached = true;
                info = copyCachedAccountInfo();
            }

            // An empty table still counts as a successful load: the cache is reset to defaults and
            // marked cached, so the caller gets a logged-out record instead of null.
            if (cursor != null && cursor.getCount() == 0) {
                cached = true;
                resetAccountInfo(accountInfo);
                info = copyCachedAccountInfo();
            }
        } catch (Exception e) {
            TVCommonLog.e(TAG, "### getAccountInfo.Excption:" + e.toString());
            info = null;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            // The handle is closed after every load; the next getReadableDatabase call opens it
            // again.
            db.close();
        }

        // A cached call returns earlier, so this runs only after a database load. After an empty
        // table kt_login is "", so nothing is started; a stored "wx" login starts token refresh
        // and the expiry check.
        if ("qq".equalsIgnoreCase(accountInfo.kt_login) ||
                "vu".equalsIgnoreCase(accountInfo.kt_login) ||
                "ph".equalsIgnoreCase(accountInfo.kt_login) ||
                "wx".equalsIgnoreCase(accountInfo.kt_login)) {
            try {
                TokenRefresher.startTokenRefresh();
                LoginExpireChecker.startLoginExpireCheck(60 * 1000L);//1分钟检测一次
            } catch (NoClassDefFoundError e) {
                TVCommonLog.e(TAG, "getAccountInfo, ex: " + e.toString());
            }
        }
        return info;
    }

    /**
     * Validates, writes, then mirrors the record into the cache. Returns false for a null record,
     * an unknown login type, missing credentials for that type, or a failed write; a false return
     * leaves the cache untouched.
     */
    public synchronized Boolean saveAccountInfo(AccountInfo info) {
        boolean result = false;
        if (null == info) {
            TVCommonLog.e(TAG, "### saveAccountInfo: info null.");
            return result;
        }

        //check login type
        if (!"qq".equalsIgnoreCase(info.kt_login) &&
                !"vu".equalsIgnoreCase(info.kt_login) &&
                !"ph".equalsIgnoreCase(info.kt_login) &&
                !"wx".equalsIgnoreCase(info.kt_login)) {
            TVCommonLog.e(TAG, "### kt_login err:" + info.kt_login);
            return result;
        }

        // "qq" and "wx" logins need both open_id and access_token; for example kt_login "wx" with
        // an empty access token is rejected here.
        if (("qq".equalsIgnoreCase(info.kt_login) || "wx".equalsIgnoreCase(info.kt_login)) && ((TextUtils.isEmpty(info.open_id)) || (TextUtils.isEmpty(info.access_token)))) {
            TVCommonLog.e(TAG, "### saveAccountInfo: userinfo1 error.");
            return result;
        }

        // "vu" and "ph" logins need vuserid and vusession instead; their open_id and access_token
        // may be empty.
        if (("vu".equalsIgnoreCase(info.kt_login) || "ph".equalsIgnoreCase(info.kt_login)) && ((TextUtils.isEmpty(info.vuserid)) || (TextUtils.isEmpty(info.vusession)))) {
            TVCommonLog.e(TAG, "### saveAccountInfo: userinfo2 error.");
            return result;
        }

        // A zero or negative timestamp is replaced with the current time on the caller's own
        // object, so the caller sees the change after the call.
        if (info.timestamp <= 0) {
            info.timestamp = System.currentTimeMillis();
        }

        SQLiteDatabase db = getWritableDatabase();

        if (null == db) {
            TVCommonLog.e(TAG, "### saveAccountInfo getWritableDatabase err.");
        } else {
            result = writeAccountInfo(db, info);
            db.close();
        }

        // The cache changes only after a successful write, keeping memory and table in agreement;
        // each background check is stopped and then started again, so both restart on every
        // successful save.
        if (result) {
            copyAccountInfo(info, accountInfo);
            cached = true;
            try {
                LoginExpireChecker.stopLoginExpireCheck();
                LoginExpireChecker.startLoginExpireCheck(60 * 1000L);//1分钟检测一次
                TokenRefresher.stopTokenRefresh();
                TokenRefresher.startTokenRefresh();
            } catch (NoClassDefFoundError e) {
                TVCommonLog.e(TAG, "saveAccountInfo, ex: " + e.toString());
            }
        }

        return result;
    }

    /**
     * Each getter loads the account on first use, then reads the cache and turns a null field into
     * an empty string; if the load fails, cached stays false and the next getter call tries the
     * database again.
     */
    public synchronized String getKtLogin() {
        if (!cached) {
            getAccountInfo();
        }
        return accountInfo.kt_login == null ? "" : accountInfo.kt_login;
    }

    /**
     * Holds the decrypted value when the row carries the "encrypt" marker, since decryption
     * happens during the load rather than here.
     */
    public synchronized String getOpenId() {
        if (!cached) {
            getAccountInfo();
        }
        return accountInfo.open_id == null ? "" : accountInfo.open_id;
    }

    /**
     * Like getOpenId, returns the decrypted token for rows written with the "encrypt" marker.
     */
    public synchronized String getAccessToken() {
        if (!cached) {
            getAccountInfo();
        }
        return accountInfo.access_token == null ? "" : accountInfo.access_token;
    }

    /**
     * Empty for accounts saved through saveAccountBaseInfo or migrated from version 1, because the
     * short form carries no vuserid.
     */
    public synchronized String getVuserId() {
        if (!cached) {
            getAccountInfo();
        }
        return accountInfo.vuserid == null ? "" : accountInfo.vuserid;
    }

    /**
     * Decrypted during the load when the row carries the "encrypt" marker; empty for "qq" accounts
     * built from the short form.
     */
    public synchronized String getVusession() {
        if (!cached) {
            getAccountInfo();
        }

        return accountInfo.vusession == null ? "" : accountInfo.vusession;
    }

    /**
     * Never passed through GuidDesCoder in either direction, so it is returned exactly as stored.
     */
    public synchronized String getKtUserId() {
        if (!cached) {
            getAccountInfo();
        }

        return accountInfo.kt_userid == null ? "" : accountInfo.kt_userid;
    }

    /**
     * Holds "qq" for accounts saved through saveAccountBaseInfo or migrated from version 1.
     */
    public synchronized String getMainLogin() {
        if (!cached) {
            getAccountInfo();
        }
        return accountInfo.main_login == null ? "" : accountInfo.main_login;
    }

    /**
     * Comes from thirdAccountId for accounts built from the short form, and from the
     * "third_account_id" column for rows migrated from version 1.
     */
    public synchronized String getThirdAccountId() {
        if (!cached) {
            getAccountInfo();
        }

        return accountInfo.thd_account_id == null ? "" : accountInfo.thd_account_id;
    }
}
