/*
 * Turns the count given at construction into a custom key-value event whose "stored_count"
 * property holds it, then marks the daily report as sent.
 */
package com.tencent.odk.client.service.dispatch;

import android.content.Context;

import com.tencent.odk.StatService;

import java.util.Properties;

/** Once a day, reports how many events the store held at start, then marks the report done. */
class ResendCachedTask implements Runnable {
    private final Context context;
    private final long storedCount;

    ResendCachedTask(Context context, long storedCount) {
        this.context = context;
        this.storedCount = storedCount;
    }

    @Override
    public void run() {
        Properties props = new Properties();
        props.setProperty("stored_count", String.valueOf(storedCount));
        StatService.trackCustomKVEvent(context, "odk_stored_records", props);
        // Runs only after tracking succeeds, so if trackCustomKVEvent throws, the mark is skipped.
        StatController.getInstance(context).markResendSent();
    }
}
