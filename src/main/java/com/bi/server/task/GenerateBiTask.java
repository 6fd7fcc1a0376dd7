/*
 * Turns one raw log into an upload payload and routes it. doTask builds the payload with
 * buildPayload, which for the BISDK_2 format may call filterLog; filterLog can reject the log or
 * rewrite params.strategy to the immediate code, and that rewritten value then decides whether
 * logs becomes an array. A non-empty payload is dispatched locally through StrategyDispatcher,
 * while remote requests register a beat instead.
 */
package com.bi.server.task;

import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.bi.server.BIManager;
import com.bi.server.BeatManager;
import com.bi.server.config.BiConfig;
import com.bi.server.database.BiStorage;
import com.bi.server.database.DbSchema;
import com.bi.server.strategy.StrategyDispatcher;
import com.bi.server.strategy.StrategyType;
import com.lib.trans.event.http.EventTask;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GenerateBiTask extends EventTask {
	static final String TAG = "GenerateBiTask";

	/**
	 * Set by inputs before doTask; doTask and the payload helpers read it, and filterLog may
	 * change its strategy.
	 */
	BiTaskParams params;

	@SuppressWarnings("unchecked")
	@Override
	public <Params> void inputs(Params object) {
		params = (GenerateBiTask.BiTaskParams) object;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <TResult> TResult outputs() {
		return null;
	}

	@Override
	public boolean doTask() {
		try {
			String payload = buildPayload(params.content, params.name,
					params.count, params.format);
			// An empty payload means filterLog rejected the log, so nothing is dispatched or
			// registered.
			if (!TextUtils.isEmpty(payload)) {
				if (params.remote) {
					try {
						// The remote path passes the original content, not the built payload.
						BeatManager.getInstance().registerBeat(params.binder,
								params.tag, params.strategy, params.outputType,
								params.format, params.timestamp, params.content);
					} catch (RemoteException e) {
						e.printStackTrace();
						Log.e(TAG, e.getMessage());
					}
				} else {
					StrategyDispatcher.dispatch(params.tag, params.strategy,
							params.outputType, params.format, payload);
				}
			}
		} catch (Exception e) {
			Log.v(TAG, TextUtils.isEmpty(e.getMessage()) ? "生成bi错误"
					: e.getMessage());
		}
		// Returns true even after a failure; errors are only logged.
		return true;
	}

	/**
	 * Returns false to drop the log; deprecated rules are checked first, so a log matching both
	 * lists is dropped rather than promoted. Example: with logDeprecated {"event":["x"]}, a log
	 * {"event":"x"} returns false and buildPayload returns "".
	 */
	private boolean filterLog(JSONObject log) {
		BiConfig config = BIManager.getInstance().getConfigStore();
		Map<String, List<String>> deprecated = config
				.getImmediateLogs().get("logDeprecated");
		if (deprecated != null) {
			for (String key : deprecated.keySet()) {
				if (log.has(key)) {
					String value = log.optString(key);
					List<String> values = deprecated.get(key);
					// An empty or missing value never matches a listed value.
					if (!TextUtils.isEmpty(value) && values.contains(value)) {
						return false;
					}
				}

			}
		}

		Map<String, List<String>> immediately = config
				.getImmediateLogs().get("logImmediately");
		if (immediately != null) {
			for (String key : immediately.keySet()) {
				if (log.has(key)) {
					String value = log.optString(key);
					List<String> values = immediately.get(key);
					if (!TextUtils.isEmpty(value) && values.contains(value)) {
						// Side effect: promotes the log to the IMMEDIATELY code 6, which
						// buildPayload checks next to wrap logs in an array.
						params.strategy = StrategyType.toCode(StrategyType.IMMEDIATELY);
						break;
					}
				}
			}
		}
		return true;
	}

	private String buildPayload(String content, String name, int count,
			int format) {
        // on a parse failure the original content is returned unchanged
        String result = content;
        BiConfig config = BIManager.getInstance().getConfigStore();
        try {
            JSONObject data = new JSONObject(content);
            DbSchema.SdkVersion sdkVersion = DbSchema.SdkVersion.fromCode(format);
            // BISDK_1 and BISDK_DEF only add a top-level log_count; BISDK_2 expects "logs" to be a
            // single object and adds log_count inside it.
            switch (sdkVersion) {
                case BISDK_1:
                    data.put("log_count", count);
                    break;
                case BISDK_2:
                    JSONObject log = data.getJSONObject("logs");
                    JSONArray logs = new JSONArray();
                    // Filtering applies only to local logs not already immediate.
                    if (!params.remote && params.strategy != StrategyType.toCode(StrategyType.IMMEDIATELY)
                            && !filterLog(log)) {
                        return "";
                    }
                    log.put("log_count", count);
                    // Stored base_info is attached when present; if it does not parse as JSON, the
                    // whole build falls back to the original content.
                    if (!TextUtils.isEmpty(BiStorage.loadValue("base_info"))) {
                        data.put("base_info",
                                new JSONObject(BiStorage.loadValue("base_info")));
                    }
                    // Read after filterLog, so a promoted log becomes {"logs":[log]};
                    // StrategyDispatcher.rebaseBi and QueueCountTask both accept this array form.
                    if (params.strategy == StrategyType.toCode(StrategyType.IMMEDIATELY)) {
                        logs.put(log);
                        data.put("logs", logs);
                    } else {
                        data.put("logs", log);
                    }
                    break;
                case BISDK_DEF:
                    data.put("log_count", count);
                    break;
            }
            result = data.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (config.isDebug()) {
            Log.v(TAG, "print bi: " + result);
        }

        return result;
	}

	/**
	 * Mutable carrier for one log; the constructor takes timestamp before binder, unlike the field
	 * order.
	 */
	public static class BiTaskParams {
		public String name;
		public int count;
		public String tag;
		public int strategy;
		public int outputType;
		public int format;
		public String content;
		public boolean remote;
		public IBinder binder;
		public long timestamp;

		public BiTaskParams(String name, int count, String tag, int strategy,
                            int outputType, int format, String content, boolean remote,
                            long timestamp, IBinder binder) {
            this.name = name;
			this.count = count;
			this.tag = tag;
			this.strategy = strategy;
			this.outputType = outputType;
			this.format = format;
			this.content = content;
			this.remote = remote;
			this.binder = binder;
			this.timestamp = timestamp;
		}
	}
}
