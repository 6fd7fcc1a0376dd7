/*
 * Keeps a single SQLite store of exception reports that could not be sent yet, and hands them out
 * one at a time for resending. getInstance builds the only instance, which opens and self-tests
 * the database, recreating the file if the test fails, then purges rows from other SDK versions
 * and trims the table. saveException merges repeats by md5, getOneStoredException marks each
 * returned row as in flight in sendingIds, markSendFailed releases that mark after a failed send,
 * and deleteException removes a row. exceptionCount tracks the row count so the table can be cut
 * back once it passes 5000 rows.
 */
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

public class ExceptionDbHelper extends SQLiteOpenHelper
{

  /**
   * Published only after initDatabase finishes; volatile so the unlocked first check in
   * getInstance sees a fully built helper.
   */
  private static volatile ExceptionDbHelper instance;
  /**
   * Set by checkDbStatus; if it stays null, ready stays false and saveException, deleteException
   * and getOneStoredException return early.
   */
  private SQLiteDatabase database;
  private volatile Boolean ready = Boolean.FALSE;
  /**
   * Approximate row count, reset by countExceptions and adjusted by each insert and delete, used
   * to decide when to trim past 5000 rows.
   */
  private AtomicLong exceptionCount = new AtomicLong(0L);
  /**
   * Static so removeDatabase can name the file; it is set before the helper is constructed.
   */
  private static String dbName;
  // ids of stored exceptions currently handed out for sending
  private Set sendingIds = new HashSet(100);

  private ExceptionDbHelper(Context context,
      String name)
  {
    // Schema version 1; opening a file that records a higher version runs onDowngrade, which
    // rebuilds the table.
    super(context, name, null, 1);
  }

  public static ExceptionDbHelper getInstance(Context context)
  {
    // Double-checked locking: the outer check avoids the lock once built, the inner one stops two
    // threads that both saw null from each building a helper.
    if (instance == null)
      synchronized (ExceptionDbHelper.class)
      {
        if (instance == null)
        {
          dbName = getDatabaseName(context);
          ExceptionDbHelper helper = new ExceptionDbHelper(context, getDatabaseName(context));
          // Setup runs before the instance is published, so no caller gets a helper that is still
          // opening.
          helper.initDatabase(context);
          instance = helper;
        }
      }
    return instance;
  }

  private void initDatabase(Context context)
  {
    // A failed self-test deletes the file and reopens without testing, so onCreate builds a fresh,
    // empty table.
    if (!checkDbStatus(false))
    {
      removeDatabase(context);
      checkDbStatus(true);
    }
    // Null here means even the reopen failed, and the helper then stays not ready.
    if (this.database != null)
    {
      this.ready = Boolean.TRUE;
      deleteExceptionsOfOtherSdk("5.1.9.008");
      countExceptions();
      if (this.exceptionCount.get() > 5000L)
        deleteOldestExceptions();
    }
  }

  private static String getDatabaseName(Context context)
  {
    return "odk_" + ConfigRepository.getDbNameTag(context) + "_exception.db";
  }

  @Override
  public void onCreate(SQLiteDatabase db)
  {
    db
        .execSQL("create table if not exists exception(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, content TEXT,md5 TEXT, last_occur_time LONG, occur_times INTEGER, sdk_version TEXT, status INTEGER, times INTEGER)");
    // The md5 index is dropped, leaving only the last_occur_time index that the trim query sorts
    // on.
    db.execSQL("DROP INDEX IF EXISTS md5_idx");
    db
        .execSQL("CREATE INDEX if not exists occur_time_idx ON exception(last_occur_time)");
  }

  /**
   * With the version fixed at 1 there is nothing to migrate.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db,
      int oldVersion, int newVersion)
  {
  }

  @Override
  public void onDowngrade(SQLiteDatabase db,
      int oldVersion, int newVersion)
  {
    // Discards all stored rows before recreating the schema.
    db.execSQL("DROP TABLE IF EXISTS exception");
    db.execSQL("DROP INDEX IF EXISTS occur_time_idx");
    db.execSQL("DROP INDEX IF EXISTS md5_idx");
    onCreate(db);
  }

  /**
   * A repeat of an md5 that is stored and not in flight only bumps that row's times and
   * last_occur_time; anything else becomes a new row, followed by a trim if the count passed 5000.
   * Example: a fourth identical error on a row with times 3 leaves one row with times 4.
   */
  protected void saveException(ExceptionRecord record)
  {
    if (!this.ready.booleanValue())
      return;
    if (hasLocalRecord(record))
    {
      updateException(record);
    }
    else
    {
      ContentValues values = toContentValues(record);
      // insert returns -1 on failure, so the counter grows only for rows actually written.
      if (this.database.insert("exception", null, values) != -1L)
      {
        this.exceptionCount.getAndIncrement();
        Logger.debug("save exception " + record + " successful");
      }
      else
      {
        Logger.debug("save exception " + record + " failed");
      }
      if (this.exceptionCount.get() > 5000L)
        deleteOldestExceptions();
    }
  }

