package com.tencent.odk.client.b;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.odk.client.repository.ConfigRepository;
import com.tencent.odk.client.utils.Logger;
import com.tencent.odk.client.utils.SystemUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Singleton SQLite store for exception reports waiting to be sent. It holds at most about 5000
 * rows because the oldest rows are trimmed once that count is passed.
 */
public class ExceptionDbHelper extends SQLiteOpenHelper
{

  /**
   * Instance is volatile so the double-checked locking in getInstance only publishes a helper
   * after initDatabase has finished with it.
   */
  private static volatile ExceptionDbHelper instance;
  private SQLiteDatabase database;
  /**
   * Every public read or write returns early while this is FALSE, so no query runs before
   * initDatabase has opened the database.
   */
  private volatile Boolean ready = Boolean.FALSE;
  /**
   * Cached row count that moves with each insert and delete, so the 5000-row cap is checked
   * without running a COUNT query on every save.
   */
  private AtomicLong exceptionCount = new AtomicLong(0L);
  private static String dbName;
  // ids of stored exceptions currently handed out for sending
  private Set sendingIds = new HashSet(100);

  private ExceptionDbHelper(Context paramContext,
      String paramString)
  {
    super(paramContext, paramString, null, 1);
  }

  public static ExceptionDbHelper getInstance(Context paramContext)
  {
    if (instance == null)
      synchronized (ExceptionDbHelper.class)
      {
        if (instance == null)
        {
          // Kept static because removeDatabase deletes the file by this name.
          dbName = getDatabaseName(paramContext);
          ExceptionDbHelper helper = new ExceptionDbHelper(paramContext, getDatabaseName(paramContext));
          helper.initDatabase(paramContext);
          instance = helper;
        }
      }
    return instance;
  }

  private void initDatabase(Context paramContext)
  {
    if (!checkDbStatus(false))
    {
      // A failed check deletes the database file, so it is rebuilt through onCreate when it is
      // next opened.
      removeDatabase(paramContext);
      checkDbStatus(true);
    }
    if (this.database != null)
    {
      this.ready = Boolean.TRUE;
      // Rows tagged with any other SDK version are dropped before counting, so the count and the
      // cap only cover rows this version writes.
      deleteExceptionsOfOtherSdk("5.1.9.008");
      countExceptions();
      if (this.exceptionCount.get() > 5000L)
        deleteOldestExceptions();
    }
  }

  /**
   * Example: a tag of "x" gives "odk_x_exception.db".
   */
  private static String getDatabaseName(Context paramContext)
  {
    return "odk_" + ConfigRepository.getDbNameTag(paramContext) + "_exception.db";
  }

  @Override
  public void onCreate(SQLiteDatabase paramSQLiteDatabase)
  {
    paramSQLiteDatabase
        .execSQL("create table if not exists exception(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, content TEXT,md5 TEXT, last_occur_time LONG, occur_times INTEGER, sdk_version TEXT, status INTEGER, times INTEGER)");
    paramSQLiteDatabase.execSQL("DROP INDEX IF EXISTS md5_idx");
    paramSQLiteDatabase
        .execSQL("CREATE INDEX if not exists occur_time_idx ON exception(last_occur_time)");
  }

  /**
   * The constructor fixes the schema version at 1, so no upgrade step runs.
   */
  @Override
  public void onUpgrade(SQLiteDatabase paramSQLiteDatabase,
      int paramInt1, int paramInt2)
  {
  }

  /**
   * A downgrade throws away every stored row and rebuilds the schema from onCreate.
   */
  @Override
  public void onDowngrade(SQLiteDatabase paramSQLiteDatabase,
      int paramInt1, int paramInt2)
  {
    paramSQLiteDatabase.execSQL("DROP TABLE IF EXISTS exception");
    paramSQLiteDatabase.execSQL("DROP INDEX IF EXISTS occur_time_idx");
    paramSQLiteDatabase.execSQL("DROP INDEX IF EXISTS md5_idx");
    onCreate(paramSQLiteDatabase);
  }

  protected void saveException(ExceptionRecord paramExceptionRecord)
  {
    if (!this.ready.booleanValue())
      return;
    // hasLocalRecord copies the matched row's id and times into the record, and updateException
    // relies on both.
    if (hasLocalRecord(paramExceptionRecord))
    {
      updateException(paramExceptionRecord);
    }
    else
    {
      ContentValues localContentValues = toContentValues(paramExceptionRecord);
      if (this.database.insert("exception", null, localContentValues) != -1L)
      {
        // The count only grows when insert succeeds. Insert returns -1 on failure.
        this.exceptionCount.getAndIncrement();
        Logger.debug("save exception " + paramExceptionRecord + " successful");
      }
      else
      {
        Logger.debug("save exception " + paramExceptionRecord + " failed");
      }
      // The cap is only checked after an insert. An update never adds a row.
      if (this.exceptionCount.get() > 5000L)
        deleteOldestExceptions();
    }
  }

