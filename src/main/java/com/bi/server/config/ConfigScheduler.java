package com.bi.server.config;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bi.config.BiConfigFetcher;
import com.bi.server.BIManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is  used to schedule the config task to request remote server, and
 * get the newest config info in order to set the bi manager running.
 */
public class ConfigScheduler {

    /**
     * the tag id
     */
    final static String TAG = "BIConfigManager";
    /**
     * the log type
     */
    public static final String LOG_TYPE = "logType";
    public static final String EVENT_ID = "eventId";
    /**
     * the instance
     */
    private static ConfigScheduler instance;
    /**
     * Volatile because the timer thread and fetch callbacks update it away from the caller's
     * thread.
     */
    private volatile int successCount = 0;
    Timer timer;

    /**
     * hide the constructor
     */
    private ConfigScheduler() {
    }

    /**
     * get the instance
     * 
     * @return the single instance
     */
    public static ConfigScheduler getInstance() {
        // Double-checked locking; instance is not volatile, so the pattern leans on the class lock
        // for the first creation.
        if (instance == null) {
            synchronized (ConfigScheduler.class) {
                if (instance == null) {
                    instance = new ConfigScheduler();
                }
            }
        }

        return instance;
    }

    /**
     * start fetching the bi config from the server
     */
    public void start(Context context) {
        // get the biConfig
        if(BIManager.getInstance().getConfigStore().isCompress()) {
        	// The whole fetch and timer only run when the compress switch is on.
        	BiConfigFetcher.fetchConfig(BIManager.getInstance().getConfigStore().getBiConfigName(), BIManager.getInstance()
                    .getConfigStore().getSessionId());

	        // first sync 10s later, then every 5 hours until three successful results
	        timer = new Timer();
	        // Each run makes a fresh fetcher, so callbacks from slow runs may arrive after later
	        // ones.
	        TimerTask timerTask = new TimerTask() {
	            @Override
	            public void run() {
	                BiConfigFetcher configFetcher = new BiConfigFetcher();
	                configFetcher.requestConfig(new BiConfigFetcher.ConfigCallback() {
	                    @Override
	                    public void onConfigLoaded(String result) {
	                        Log.v(TAG, "BI request the config from the server on result");
	                        // Empty results do not count toward the three successes.
	                        if (!TextUtils.isEmpty(result)) {
	                            successCount++;
	                            parseConfig(result);
	                            // After the third non-empty result the timer stops; the count is
	                            // never reset, so calling start again would stop after the first
	                            // success.
	                            if (successCount > 2) {
	                                timer.cancel();
	                            }
	                        }
	                    }
	                });
	            }
	        };
	        // First run after 10000 ms, then every 5 * 60 * 60 * 1000 = 18000000 ms, i.e. five
	        // hours.
	        timer.schedule(timerTask, 10 * 1000L, 5 * 60 * 60 * 1000L);
        }
    }

    /**
     * Parse the config from the server,the config is the json format as below:
     * <ul>
     * <li>logSchedule : log service schedule;</li>
     * <li>logMaxCount:upload log max count</li>
     * <li>logImmediately: the log record which should be uploaded at once</li>
     * <li>logDeprecated: the log record which is deprecated</li>
     * </ul>
     * 
     * Json as below:
     * 
     * <pre>
     * {
     *  'biStrategy':{'logSchedule':10,'logMaxCount':300},
     *  'logImmediately':{
     *      '1': ['key1','key2']
     *  }
     * }
     * </pre>
     * 
     * @param config
     */
    private void parseConfig(String config) {
        if (!TextUtils.isEmpty(config)) {
            try {
                JSONObject json = new JSONObject(config);
                // A config without "biStrategy" throws a JSONException here, which the catch
                // below handles.
                JSONObject biStrategy = json.getJSONObject("biStrategy");
                // optInt yields 0 for a missing field, and 0 is applied as is.
                int logSchedule = biStrategy.optInt("logSchedule");
                int logMaxCount = biStrategy.optInt("logMaxCount");
                Map<String, Map<String, List<String>>> immediateLogs = new HashMap<String, Map<String, List<String>>>();
                //parse the immediate logs
                JSONObject object = json.optJSONObject("logImmediately");
                if (object != null) {
                    Iterator<String> keys = object.keys();
                    Map<String, List<String>> logs = new HashMap<String, List<String>>();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // Entries that are not arrays, or are empty arrays, are dropped.
                        JSONArray array = object.optJSONArray(key);
                        if (array != null && array.length() > 0) {
                            List<String> value = new ArrayList<String>();
                            for (int i = 0; i < array.length(); i++) {
                                value.add(array.getString(i));
                            }
                            logs.put(key, value);
                        }
                    }
                    // A rule with no usable entries is left out of the map, not stored empty.
                    if (logs.size() > 0) {
                        immediateLogs.put("logImmediately", logs);
                    }
                }
                //parse the deprecated logs
                object = json.optJSONObject("logDeprecated");
                if (object != null) {
                    Iterator<String> keys = object.keys();
                    Map<String, List<String>> logs = new HashMap<String, List<String>>();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        JSONArray array = object.optJSONArray(key);
                        if (array != null && array.length() > 0) {
                            List<String> value = new ArrayList<String>();
                            for (int i = 0; i < array.length(); i++) {
                                value.add(array.getString(i));
                            }
                            logs.put(key, value);
                        }
                    }
                    if (logs.size() > 0) {
                        immediateLogs.put("logDeprecated", logs);
                    }
                }

                // The new map replaces the old one, so rules missing from this config are cleared.
                applyConfig(logMaxCount, logSchedule, immediateLogs);
            } catch (JSONException e) {
                e.printStackTrace();
                // getMessage may be null, and Log.e will then throw.
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Apply the config from the remote to the local operation.
     * 
     * @param maxCount log send to the server once at most.
     * @param schedule the task to upload the log to the server interval
     * @param immediateLogs the log to be send to server now
     */
    private void applyConfig(int maxCount, int schedule, Map<String, Map<String, List<String>>> immediateLogs) {
        // 1. apply the local config for the next timer schedule
        BIManager.getInstance().getConfigStore().setLogMaxCount(maxCount);
        // The server value is stored in the same unit as the local interval without conversion.
        BIManager.getInstance().getConfigStore().setUploadInterval(schedule);
        // 2. apply the immediate log
        BIManager.getInstance().getConfigStore().setImmediateLogs(immediateLogs);
    }
}
