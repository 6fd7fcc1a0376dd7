/*
 * Keeps three process-wide event counters (recorded for sending, sent and failed) in static
 * AtomicLongs, so any thread can add to them without locking. Send results are also logged with
 * their cost in milliseconds, and the Context arguments are never read. The batch methods go
 * through the single-send ones, so batch and single sends add to the same totals.
 */
package com.tencent.odk.client.monitor;

import android.content.Context;

import com.tencent.odk.client.utils.Logger;

import java.util.concurrent.atomic.AtomicLong;

/** Counts of events handed to sending, and of sends that worked or failed, with their times. */
public class SendMonitor {
    private static final AtomicLong RECORDED = new AtomicLong();
    private static final AtomicLong SENT = new AtomicLong();
    private static final AtomicLong FAILED = new AtomicLong();

    /**
     * Adds count as given, so a batch of 5 raises the recorded total by 5; nothing here resets the
     * counters.
     */
    public static void record(Context context, int count) {
        RECORDED.addAndGet(count);
    }

    public static void sendSucceeded(Context context, int count, int costMs) {
        SENT.addAndGet(count);
        Logger.debug("send ok: " + count + " events in " + costMs + " ms");
    }

    public static void sendFailed(Context context, int count, int code, int costMs) {
        FAILED.addAndGet(count);
        Logger.warn("send failed: " + count + " events, code " + code + ", " + costMs + " ms");
    }

    public static void batchSendSucceeded(Context context, int count, int costMs) {
        sendSucceeded(context, count, costMs);
    }

    /**
     * code is only logged; it does not change which counter moves.
     */
    public static void batchSendFailed(Context context, int count, int code, int costMs) {
        sendFailed(context, count, code, costMs);
    }

    public static long getRecordedCount() {
        return RECORDED.get();
    }

    public static long getSentCount() {
        return SENT.get();
    }

    public static long getFailedCount() {
        return FAILED.get();
    }
}