  /**
   * Relies on hasLocalRecord having copied the row's id and times into record; times is written as
   * that copied value plus one.
   */
  private void updateException(ExceptionRecord record)
  {
    ContentValues values = new ContentValues();
    values.put("times",
        Integer.valueOf(record.getTimes() + 1));
    values.put("last_occur_time",
        Long.valueOf(System.currentTimeMillis()));
    int updated = this.database.update("exception", values, "_id="
        + record.getId(), null);
    Logger.debug("update exception sending where _id = " + record.getId()
        + " md5 : " + record.getMd5() + " times "
        + values.getAsInteger("times") + " "
        + (updated == 0 ? " failed " : " successful"));
  }

  // looks for a stored record with the same md5 that is not being sent and copies its id and times
  private boolean hasLocalRecord(ExceptionRecord record)
  {
    Cursor cursor = null;
    try
    {
      cursor = this.database.query(
          "exception",
          new String[] { "_id", "times" },
          "md5=? ",
          new String[] { record
              .getMd5() }, null, null, null);
      if (SystemUtils.moveToFirstSafely(cursor))
        do
        {
          long id = cursor.getLong(cursor
              .getColumnIndex("_id"));
          // In-flight rows are skipped, so a new occurrence of an error that is being sent goes
          // into a new row instead.
          if (!this.sendingIds.contains(Long.valueOf(id)))
          {
            record.setId(id);
            record.setTimes(cursor
                .getInt(cursor.getColumnIndex("times")));
            return true;
          }
        }
        while (cursor.moveToNext());
      return false;
    }
    catch (Throwable t)
    {
      // Any query error counts as no match, so the caller inserts the record as new.
      Logger.error("localHasThisException", t);
      return false;
    }
    finally
    {
      SystemUtils.closeCursor(cursor);
    }
  }

  private ContentValues toContentValues(ExceptionRecord record) {
    ContentValues values = new ContentValues();
    values.put("content", record.getContent());
    values.put("md5", record.getMd5());
    values.put("last_occur_time",
        Long.valueOf(record.getLastOccurTime()));
    values.put("times", Integer.valueOf(record.getTimes()));
    values.put("sdk_version", "5.1.9.008");
    values.put("status", Integer.valueOf(2));
    return values;
  }

  /**
   * Resets the counter from the real row count, correcting drift from the incremental updates.
   */
  protected long countExceptions() {
    long count = DatabaseUtils.queryNumEntries(this.database, "exception");
    this.exceptionCount.set(count);
    Logger.debug("there has " + count + " exception");
    return count;
  }

  protected void deleteExceptionsOfOtherSdk(String sdkVersion) {
    // In SQL, != does not match NULL, so rows whose sdk_version is NULL are kept.
    int deleted = this.database.delete("exception", "sdk_version !=? ",
        new String[] { sdkVersion });
    this.exceptionCount.getAndAdd(-deleted);
    Logger.debug("delete last sdk exception " + deleted);
  }

  /**
   * The subquery picks the 501st-smallest last_occur_time (offset 500, one row), and every row at
   * or below it is deleted, so at least 501 of the oldest rows go, more on ties. Example: 5001
   * rows leave at most 4500; with 500 or fewer rows the subquery yields NULL and nothing is
   * deleted.
   */
  public void deleteOldestExceptions() {
    int deleted = this.database
        .delete(
            "exception",
            "last_occur_time <= (select last_occur_time from exception order by last_occur_time asc limit "
                + 500L + " , 1)", null);
    Logger.debug("delete too old exception " + deleted);
    this.exceptionCount.getAndAdd(-deleted);
  }

