/*
 * Routes one generated log by its strategy code. Count strategies store the row and then queue a
 * count check. Immediate strategies either hand the row straight to AppenderTask when the config
 * allows upload on wifi, or store a copy whose logs array is cut to its first entry. Schedule
 * strategies launch nothing here.
 */
package com.bi.server.strategy;

import android.text.TextUtils;
import android.util.Log;

import com.bi.server.BIManager;
import com.bi.server.config.BiConfig;
import com.bi.server.database.DbSchema.StrategyRow;
import com.bi.server.dispatch.EventLauncher;
import com.bi.server.task.AppenderTask;
import com.bi.server.task.CountTask;
import com.bi.server.task.StoreAndTrimTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class StrategyDispatcher {

	static String TAG = "StrategyDispatcher";

	/**
	 * Synchronized on the class, so dispatches from different threads run one at a time.
	 */
	public synchronized static void dispatch(String tag, int strategy,
			int outputType, int format, String payload) {
		StrategyType strategyType = StrategyType.fromCode(strategy);
		BiConfig config = BIManager.getInstance().getConfigStore();
		// An empty tag falls back to the configured log URL.
		String url = TextUtils.isEmpty(tag) ? config.getLogUrl() : tag;
		Log.v(TAG, "excStrategy...... " + strategy);
		switch (strategyType) {
		case SCHEDULE:
		case SCHEDULE_PERSISTENCE:
		case COUNT_SCHEDULE:
		case COUNT_SCHEDULE_PERSISTENCE:
            break;
		case COUNT:
		case COUNT_PERSISTENCE:
			// Stores the row first, then CountTask queues a COUNT trigger so QueueCountTask can
			// check whether enough rows have built up.
			EventLauncher.launch(new StrategyRow(url, payload, strategy,
					outputType, "", true, format), null, new StoreAndTrimTask(),
					new CountTask());
			Log.v(TAG, "COUNT_PERSISTENCE......");
			break;
		case IMMEDIATELY:
		case IMMEDIATELY_PERSISTENCE:
            StrategyRow item = new StrategyRow(url, payload, strategy, outputType, "", false, format);
            // name carries the body that AppenderTask and QueueCountTask read; on wifi the full
            // payload skips storage.
            if (config.isUploadOnWifi()){
                item.name = item.data;
                EventLauncher.launch(item, null, new AppenderTask());
            }else {
                String changed = rebaseBi(item.data);
                // An empty result means the payload had no usable logs array, so nothing is
                // stored.
                if (TextUtils.isEmpty(changed)) {
                    return;
                }
                item.data = changed;
                item.name = item.data;
                EventLauncher.launch(item, null, new StoreAndTrimTask());
            }
            Log.v(TAG, "excStrategy......" + strategyType.name());
            break;
		default:
			EventLauncher.launch(new StrategyRow(url, payload, strategy,
					outputType, "", true, format), null, new StoreAndTrimTask(),
                    new CountTask());
            break;
		}
	}

    // replaces the "logs" array with its first entry; returns "" on failure
    public static String rebaseBi(String log){
        String res = "";
        try {
            // Example: {"logs":[{"a":1},{"b":2}]} becomes {"logs":{"a":1}}; an empty array throws
            // at getJSONObject(0) and yields "".
            JSONObject jb = new JSONObject(log);
            JSONArray ja = jb.getJSONArray("logs");
            JSONObject item = ja.getJSONObject(0);
            jb.put("logs",item);
            res = jb.toString();
        } catch (Exception e) {
            Log.v(TAG, "rebaseBi......" + e.getMessage());
        }
        return res;
    }

}
