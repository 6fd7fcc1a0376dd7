/*
 * Deferred start-up of the event store. It opens the database, then disables the store when the
 * data partition is nearly full or the database stays unusable after one delete-and-recreate,
 * reporting error code 1001 or 1002. On success it seeds the stored-event counter and passes the
 * count to StatController. For a database that was not rebuilt, it returns events left in sending
 * state to the queue and starts expiry cleanup. Finally it starts sending stored events if
 * reporting is enabled.
 */
package com.tencent.odk.client.storage;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.tencent.odk.client.b.ExceptionReportManager;
import com.tencent.odk.client.service.dispatch.StatController;
import com.tencent.odk.client.utils.Logger;

class DbInitJob extends BaseJob {

    final EventSqliteDao dao;

    public DbInitJob(EventSqliteDao store) {
        super(store, "DelayedLoadJob");
        this.dao = store;
    }

    @SuppressLint("NewApi")
    private boolean hasLowDiskSpace() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize;
        long availableBlocks;
        if (Build.VERSION.SDK_INT >= 18) {
            blockSize = stat.getBlockSizeLong();
            availableBlocks = stat.getAvailableBlocksLong();
        } else {
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
        }
        // Free bytes are block size times available blocks; 4096-byte blocks with 7 available give
        // 28672, below the 32768 threshold, so the store is disabled.
        return (blockSize * availableBlocks) < 32 * 1024;
    }

    @Override
    public void execute() {
        this.dao.init(dao.appContext);
        // The free-space check runs only below API 21; newer devices skip straight to the database
        // check.
        if (Build.VERSION.SDK_INT < 21 && hasLowDiskSpace()) {
            ExceptionReportManager.getInstance(
                    this.dao.appContext).reportExceptionSimple(null, 1002,
                    "there is no space in data partition, this will lost all local cache! ");
            this.dao.enabled = false;
            return;
        }

        boolean dbRebuild = false;
        // The first failed check deletes and recreates the database. Only a second failure
        // disables the store, and that path deletes the file again.
        if (!this.dao.checkDbStatus(false)) {
            this.dao.deleteDb(dao.appContext);
            this.dao.init(dao.appContext);
            if (!this.dao.checkDbStatus(true)) {
                this.dao.deleteDb(dao.appContext);
                ExceptionReportManager.getInstance(
                        this.dao.appContext).reportExceptionSimple(null, 1002,
                        "sqlite db can not use , this will lost all local cache! ");
                this.dao.enabled = false;
                return;
            }
            dbRebuild = true;
        }

        if (this.dao.db == null) {
            Logger.warn("sqlitedao init mdatabase is null");
            ExceptionReportManager.getInstance(
                    this.dao.appContext).reportExceptionSimple(null, 1001,
                    "sqlite dao init database is null");
            this.dao.enabled = false;
            return;
        }
        this.dao.enabled = true;

        // A rebuilt database is empty, so counting is skipped and zero is used.
        long count = dbRebuild ? 0 : this.dao.getDbEventCount();
        Logger.info("init local store has " + count + " records, dbRebuild : " + dbRebuild);
        this.dao.storedEventCount.set(count);
        StatController.getInstance(null).resendCachedRecords(count);

        // Recovery and cleanup only make sense for surviving data, so a rebuilt database skips
        // both.
        if (!dbRebuild) {
            this.dao.recoveryAllSendingEvents();
            this.dao.clearOverDataAsync();
        }
        if (StatController.getInstance(
                this.dao.appContext).isEventReportEnabled()) {
            this.dao.sendStoredEvents();//启动自发事件
        }
    }
}