  private void updateException(ExceptionRecord paramExceptionRecord)
  {
    ContentValues localContentValues = new ContentValues();
    // Example: a stored times of 3 is written back as 4. Moving last_occur_time to now also keeps
    // the row out of the next oldest-row trim.
    localContentValues.put("times",
        Integer.valueOf(paramExceptionRecord.getTimes() + 1));
    localContentValues.put("last_occur_time",
        Long.valueOf(System.currentTimeMillis()));
    int i = this.database.update("exception", localContentValues, "_id="
        + paramExceptionRecord.getId(), null);
    Logger.debug("update exception sending where _id = " + paramExceptionRecord.getId()
        + " md5 : " + paramExceptionRecord.getMd5() + " times "
        + localContentValues.getAsInteger("times") + " "
        + (i == 0 ? " failed " : " successful"));
  }

  // looks for a stored record with the same md5 that is not being sent and copies its id and times
  private boolean hasLocalRecord(ExceptionRecord paramExceptionRecord)
  {
    Cursor localCursor = null;
    try
    {
      localCursor = this.database.query(
          "exception",
          new String[] { "_id", "times" },
          "md5=? ",
          new String[] { paramExceptionRecord
              .getMd5() }, null, null, null);
      if (SystemUtils.moveToFirstSafely(localCursor))
        do
        {
          long l = localCursor.getLong(localCursor
              .getColumnIndex("_id"));
          // Rows whose send is in flight are skipped, so a new occurrence is not folded into them.
          if (!this.sendingIds.contains(Long.valueOf(l)))
          {
            paramExceptionRecord.setId(l);
            paramExceptionRecord.setTimes(localCursor
                .getInt(localCursor.getColumnIndex("times")));
            boolean bool = true;
            return bool;
          }
        }
        while (localCursor.moveToNext());
      // No match and a query error both return false, so the caller inserts a new row.
      return false;
    }
    catch (Throwable localThrowable)
    {
      Logger.error("localHasThisException", localThrowable);
      return false;
    }
    finally
    {
      SystemUtils.closeCursor(localCursor);
    }
  }

  private ContentValues toContentValues(ExceptionRecord paramExceptionRecord) {
    ContentValues localContentValues = new ContentValues();
    localContentValues.put("content", paramExceptionRecord.getContent());
    localContentValues.put("md5", paramExceptionRecord.getMd5());
    localContentValues.put("last_occur_time",
        Long.valueOf(paramExceptionRecord.getLastOccurTime()));
    localContentValues.put("times", Integer.valueOf(paramExceptionRecord.getTimes()));
    // Every row is tagged with the current version, and deleteExceptionsOfOtherSdk relies on that
    // tag at startup.
    localContentValues.put("sdk_version", "5.1.9.008");
    localContentValues.put("status", Integer.valueOf(2));
    return localContentValues;
  }

  protected long countExceptions() {
    long l = DatabaseUtils.queryNumEntries(this.database, "exception");
    this.exceptionCount.set(l);
    Logger.debug("there has " + l + " exception");
    return l;
  }

  protected void deleteExceptionsOfOtherSdk(String paramString) {
    int i = this.database.delete("exception", "sdk_version !=? ",
        new String[] { paramString });
    // The count drops by the number of rows actually deleted, not by one per call.
    this.exceptionCount.getAndAdd(-i);
    Logger.debug("delete last sdk exception " + i);
  }

  public void deleteOldestExceptions() {
    // Deletes every row whose last_occur_time is at or below the 501st oldest (offset 500).
    // Example: 5001 rows with distinct times leave 4500, and ties on that time delete more. With
    // 500 rows or fewer the subquery is NULL and nothing is deleted.
    int i = this.database
        .delete(
            "exception",
            "last_occur_time <= (select last_occur_time from exception order by last_occur_time asc limit "
                + 500L + " , 1)", null);
    Logger.debug("delete too old exception " + i);
    this.exceptionCount.getAndAdd(-i);
  }

