/*
 * Bound Android service that exposes the logging operations to other processes through an
 * IBIService binder. Its creation initializes the BIManager singleton with the service context,
 * and each binder method logs where useful and forwards to one BIManager call: logEntry posts an
 * event, logBinder a beat event, logPair adds an HTTP header, logMessage sets the device id,
 * logTriple, updateLog, deleteLog, queryLog and flush manage named configs, and logFlags applies
 * initConfig.
 */
package com.bi.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class BIService extends Service {

    private static final String TAG = "BIService";

    /**
     * One stub object serves every bound client; its methods run on binder threads and forward
     * straight to the BIManager singleton.
     */
    private IBIService.Stub biBinder = new IBIService.Stub() {

        @Override
        public void logEntry(String message, int strategy, int output, int format, String data) {
            Log.d(TAG, "postBI: " + message + " strategy: " + strategy + " output: " + output);
            BIManager.getInstance().postBI(message, strategy, output, format, data);
        }

        @Override
        public void logBinder(IBinder binder, String message, int strategy, int output, int format, long timestamp,
                String data) {
            Log.d(TAG, "postBeatBI: " + message + " strategy: " + strategy + " output: " + output);
            // The caller-supplied binder is passed through unchanged to postBeatBI.
            BIManager.getInstance().postBeatBI(binder, message, strategy, output, format, timestamp, data);
        }

        @Override
        public void logPair(String key, String value) {
            Log.d(TAG, "addHttpHeader");
            BIManager.getInstance().addHttpHeader(key, value);
        }

        @Override
        public void logMessage(String deviceId) {
            // Only updates the device id in the config store; no storage call is made.
            BIManager.getInstance().getConfigStore().setDeviceId(deviceId);
        }

        @Override
        public void logTriple(String configName, String key, String value) {
            BIManager.getInstance().putConfigValue(configName, key, value);
        }

        @Override
        public void updateLog(String configName, String key) {
            BIManager.getInstance().removeConfigValue(configName, key);
        }

        @Override
        public void deleteLog(String configName) {
            BIManager.getInstance().clearConfig(configName);
        }

        @Override
        public String queryLog(String configName) {
            return BIManager.getInstance().getConfig(configName);
        }

        @Override
        public void flush() {
            BIManager.getInstance().clearAll();
        }

        @Override
        public void logFlags(boolean isUseDomain, boolean isUseNetConfigServer, String biServer, String
                testBiServer) {
            BIManager.getInstance().initConfig(isUseDomain, isUseNetConfigServer, biServer, testBiServer);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before any client can bind, so storage and schedulers are set up before
        // the first binder call arrives.
        BIManager.getInstance().init(this);
        Log.v(TAG, "BIService on create");
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.v(TAG, "BIService onBind");
        // The same stub is returned for every bind intent.
        return biBinder;
    }
}
