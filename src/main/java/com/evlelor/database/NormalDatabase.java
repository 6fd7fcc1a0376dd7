/*
 * Keeps one process-wide instance that registers the moretv_kids_db database with the storage
 * manager, sets itself as that database's create and upgrade listener, and binds nine table names
 * to operation objects. When the database is first created, onCreate runs every table object's
 * CREATE statement in turn on the same handle. onUpgrade only logs the versions and alters
 * nothing. onCreate dereferences the table fields, so it relies on the constructor having set all
 * of them.
 */
package com.evlelor.database;

import android.database.sqlite.SQLiteDatabase;

import com.app.dbop.AccountOperation;
import com.app.dbop.HistoryRecordOperation;
import com.app.dbop.MessageRecordOperation;
import com.app.dbop.PlayRecordStore;
import com.app.dbop.ProgramReservationStorage;
import com.app.dbop.ShortVideoCollectStore;
import com.app.dbop.StarAttentionOperation;
import com.app.dbop.TagReservationOperation;
import com.app.dbop.CollectRecordDao;
import com.lib.core.CoreInitializer;
import com.lib.service.Logger;
import com.lib.storage.StorageManager;
import com.lib.tc.storage.provider.DatabaseHelper.ChangeListener;

public class NormalDatabase implements ChangeListener {
    private static final String TAG = "NormalDatabase";
    /**
     * Stays null until the first getInstance call.
     */
    private static NormalDatabase instance;

    private HistoryRecordTable historyTable;
    private MessageRecordTable messageTable;
    private PlayRecordTable playRecordTable;
    private ProgramReservationTable programReservationTable;
    private StarAttentionTable starAttentionTable;
    private MyReserveTagTable myReserveTagTable;
    private CollectRecordTable collectRecordTable;
    private AccountInfoTable accountInfoTable;
    private ShortVideoCollectTable shortVideoCollectTable;
    private boolean listening;

    /**
     * Synchronized on the class, so concurrent first calls build the instance, and register the
     * database, only once.
     */
    public static synchronized NormalDatabase getInstance() {
        if (instance == null) {
            instance = new NormalDatabase();
        }
        return instance;
    }


    private NormalDatabase() {
        // Every later call in this class names the database by this same string.
        CoreInitializer.getStorageManager().registerDatabase("moretv_kids_db", 1, 4);
        // Listens before any table is bound: a query on a bound table opens the database, and an
        // open without the listener would create it without its tables.
        registerListener();
        // Each field is null on entry to the constructor, so every block below runs once. The
        // table name given to bindSqliteStorage has to match the name in that table's CREATE
        // statement, here historyRecord.
        if (historyTable == null) {
            historyTable = new HistoryRecordTable();
            StorageManager.getInstance().bindSqliteStorage("moretv_kids_db", "historyRecord", new HistoryRecordOperation());
        }

        if (messageTable == null) {
            messageTable = new MessageRecordTable();
            StorageManager.getInstance().bindSqliteStorage("moretv_kids_db", "messageRecord", new MessageRecordOperation());
        }

        if (playRecordTable == null) {
            playRecordTable = new PlayRecordTable();
            StorageManager.getInstance().bindSqliteStorage("moretv_kids_db", "playRecord", new PlayRecordStore());
        }

        if (programReservationTable == null) {
            programReservationTable = new ProgramReservationTable();
            StorageManager.getInstance().bindSqliteStorage("moretv_kids_db", "programReservation", new ProgramReservationStorage());
        }

        if (starAttentionTable == null) {
            starAttentionTable = new StarAttentionTable();
            StorageManager.getInstance().bindSqliteStorage("moretv_kids_db", "starAttention", new StarAttentionOperation());
        }

        if (myReserveTagTable == null) {
            myReserveTagTable = new MyReserveTagTable();
            StorageManager.getInstance().bindSqliteStorage("moretv_kids_db", "myReserveTag", new TagReservationOperation());
        }

        if (collectRecordTable == null) {
            collectRecordTable = new CollectRecordTable();
            StorageManager.getInstance().bindSqliteStorage("moretv_kids_db", "collectRecord", new CollectRecordDao());
        }

        if (accountInfoTable == null) {
            accountInfoTable = new AccountInfoTable();
            StorageManager.getInstance().bindSqliteStorage("moretv_kids_db", "accountInfo", new AccountOperation());
        }

        // Last of the nine bindings. A new table needs a field set here and a line in onCreate;
        // otherwise it is bound but never created.
        if (shortVideoCollectTable == null) {
            shortVideoCollectTable = new ShortVideoCollectTable();
            StorageManager.getInstance().bindSqliteStorage("moretv_kids_db", "shortVideoCollect", new ShortVideoCollectStore());
        }

    }

    /**
     * Wires onCreate and onUpgrade below to the database, once however often it is called.
     */
    public synchronized void registerListener() {
        // listening is set before the storage call, so if that call throws, later calls do not
        // retry it.
        if (!listening) {
            listening = true;
            CoreInitializer.getStorageManager().setSQLiteCreateOrOnUpgradeListener("moretv_kids_db", this);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.getInstance().log(TAG, "NormalDatabase create database");
        // Each table's onCreate runs on the same db handle in this order; an exception in one
        // stops the rest. accountInfo's statement has no IF NOT EXISTS, so this callback works
        // only on a database without that table.
        historyTable.onCreate(db);
        messageTable.onCreate(db);
        playRecordTable.onCreate(db);
        programReservationTable.onCreate(db);
        starAttentionTable.onCreate(db);
        myReserveTagTable.onCreate(db);
        collectRecordTable.onCreate(db);
        accountInfoTable.onCreate(db);
        shortVideoCollectTable.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only logs, for example "oldVersion = 1, newVersion = 2". No table's onUpgrade is called,
        // so an existing database keeps the columns it was created with.
        Logger.getInstance().log(TAG, "oldVersion = " + oldVersion + ", newVersion = " + newVersion);
    }
}