  public void deleteException(ExceptionRecord paramExceptionRecord) {
    if (!this.ready.booleanValue())
      return;
    long l = paramExceptionRecord.getId();
    int i = this.database.delete("exception", "_id=" + l, null);
    this.exceptionCount.getAndAdd(-i);
    Logger.debug("delete exception "
        + paramExceptionRecord.getId()
        + (i == 0 ? " failed" : " successful"));
  }

  /**
   * Returns one stored row that is not in flight and records its id in sendingIds. Returns null
   * when not ready, when there are no such rows, or on error.
   */
  public ExceptionRecord getOneStoredException() {
    Cursor localCursor = null;
    if (!this.ready.booleanValue())
      return null;
    String str = "1";
    if (this.sendingIds.size() != 0)
      str = String.valueOf(2 * this.sendingIds.size());
    try {
      localCursor = this.database.query("exception", null, null, null, null, null,
          null, str);
      if (SystemUtils.moveToFirstSafely(localCursor))
        do {
          long l = localCursor.getLong(localCursor
              .getColumnIndex("_id"));
          if (!this.sendingIds.contains(Long.valueOf(l))) {
            ExceptionRecord localExceptionRecord = new ExceptionRecord();
            localExceptionRecord.setId(l);
            localExceptionRecord.setContent(localCursor.getString(localCursor
                .getColumnIndex("content")));
            localExceptionRecord.setLastOccurTime(localCursor.getLong(localCursor
                .getColumnIndex("last_occur_time")));
            String str2 = localCursor.getString(localCursor
                .getColumnIndex("md5"));
            localExceptionRecord.setMd5(str2);
            localExceptionRecord.setTimes(localCursor.getInt(localCursor
                .getColumnIndex("times")));
            this.sendingIds.add(Long.valueOf(l));
            Logger.debug("get one exception id :" + l + " md5: " + str2);
            ExceptionRecord localExceptionRecord1 = localExceptionRecord;
            return localExceptionRecord1;
          }
        }
        while (localCursor.moveToNext());
    }
    catch (Throwable localThrowable) {
      Logger.error("getOneStoredException", localThrowable);
      return null;
    } finally {
      SystemUtils.closeCursor(localCursor);
    }
    return null;
  }

  /**
   * Only releases the id so the row can be fetched or merged again. The row itself stays stored.
   */
  public void markSendFailed(ExceptionRecord paramExceptionRecord) {
    long l = paramExceptionRecord.getId();
    Logger.debug("exception id :" + paramExceptionRecord.getId() + " send failed ");
    this.sendingIds.remove(Long.valueOf(l));
  }

  private void removeDatabase(Context paramContext)
  {
    // The open handle is closed before the file is deleted.
    if ((this.database != null) && (this.database.isOpen()))
    {
      this.database.close();
      this.database = null;
    }
    paramContext.deleteDatabase(dbName);
  }

  // opens the writable database; unless only opening is asked for, verifies it with a test insert and delete
  private boolean checkDbStatus(boolean paramBoolean)
  {
    try
    {
      this.database = getWritableDatabase();
      if (paramBoolean)
        return true;
    }
    catch (Throwable localThrowable1)
    {
      Logger.error("checkDbStatus", localThrowable1);
      return false;
    }
    try
    {
      ContentValues localContentValues = new ContentValues();
      localContentValues.put("content", "test");
      localContentValues.put("md5", "test");
      localContentValues.put("last_occur_time",
          Long.valueOf(System.currentTimeMillis()));
      localContentValues.put("times", Integer.valueOf(1));
      localContentValues.put("sdk_version", "5.1.9.008");
      localContentValues.put("status", Integer.valueOf(2));
      // The test insert and the test delete share one transaction. The delete removes every row
      // whose md5 is "test".
      this.database.beginTransaction();
      long l = this.database
          .insertOrThrow("exception", null, localContentValues);
      int i = this.database.delete("exception", "md5 = ?",
          new String[] { "test" });
      this.database.setTransactionSuccessful();
      // The check passes only when the insert gave a positive row id and at least one row was
      // deleted.
      if ((l > 0L) && (i > 0))
      {
        Logger.info("db check ok");
        return true;
      }
      return false;
    } catch (SQLiteFullException localSQLiteFullException) {
      Logger.critical("db is full");
      return true;
    } catch (Throwable localThrowable2) {
      Logger.error("checkDbStatus", localThrowable2);
    } finally {
      try {
        // endTransaction sits in finally so the transaction is closed on every path, including the
        // early returns. If it fails, that failure is only logged.
        this.database.endTransaction();
      } catch (Exception localException2) {
        Logger.warn("checkDbStatus endTransaction", localException2);
      }
    }
    return false;
  }
}
