/*
 * Receives the upload-log broadcast and turns it into a one-off BI event by passing its extras to
 * BIHelper.postBI. Intents with any other action are ignored.
 */
package com.bi.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BIBroadcastService extends BroadcastReceiver {

    private static final String TAG = "BIBroadcastService";

    private static final String ACTION_UPLOAD_LOG = "com.helios.middleware.bi.action.UPLOADLOG";
    private static final String KEY_LOG_URL = "LogUrl";
    private static final String KEY_STRATEGY = "Strategy";
    private static final String KEY_LOG_STRING = "LogString";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_UPLOAD_LOG.equals(intent.getAction())) {
            String logUrl = intent.getStringExtra(KEY_LOG_URL);
            // Strategy falls back to 0 when the sender left this extra out.
            int strategy = intent.getIntExtra(KEY_STRATEGY, 0);
            String logString = intent.getStringExtra(KEY_LOG_STRING);
            Log.d(TAG, "BIReceiver\uff0d\uff0d\uff0d\u300blogUrl : " + logUrl + " strategy : " + strategy);
            // Output is always 0 and format always 1 for events posted this way; only the URL,
            // strategy and log text come from the intent.
            BIHelper.postBI(logUrl, strategy, 0, 1, logString);
        }
    }
}
