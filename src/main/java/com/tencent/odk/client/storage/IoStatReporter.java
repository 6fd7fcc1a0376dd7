/*
 * Runs once per statistics cycle on the scheduled pool, turning the counters of the shared
 * IoStatistics into one query-string payload. If reporting is off or nothing was recorded, it
 * clears the scheduled flag and stops, which lets the next record call start a fresh cycle.
 * Otherwise it queues itself for the next cycle, builds the payload and resets the counters. It
 * then saves the payload to the local event store when there is no network, or passes it to
 * IoStatUploader on the data executor.
 */
package com.tencent.odk.client.storage;

import android.os.Build;

import com.tencent.odk.StatConfig;
import com.tencent.odk.client.repository.AppRepository;
import com.tencent.odk.client.repository.ConfigRepository;
import com.tencent.odk.client.service.dispatch.NetworkInfo2;
import com.tencent.odk.client.service.dispatch.StatController;
import com.tencent.odk.client.utils.Logger;
import com.tencent.odk.client.utils.ScheduledPool;
import com.tencent.odk.client.utils.SystemUtils;

import java.util.concurrent.TimeUnit;

class IoStatReporter implements Runnable {
    final IoStatistics stats;

    IoStatReporter(IoStatistics stats) {
        this.stats = stats;
    }

    @Override
    public void run() {
        // Clearing scheduled here ends the chain, since this run does not reschedule; the next
        // recordInsert, recordUpdate, recordDelete or recordQuery call in IoStatistics schedules a
        // new reporter.
        if (!StatController.getInstance(null).isEventReportEnabled()) {
            stats.scheduled.compareAndSet(true, false);
            return;
        }
        // An idle cycle, with zero calls of all four kinds, also ends the chain instead of sending
        // an all-zero report.
        if (stats.queryTimes == 0 && stats.updateTimes == 0 && stats.deleteTimes == 0
            && stats.insertTimes == 0) {
            stats.scheduled.compareAndSet(true, false);
            Logger.debug("no sql operator, cancel io statistics");
            return;
        }
        // Rescheduling this same instance before building the payload keeps one reporter alive per
        // active period; the delay is the statistics cycle in milliseconds.
        ScheduledPool.scheduledExecutor.schedule(this, StatConfig.getStatisticsCycle(),
            TimeUnit.MILLISECONDS);
        // The payload is built before the reset so it captures this cycle's totals. The reset then
        // starts the next window from zero, which addInsert and its siblings read as an unset
        // minimum.
        String reportData = buildReportPayload();
        stats.resetCounters();

        // 无网络时先存入本地，否则直接上报
        if (!NetworkInfo2.getInstance(stats.context).isConnected()) {
            EventSqliteDao.getInstance(stats.context).saveIoStatContent(reportData);
        } else {
            // Passing this lets the uploader reach stats.ioCallback for the response.
            ScheduledPool.executeDataTask(new IoStatUploader(this, reportData));
        }
    }

    /**
     * Every value is appended as key=value joined by ampersands, and the whole string goes through
     * SystemUtils.sanitizeField before being logged and returned. Model, manufacturer and
     * fingerprint have '&' replaced with '-' so they cannot split a field. cTime is whole seconds,
     * so 12345 ms gives 12. dbCount is the stored event count at build time, and _dc is a random
     * number at the end.
     */
    private String buildReportPayload() {
        StringBuilder builder = new StringBuilder(300);
        builder.append("BossId=YOUR_BOSS_ID&Pwd=YOUR_BOSS_PWD&appkey=")
            .append(AppRepository.getAppKey(stats.context));
        StatController controller = StatController.getInstance(stats.context);
        String data = SystemUtils.sanitizeField(builder.append("&omgid=").append(controller.getDeviceId())
            .append("&android_id=").append(AppRepository.getAndroidId(stats.context))
            .append("&imei=").append(AppRepository.getDeviceId(stats.context))
            .append("&mac=").append(ConfigRepository.getMacAddress(stats.context))
            .append("&model=").append(Build.MODEL.replaceAll("&", "-")).append("&mf=")
            .append(Build.MANUFACTURER.replaceAll("&", "-")).append("&os=").append("1")
            .append("&os_ver=").append(Build.VERSION.RELEASE).append("&sdk_ver=")
            .append("5.1.9.008").append("&app_ver=")
            .append(AppRepository.getAppVersion(stats.context)).append("&ch=")
            .append(StatConfig.getInstallchannel(stats.context)).append("&cTime=")
            .append(System.currentTimeMillis() / 1000l).append("&rom=")
            .append(Build.FINGERPRINT.replaceAll("&", "-")).append("&op=")
            .append(ConfigRepository.getOperatorName(stats.context)).append("&cn=")
            .append(ConfigRepository.getCountryCode(stats.context)).append("&ct=")
            .append(ConfigRepository.getNetworkType(stats.context)).append("&process_name=")
            .append(ConfigRepository.getProcessName(stats.context)).append("&availableRomSize=")
            .append(ConfigRepository.getAvailableRomSize()).append("&dbCount=")
            .append(EventSqliteDao.getInstance(stats.context).getStoredEventCount())
            .append("&insert_times=").append(stats.insertTimes).append("&real_insert_count=")
            .append(stats.realInsertCount).append("&need_insert_count=")
            .append(stats.needInsertCount).append("&insert_total_time=")
            .append(stats.insertTotalTime).append("&insert_min_time=").append(stats.insertMinTime)
            .append("&insert_max_time=").append(stats.insertMaxTime).append("&insert_ok_times=")
            .append(stats.insertOkTimes).append("&insert_failed_times=")
            .append(stats.insertFailedTimes).append("&insert_not_total_completed_times=")
            .append(stats.insertNotCompletedTimes).append("&update_times=")
            .append(stats.updateTimes).append("&real_update_count=").append(stats.realUpdateCount)
            .append("&need_update_count=").append(stats.needUpdateCount)
            .append("&update_total_time=").append(stats.updateTotalTime).append("&update_min_time=")
            .append(stats.updateMinTime).append("&update_max_time=").append(stats.updateMaxTime)
            .append("&update_ok_times=").append(stats.updateOkTimes).append("&update_failed_times=")
            .append(stats.updateFailedTimes).append("&update_not_total_completed_times=")
            .append(stats.updateNotCompletedTimes).append("&delete_times=")
            .append(stats.deleteTimes).append("&real_delete_count=").append(stats.realDeleteCount)
            .append("&need_delete_count=").append(stats.needDeleteCount)
            .append("&delete_total_time=").append(stats.deleteTotalTime).append("&delete_min_time=")
            .append(stats.deleteMinTime).append("&delete_max_time=").append(stats.deleteMaxTime)
            .append("&delete_ok_times=").append(stats.deleteOkTimes).append("&delete_failed_times=")
            .append(stats.deleteFailedTimes).append("&delete_not_total_completed_times=")
            .append(stats.deleteNotCompletedTimes).append("&query_times=").append(stats.queryTimes)
            .append("&query_total_time=").append(stats.queryTotalTime).append("&query_min_time=")
            .append(stats.queryMinTime).append("&query_max_time=").append(stats.queryMaxTime)
            .append("&query_count=").append(stats.queryCount).append("&query_db_count=")
            .append(stats.queryDbCount).append("&_dc=")
            .append(Math.random()).toString());
        Logger.debug("io stat : " + data);
        return data;
    }
}