  public void deleteException(ExceptionRecord record) {
    if (!this.ready.booleanValue())
      return;
    long id = record.getId();
    int deleted = this.database.delete("exception", "_id=" + id, null);
    this.exceptionCount.getAndAdd(-deleted);
    Logger.debug("delete exception "
        + record.getId()
        + (deleted == 0 ? " failed" : " successful"));
  }

  /**
   * Returns the first row read that is not in flight and marks it. The limit grows with the
   * in-flight set: with 3 ids in flight it reads up to 6 rows, and if every row read is in flight
   * the result is null.
   */
  public ExceptionRecord getOneStoredException() {
    Cursor cursor = null;
    if (!this.ready.booleanValue())
      return null;
    String limit = "1";
    if (this.sendingIds.size() != 0)
      limit = String.valueOf(2 * this.sendingIds.size());
    try {
      cursor = this.database.query("exception", null, null, null, null, null,
          null, limit);
      if (SystemUtils.moveToFirstSafely(cursor))
        do {
          long id = cursor.getLong(cursor
              .getColumnIndex("_id"));
          if (!this.sendingIds.contains(Long.valueOf(id))) {
            ExceptionRecord record = new ExceptionRecord();
            record.setId(id);
            record.setContent(cursor.getString(cursor
                .getColumnIndex("content")));
            record.setLastOccurTime(cursor.getLong(cursor
                .getColumnIndex("last_occur_time")));
            String md5 = cursor.getString(cursor
                .getColumnIndex("md5"));
            record.setMd5(md5);
            record.setTimes(cursor.getInt(cursor
                .getColumnIndex("times")));
            // From here on, hasLocalRecord and later calls skip this row until markSendFailed
            // removes the id.
            this.sendingIds.add(Long.valueOf(id));
            Logger.debug("get one exception id :" + id + " md5: " + md5);
            return record;
          }
        }
        while (cursor.moveToNext());
    }
    catch (Throwable t) {
      Logger.error("getOneStoredException", t);
      return null;
    } finally {
      SystemUtils.closeCursor(cursor);
    }
    return null;
  }

  /**
   * The row stays stored; only its in-flight mark is cleared, so getOneStoredException can return
   * it again.
   */
  public void markSendFailed(ExceptionRecord record) {
    long id = record.getId();
    Logger.debug("exception id :" + record.getId() + " send failed ");
    this.sendingIds.remove(Long.valueOf(id));
  }

  private void removeDatabase(Context context)
  {
    // The open handle is closed before the file is deleted.
    if ((this.database != null) && (this.database.isOpen()))
    {
      this.database.close();
      this.database = null;
    }
    context.deleteDatabase(dbName);
  }

  // opens the writable database; unless only opening is asked for, verifies it with a test insert and delete
  private boolean checkDbStatus(boolean openOnly)
  {
    try
    {
      // Opening may run onCreate or onDowngrade; if opening throws, the result is false.
      this.database = getWritableDatabase();
      if (openOnly)
        return true;
    }
    catch (Throwable t)
    {
      Logger.error("checkDbStatus", t);
      return false;
    }
    try
    {
      // Self-test: a row is inserted and deleted in one committed transaction, leaving the table
      // as before; it passes only if the insert gave a positive row id and at least one row was
      // deleted.
      ContentValues values = new ContentValues();
      values.put("content", "test");
      values.put("md5", "test");
      values.put("last_occur_time",
          Long.valueOf(System.currentTimeMillis()));
      values.put("times", Integer.valueOf(1));
      values.put("sdk_version", "5.1.9.008");
      values.put("status", Integer.valueOf(2));
      this.database.beginTransaction();
      long rowId = this.database
          .insertOrThrow("exception", null, values);
      int deleted = this.database.delete("exception", "md5 = ?",
          new String[] { "test" });
      this.database.setTransactionSuccessful();
      if ((rowId > 0L) && (deleted > 0))
      {
        Logger.info("db check ok");
        return true;
      }
      return false;
    } catch (SQLiteFullException e) {
      // A full disk passes the check, so initDatabase keeps the existing file rather than deleting
      // it.
      Logger.critical("db is full");
      return true;
    } catch (Throwable t) {
      Logger.error("checkDbStatus", t);
    } finally {
      try {
        // Commits if setTransactionSuccessful was reached and rolls back otherwise.
        this.database.endTransaction();
      } catch (Exception e) {
        Logger.warn("checkDbStatus endTransaction", e);
      }
    }
    return false;
  }
}
