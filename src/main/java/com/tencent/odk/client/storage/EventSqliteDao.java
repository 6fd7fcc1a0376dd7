/*
 * Persists analytics events in a local SQLite "events" table and an "io_stat" table through one
 * shared instance whose database work is queued as job objects on a single executor. Queuing
 * methods such as storeEvents, insertException, deleteSentEvents and sendStoredEvents check the
 * enabled flag and their arguments on the caller's thread, then hand a job to the executor. The
 * package-private methods work directly on the shared db field and need it opened first, as
 * checkDbStatus does. Event rows carry status 1 (waiting, the only status queryEvents reads) or 2
 * (sending), with content stored encrypted and Base64-encoded. The in-memory counters
 * storedEventCount and sendingEventCount mirror the table and decide when sending is triggered and
 * when old rows are trimmed.
 */
package com.tencent.odk.client.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;

import com.tencent.odk.StatConfig;
import com.tencent.odk.client.b.ExceptionReportManager;
import com.tencent.odk.client.repository.ConfigRepository;
import com.tencent.odk.client.repository.ReportLimits;
import com.tencent.odk.client.service.dispatch.StatController;
import com.tencent.odk.client.utils.Rc4Cipher;
import com.tencent.odk.client.utils.FileCallback;
import com.tencent.odk.client.utils.Md5Utils;
import com.tencent.odk.client.utils.Logger;
import com.tencent.odk.client.utils.RunnerConfig;
import com.tencent.odk.client.utils.ScheduledPool;
import com.tencent.odk.client.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class EventSqliteDao {
    Context appContext;
    /**
     * Assigned by checkDbStatus through the helper's getWritableDatabase; the synchronous methods
     * here use it without a null check, and deleteDb closes it and sets it back to null.
     */
    SQLiteDatabase db;
    private EventDbHelper dbHelper;
    /**
     * Stays empty until init derives it; deleteDb passes the same name to Context.deleteDatabase.
     */
    private String dbName;
    /**
     * Wraps the normal scheduled pool; each asynchronous job of this class is submitted through
     * it.
     */
    private RunnerConfig executor;
    /**
     * 单例静态成员
     */
    private static volatile EventSqliteDao instance = null;
    /**
     * 恢复发送状态时使用
     */
    ContentValues statusValues;
    /**
     * 数据库中持久化的数据统计（用于周期性判断数据库中数据是否超标）
     */
    AtomicLong storedEventCount;
    /**
     * 事件的序列生成器
     */
    private AtomicInteger indexCounter;

    /**
     * Maps an event's in-memory index to the row id SQLite assigned when InsertEventsJob inserted
     * it; the initial capacity of 1000 is only a sizing hint.
     */
    SparseArray eventIdByIndex;

    /**
     * Rows believed to be in status 2; raised by markEventsSending and by InsertEventsJob for rows
     * stored as already sending, then compared with storedEventCount and the sending limit in
     * sendStoredEvents.
     */
    AtomicInteger sendingEventCount;

    /**
     * Checked by the queuing entry points such as storeEvents and sendStoredEvents; while false
     * they return without queuing anything.
     */
    volatile boolean enabled;

    /**
     * Number of oldest rows one clearOverDataSync pass removes, fixed at construction as one
     * twentieth of the store limit.
     */
    private int clearCount;
    /**
     * iostat 持久化的条数
     */
    volatile int ioStatCount;

    /**
     * io stat 操作时候 callback
     */
    FileCallback fileCallback = new IoStatSendCallback(this);

    /**
     * Resolves the database name and creates the helper; the name is computed only while empty, so
     * a repeat call reuses it but still replaces dbHelper with a new instance.
     */
    public void init(Context context) {
        if (TextUtils.isEmpty(dbName)) {
            // 默认命名规则：tencent_odk_<渠道ID>_<包名摘要>.db
            StringBuilder dbNameBuilder = new StringBuilder("tencent_odk");
            String packageName = context.getPackageName();
            String channelId = ConfigRepository.getChannelId(context);
            // The channel id is appended as returned, so a null id would appear as the text null;
            // only the package name is hashed.
            dbName = dbNameBuilder.append("_").append(channelId).append("_").append(Md5Utils.md5(packageName))
                    .append(".db").toString();
        }
        dbHelper = new EventDbHelper(context, dbName);
    }

    /**
     * Sets the counters and containers before the null check; the IllegalArgumentException is
     * thrown outside the try, so it reaches getInstance's caller and instance stays unset.
     */
    private EventSqliteDao(Context context) {
        enabled = true;
        indexCounter = new AtomicInteger(0);
        eventIdByIndex = new SparseArray(1000);
        sendingEventCount = new AtomicInteger(0);
        executor = new RunnerConfig(ScheduledPool.normalExecutor);
        statusValues = new ContentValues(1);
        // Starts at -1 rather than 0; sendStoredEvents stops only on exactly 0, so -1 does not
        // block sending, and clearOverDataSync treats it as below the limit.
        storedEventCount = new AtomicLong(-1);
        if (context == null) {
            throw new IllegalArgumentException("sqlite init context can not be null");
        }
        try {
            Context applicationContext = context.getApplicationContext();
            // Prefers the application context and falls back to the given one when
            // getApplicationContext returns null.
            appContext = applicationContext == null ? context : applicationContext;
            // Integer division: a limit of 10000 gives 500 rows per trim, while a limit under 20
            // gives 0 and a trim then deletes nothing because the subquery picks the smallest id.
            clearCount = StatConfig.getMaxStoreEventCount() / 20;
            // Database setup runs off the caller's thread; any exception here is logged and
            // reported and the constructed object is still returned.
            executor.execute(new DbInitJob(this));
        } catch (Throwable t) {
            Logger.error("sqlitedao init", t);
            ExceptionReportManager.getInstance(context).reportExceptionSimple(t,
                    1001, "sqlite dao init exception: " + t.toString());
        }
    }

    /**
     * 检测数据库的状态
     * 
     * @param openOnly true为只打开数据库
     * @return true 状态正常，false为异常丢弃
     */
    boolean checkDbStatus(boolean openOnly) {
        // Opens the database and, unless openOnly, proves it writable by inserting and deleting a
        // probe row with content test. Returns false when opening fails or the round trip fails; a
        // SQLiteFullException is only logged and leaves the result true.
        boolean checkOk = true;
        try {
            // The shared db field is assigned even for openOnly, so later synchronous methods use
            // this handle.
            db = this.dbHelper.getWritableDatabase();
            if (openOnly)
                return checkOk;
        } catch (Throwable t) {
            Logger.error("checkDbStatus", t);
            ExceptionReportManager.getInstance(StatController.getAppContext())
                    .reportExceptionWithTime(t, 7003,
                            "checkDbStatus  " + t.toString(), storedEventCount.get());
            return false;
        }

        try {
            ContentValues ct = new ContentValues();
            ct.put("content", "test");
            ct.put("send_count", Integer.valueOf(0));
            ct.put("status", Integer.valueOf(1));
            ct.put("timestamp", Long.valueOf(System.currentTimeMillis()));
            // The probe row and its deletion sit in one transaction, so the table ends up
            // unchanged either way.
            db.beginTransaction();
            long insertRetId = db.insertOrThrow("events", null, ct);
            int deleteId = db.delete("events", "content = ?", new String[] {"test"});
            db.setTransactionSuccessful();
            // Both results must be positive: an insert id of 0 or below, or nothing deleted, marks
            // the database as unusable.
            if (insertRetId > 0 && deleteId > 0) {
                Logger.info("db check ok");
            } else {
                // 丢弃db状态异常的SQLiteDatabase操作
                checkOk = false;
            }
        } catch (SQLiteFullException e) {
            Logger.alert("db is full");
        } catch (Throwable t) {
            Logger.error("checkDbStatus", t);
            ExceptionReportManager.getInstance(StatController.getAppContext())
                    .reportExceptionWithTime(t, 7003,
                            "checkDbStatus  " + t.toString(), storedEventCount.get());
            checkOk = false;
        } finally {
            try {
                // Runs even after an error so the transaction opened above is closed; without
                // setTransactionSuccessful the insert and delete are rolled back.
                db.endTransaction();
            } catch (Throwable t) {
                Logger.error("checkDbStatus endTransaction ", t);
                ExceptionReportManager.getInstance(StatController.getAppContext())
                        .reportExceptionWithTime(t, 7003,
                                "checkDbStatus  endTransaction " + t.toString(),
                                storedEventCount.get());
            }
        }

        return checkOk;
    }

    /**
     * Closes and clears the handle before deleting the file named by dbName, so db stays null
     * until checkDbStatus assigns it again.
     */
    void deleteDb(Context context) {
        if (db != null && db.isOpen()) {
            db.close();
            db = null;
        }
        context.deleteDatabase(dbName);
    }

    /**
     * Double-checked locking on the class with a volatile field yields one shared instance; only
     * the first successful call's context is used.
     */
    public static EventSqliteDao getInstance(Context context) {
        if (instance == null) {
            synchronized (EventSqliteDao.class) {
                if (instance == null) {
                    instance = new EventSqliteDao(context);
                }
            }
        }
        return instance;
    }

    /**
     * 存储事件到数据库（异步执行数据库操作，使用线程池）
     * 
     * @param events
     * @param canSendImmediately
     */
    public void storeEvents(final List events, final boolean canSendImmediately) {
        if (events == null || events.size() == 0 || !enabled)
            return;

        // Each element is cast to StatEvent, so a list of another type throws here on the caller's
        // thread before any job is queued.
        for (Object t : events) {
            StatEvent event = (StatEvent) t;
            // 序号从1开始
            event.setIndex(indexCounter.getAndIncrement() + 1);
            // These rows are stored directly as sending with one attempt counted, so queryEvents
            // does not select them until they are reset to status 1.
            if (canSendImmediately) {
                event.setStatus(2);
                event.setSendCount(1);
            }
        }
        // The same list object goes to the job, which reads it later; changing the list after this
        // call changes what gets stored.
        executor.execute(new InsertEventsJob(this, "storeEvents failed", events, canSendImmediately));
    }

    /**
     * 插入崩溃数据 (异步执行数据库操作，使用线程池)
     * 
     * @param crashEvent
     */
    public void insertException(final String crashEvent) {
        if (!enabled) {
            return;
        }
        ContentValues contentValues = new ContentValues();
        // Encoding runs on the caller's thread and only the insert is queued; crash rows start in
        // status 1 with zero attempts, the state queryEvents selects.
        contentValues.put("content", encodeContent(crashEvent));
        contentValues.put("send_count", Integer.valueOf(0));
        contentValues.put("status", Integer.valueOf(1));
        contentValues.put("timestamp", Long.valueOf(System.currentTimeMillis()));

        executor.execute(new InsertExceptionJob(this, "insertExceptionAsync", contentValues, crashEvent));
    }

    /**
     * 将要发送的事件设置成2，即发送状态，并自增其sendCount的值；
     * 
     * @param events 待更新的事件
     */
    int markEventsSending(List<StatEvent> events) {
        // Runs all updates in one transaction on the shared db, so a throw rolls every one of them
        // back; the return value is the number of rows matched by event_id.
        int markedCount = 0;

        long startTime = System.nanoTime();
        try {
            // 批量更新数据去更新status为正在发送数据状态，提高效率
            ContentValues values = new ContentValues(1);
            db.beginTransaction();
            for (StatEvent event : events) {
                values.clear();
                values.put("status", Integer.valueOf(2));
                // 每发送一次，发送次数自增
                values.put("send_count", Integer.valueOf(event.getSendCount() + 1));
                String selectString = "event_id = " + event.getEventId();
                int nums = db.update("events", values, selectString, null);
                markedCount += nums;

                // Zero rows means no row has this event_id; it is reported with the attempted
                // count and the loop continues with the next event.
                if (nums == 0) {
                    String errorDescription = "sendingEvent failed , selection : " + selectString
                            + " send times = " + (event.getSendCount() + 1);
                    Logger.warn(errorDescription);
                    ExceptionReportManager
                            .getInstance(StatController.getAppContext())
                            .reportExceptionWithTime(null, 7006,
                                    errorDescription,
                                    storedEventCount.get());
                } else {
                    sendingEventCount.getAndAdd(nums);
                    Logger.debug("sendingEvent event " + selectString + " send times = "
                            + (event.getSendCount() + 1)
                            + " successful ");
                }
            }
            db.setTransactionSuccessful();
        } catch (Throwable t) {
            Logger.error("sendingEvent", t);
            ExceptionReportManager.getInstance(StatController.getAppContext())
                    .reportExceptionWithTime(t, 7003,
                            "sendingEvent " + t.toString(), storedEventCount.get());
        } finally {
            try {
                db.endTransaction();
            } catch (Throwable t) {
                Logger.error("sendingEvent endTransaction", t);
                ExceptionReportManager
                        .getInstance(StatController.getAppContext())
                        .reportExceptionWithTime(
                                t,
                                7003,
                                "sendingEvent endTransaction " + t.toString(), storedEventCount.get());
            }
        }
        // Timing covers the whole transaction including commit; a run over the configured limit is
        // reported but the count is still returned.
        long time = System.nanoTime() - startTime;
        long consume = SystemUtils.nanosToMillis(time);
        if (consume > ReportLimits.getMaxConsumeMillis()) {
            ExceptionReportManager
                    .getInstance(StatController.getAppContext())
                    .reportExceptionWithTime(
                            null,
                            7004,
                            "sendingEvent excute too long  " + consume + " ms",
                            storedEventCount.get());
        }
        IoStatistics.recordUpdate(appContext, events.size(), markedCount, consume);
        return markedCount;
    }

    /**
     * 删除发送过的事件
     * 
     * @param events 数据批量操作
     */
    public void deleteSentEvents(List<StatEvent> events) {
        if (!enabled || events == null || events.size() == 0) {
            return;
        }
        executor.execute(new DeleteEventsJob(this, "deleteSentEvent", events));
    }

    public void recoverySendingEvents(List<StatEvent> sendingEvents) {
        if (!enabled || sendingEvents == null || sendingEvents.size() == 0)
            return;
        // The size is taken now and passed to the job alongside the list.
        final int sendingEventSize = sendingEvents.size();
        executor.execute(new RecoverSendingEventJob(this, "recoverySendingEvent", sendingEvents, sendingEventSize));
    }

    /**
     * Synchronous and unguarded: it needs db open and lets a database exception reach its caller.
     * Every status-2 row goes back to 1 so queryEvents can select it again; sendingEventCount is
     * not changed here.
     */
    final void recoveryAllSendingEvents() {

        // Reuses the shared one-entry ContentValues; putting the same key again overwrites it.
        statusValues.put("status", 1);
        long start = System.nanoTime();
        int recoveried = db.update("events", statusValues, "status=2", null);
        long end = System.nanoTime();
        Logger.debug("recoveryAllSendingEvent " + recoveried);
        long consume = SystemUtils.nanosToMillis(end - start);

        // The number of reset rows is passed as both requested and done, since the update itself
        // decides how many there were.
        IoStatistics.recordUpdate(appContext, recoveried, recoveried, consume);
        if (consume > ReportLimits.getMaxConsumeMillis()) {
            ExceptionReportManager
                    .getInstance(StatController.getAppContext())
                    .reportExceptionWithTime(
                            null,
                            7004,
                            "recoveryAllSendingEvent excute too long  " + consume + " ms",
                            storedEventCount.get());
        }
    }

    /**
     * 当前交互中持久化数据统计
     */
    public long getStoredEventCount() {
        // In-memory figure kept by inserts and trims; getDbEventCount reads the table itself.
        return storedEventCount.get();
    }

    final long getDbEventCount() {
        // Runs a COUNT over the table, independent of storedEventCount, and needs db open.
        return DatabaseUtils.queryNumEntries(db, "events");
    }

    List queryEvents(int limit) {
        // Returns up to limit waiting rows with decoded content; reading leaves their status at 1,
        // and markEventsSending is what moves them to 2. On an exception the events decoded so far
        // are returned and the cursor is still closed.
        List<StatEvent> statEvents = new ArrayList<StatEvent>();
        Cursor cursor = null;
        try {
            // 采集数据库查询数据的时间，在超时的时候进行记录上报
            long start = System.nanoTime();
            // No ORDER BY is given, so SQLite decides which waiting rows fill the limit.
            cursor = db.query("events", null, "status=1", null, null, null, null,
                    Integer.toString(limit));
            long end = System.nanoTime();
            long consume = SystemUtils.nanosToMillis(end - start);
            if (consume > ReportLimits.getMaxConsumeMillis()) {
                ExceptionReportManager
                        .getInstance(StatController.getAppContext())
                        .reportExceptionWithTime(
                                null,
                                7004,
                                "queryEvent excute too long  " + consume + " ms",
                                storedEventCount.get());
            }

            if (SystemUtils.moveToFirstSafely(cursor)) {
                do {
                    long eid = cursor.getLong(cursor.getColumnIndex("event_id"));
                    String content = decodeContent(cursor.getString(
                            cursor.getColumnIndex("content")));
                    int status = cursor.getInt(cursor.getColumnIndex("status"));
                    int send_count = cursor.getInt(cursor.getColumnIndex("send_count"));
                    long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                    statEvents.add(new StatEvent(eid, content, status, send_count, timestamp));
                } while (cursor.moveToNext());
            }
            // 记录查询条数与耗时
            IoStatistics.recordQuery(appContext, cursor == null ? 0 : cursor.getCount(), consume == 0 ? 1 : consume,
                    storedEventCount.get());
        } catch (Throwable t) {
            Logger.error("queryEvent", t);
            ExceptionReportManager.getInstance(StatController.getAppContext())
                    .reportExceptionSimple(t, 7003,
                            "queryEvent " + t.toString());
        } finally {
            SystemUtils.closeQuietly(cursor);
        }
        return statEvents;
    }

    /**
     * Reverses encodeContent: Base64-decodes the UTF-8 bytes, decrypts them with Rc4Cipher and
     * rebuilds a UTF-8 string; if either step throws, the input is returned unchanged.
     */
    public static String decodeContent(String content) {
        if (content == null) {
            return null;
        }
        String ret = content;
        // android.util.Base64 exists only from API level 8, so older devices keep content as
        // stored.
        if (Build.VERSION.SDK_INT >= 8) {
            try {
                ret = new String(Rc4Cipher.decryptPrimaryKey(Base64.decode(content.getBytes("UTF-8"), Base64.DEFAULT)),
                        "UTF-8");
            } catch (Throwable t) {
                Logger.error("decode error", t);
                // 记录sqlite错误（解base64、解密）个数
                ExceptionReportManager.getInstance(StatController.getAppContext())
                        .reportExceptionSimple(t, 1004,
                                "sqlite decode error " + t.toString());
            }
        }
        return ret;
    }

    /**
     * Encrypts the UTF-8 bytes with Rc4Cipher, then Base64-encodes them; on failure or below API
     * level 8 the raw text is stored, so the table can hold a mix of encoded and plain content.
     */
    public static String encodeContent(String content) {
        if (content == null) {
            return null;
        }
        String ret = content;
        if (Build.VERSION.SDK_INT >= 8) {
            try {
                ret = new String(Base64.encode(Rc4Cipher.encryptPrimaryKey(content.getBytes("UTF-8")),
                        Base64.DEFAULT), "UTF-8");
            } catch (Throwable t) {
                Logger.error("encode error", t);
                // 记录sqlite错误（加密、base64编码）个数
                ExceptionReportManager.getInstance(StatController.getAppContext())
                        .reportExceptionSimple(t, 1003,
                                "sqlite encode error " + t.toString());
            }
        }
        return ret;
    }

    /**
     * Trims the oldest rows once storedEventCount reaches the configured maximum and returns how
     * many were deleted; runs on the shared db and lets database errors reach the caller.
     */
    final int clearOverDataSync() {
        int deleteCount = 0;
        if (this.storedEventCount.get() < StatConfig.getMaxStoreEventCount()) {
            return 0;
        }

        Logger.debug("Too many events stored in db " + this.storedEventCount.get());

        long start = System.nanoTime();
        // The subquery skips clearCount ids and returns the next one, and every smaller id is
        // deleted: with clearCount 500 it returns the 501st smallest id and removes the 500 oldest
        // rows. With no more than clearCount rows it yields NULL and nothing matches.
        deleteCount = db
                .delete(
                        "events",
                        "event_id< (select event_id from events order by event_id asc limit "
                                + clearCount
                                + " , 1)",
                        null);

        long end = System.nanoTime();
        // 安全累加
        this.storedEventCount.getAndAdd(-deleteCount);

        // Deleting fewer than clearCount, for example when the table holds no more than clearCount
        // rows, is reported as a failure.
        if (deleteCount != clearCount) {
            String errorDescription = "clearOverDataSync failed , need delete count is " + clearCount
                    + " , real delete count is " + deleteCount;
            Logger.warn(errorDescription);
            ExceptionReportManager
                    .getInstance(StatController.getAppContext())
                    .reportExceptionWithTime(null, 7006, errorDescription,
                            storedEventCount.get());
        } else {
            Logger.info("clearOverData Delete " + deleteCount + " events in db.");
        }
        long consume = SystemUtils.nanosToMillis(end - start);

        if (consume > ReportLimits.getMaxConsumeMillis()) {
            ExceptionReportManager
                    .getInstance(StatController.getAppContext())
                    .reportExceptionWithTime(
                            null,
                            7004,
                            "clearOverData excute too long " + consume + " ms",
                            storedEventCount.get());
        }

        IoStatistics.recordDelete(appContext, clearCount, deleteCount, consume);
        return deleteCount;
    }

    final void clearOverDataAsync() {
        // Queues the trim; InsertEventsJob calls this after a batch leaves the count at or above
        // the limit.
        executor.execute(new ClearOverDataJob(this, "clearOverDataAsync"));
    }

    /**
     * 发送数据的接口
     */
    public void sendStoredEvents() {
        if (!enabled) {
            return;
        }

        // Each guard avoids queuing a send: nothing stored, everything already sending (for
        // example 40 stored and 40 sending), or the number sending at or above the configured
        // maximum.
        if (storedEventCount.get() == 0) {
            return;
        }

        // 全部事件都在发送中时，不再触发send events
        if (storedEventCount.get() == sendingEventCount.get()) {
            return;
        }

        // 发送中的事件过多时不再触发发送
        if (sendingEventCount.get() >= ReportLimits.getMaxSendingCount()) {
            return;

        }

        // Saved io_stat rows are submitted before the event send job.
        sendStoredIoStat();

        executor.execute(new SendStoredEventsJob(this, "sendStoredEvent"));
    }

    final void initIoStatTable() {
        // Creates io_stat if absent and loads its row count into ioStatCount; above 100 rows it
        // deletes the oldest 20 once, and ioStatCount is not lowered by that trim. Exceptions are
        // logged and reported, not thrown.
        try {
            db.execSQL(
                    "create table if not exists io_stat(event_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, content TEXT)");
            this.ioStatCount = (int) DatabaseUtils.queryNumEntries(db, "io_stat");
            Logger.debug("there has " + this.ioStatCount + " in io_stat table");
            if (this.ioStatCount > 100)
                this.clearIoStatOverData();
        } catch (Exception e) {
            Logger.error("initIoStatTable operator", e);
            ExceptionReportManager.getInstance(StatController.getAppContext())
                    .reportExceptionWithTime(e, 7003,
                            "initIoStatTable operator " + e.toString(), storedEventCount.get());
        }
    }

    final void clearIoStatOverData() {
        int clearIostatCount = 20;
        // Same subquery pattern as clearOverDataSync with a fixed 20: ids below the 21st smallest
        // are deleted, that is the oldest 20 rows, or none when the table has 20 or fewer.
        int deletedCount = db
                .delete(
                        "io_stat",
                        "event_id< (select event_id from io_stat order by event_id asc limit "
                                + clearIostatCount
                                + " , 1)",
                        null);
        Logger.debug("delete " + deletedCount + " record from io_stat table");
    }

    /**
     * 保存到db字符串到db
     * 
     * @param content
     */
    protected void saveIoStatContent(String content) {
        if (!enabled)
            return;
        executor.execute(new SaveIoStatJob(this, "saveIoStatContent", content));
    }

    /**
     * 发送io_stat
     */
    protected void sendStoredIoStat() {
        // An ioStatCount of 0 queues nothing; sendStoredEvents calls this before each event send.
        if (!enabled || ioStatCount == 0)
            return;
        executor.execute(new SendStoredIoStatJob(this, ""));
    }
}
