package com.tencent.odk.client.storage;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.tencent.odk.client.b.ExceptionReportManager;
import com.tencent.odk.client.service.dispatch.StatController;
import com.tencent.odk.client.utils.Logger;

/**
 * Opens the database, rebuilding it once if the first switch fails, then loads the stored count
 * and starts resending.
 */
class DbInitJob extends BaseJob {

    final EventSqliteDao store5;

    public DbInitJob(EventSqliteDao store) {
        super(store, "DelayedLoadJob");
        this.store5 = store;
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
        // Free space below 32 KiB counts as low. For example, 4096-byte blocks × 7 available
        // blocks is 28672 bytes, which is low.
        return (blockSize * availableBlocks) < 32 * 1024;
    }

    @Override
    public void execute() {
        this.store5.init(store5.appContext);
        // The disk space check runs only below API 21. When space is low the store stays
        // uninitialized, so every BaseJob becomes a no-op.
        if (Build.VERSION.SDK_INT < 21 && hasLowDiskSpace()) {
            ExceptionReportManager.getInstance(
                    this.store5.appContext).reportExceptionSimple(null, 1002,
                    "there is no space in data partition, this will lost all local cache! ");
            this.store5.enabled = false;
            return;
        }

        boolean dbRebuild = false;
        // First failure: delete and recreate the database. A second failure leaves the store
        // uninitialized.
        if (!this.store5.checkDbStatus(false)) {
            this.store5.deleteDb(store5.appContext);
            this.store5.init(store5.appContext);
            if (!this.store5.checkDbStatus(true)) {
                this.store5.deleteDb(store5.appContext);
                ExceptionReportManager.getInstance(
                        this.store5.appContext).reportExceptionSimple(null, 1002,
                        "sqlite db can not use , this will lost all local cache! ");
                this.store5.enabled = false;
                return;
            }
            dbRebuild = true;
        }

        if (this.store5.db == null) {
            Logger.warn("sqlitedao init mdatabase is null");
            ExceptionReportManager.getInstance(
                    this.store5.appContext).reportExceptionSimple(null, 1001,
                    "sqlite dao init database is null");
            this.store5.enabled = false;
            return;
        }
        this.store5.enabled = true;

        // A rebuilt database starts empty, so the count is 0 and no stale sending flags need
        // clearing.
        long count = dbRebuild ? 0 : this.store5.getDbEventCount();
        Logger.info("init local store has " + count + " records, dbRebuild : " + dbRebuild);
        this.store5.storedEventCount.set(count);
        StatController.getInstance(null).resendCachedRecords(count);

        if (!dbRebuild) {
            this.store5.recoveryAllSendingEvents();
            this.store5.clearOverDataAsync();
        }
        if (StatController.getInstance(
                this.store5.appContext).isEventReportEnabled()) {
            this.store5.sendStoredEvents();//启动自发事件
        }
    }
}
