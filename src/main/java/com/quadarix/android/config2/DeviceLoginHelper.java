/*
 * One shared instance holds two flags, guarded by its monitor, that make login do nothing while a
 * login is running or after one has succeeded. login first asks TimeSyncRequester for the server
 * time. Its callback then builds the stamp and key and sends DeviceLoginRequest. loginCallback
 * clears loggingIn, records the outcome in loggedIn and forwards the result. A failed login leaves
 * both flags false, so the next call tries again.
 */
package com.quadarix.android.config2;

import android.text.TextUtils;

import com.lib.core.CoreInitializer;
import com.lib.e.devicelogin.DeviceLoginRequest;
import com.lib.io.Md5Utils;
import com.lib.service.Logger;
import com.lib.timesync.TimeSyncRequester;
import com.lib.trans.event.EventParams;
import com.lib.util.DeviceInfo;
import com.lib.util.StorageUtil;

/**
 * Device login: syncs the server time first, then logs the device in with that time stamp, once
 * per process until {@link #logout()}.
 */
public class DeviceLoginHelper {
    private static final String TAG = "DeviceLoginHelper";
    /** userType sent with the login: the app opened by itself, or by another app. */
    private static final int USER_TYPE_NATIVE = 1;
    private static final int USER_TYPE_THIRD = 2;

    private static final DeviceLoginHelper instance = new DeviceLoginHelper();
    private boolean loggingIn;
    private boolean loggedIn;

    public static DeviceLoginHelper getInstance() {
        return instance;
    }

    public synchronized void login(final boolean nativeEntry, final EventParams.Feedback feedback) {
        // Returns without calling feedback, so a caller who arrives while a login is running, or
        // after one has succeeded, is never answered.
        if (loggingIn || loggedIn) {
            return;
        }
        loggingIn = true;
        // The time sync's own result is not examined. The callback always reads the stamp from
        // memory storage, so even a failed sync still leads to a login request.
        TimeSyncRequester.requestTimeSync("", new EventParams.Feedback() {
            @Override
            public <T> void processFeedback(int code, String message, boolean success, T data) {
                Object stamp = CoreInitializer.getStorageManager().getMemoryData(DeviceLoginRequest.TIME_STAMP_KEY);
                // Falls back to the device clock in whole seconds when no stamp is stored; for
                // example, 1700000000123 ms becomes "1700000000".
                String timestamp = stamp == null || TextUtils.isEmpty(stamp.toString())
                        ? String.valueOf(System.currentTimeMillis() / 1000) : stamp.toString();
                // The key is the MD5 of the upper-cased IMEI followed by the timestamp string, and
                // that same string is the one sent with the request.
                String key = Md5Utils.md5(DeviceInfo.getImei().toUpperCase() + timestamp);
                DeviceLoginRequest.requestDeviceLogin(nativeEntry ? USER_TYPE_NATIVE : USER_TYPE_THIRD,
                        timestamp, key, loginCallback(feedback), "");
            }
        });
    }

    private EventParams.Feedback loginCallback(final EventParams.Feedback feedback) {
        return new EventParams.Feedback() {
            @Override
            public <T> void processFeedback(int code, String message, boolean success, T data) {
                // The flags are updated under the same lock that login and logout hold, so a
                // reader never sees a half-finished update.
                synchronized (DeviceLoginHelper.this) {
                    loggingIn = false;
                    loggedIn = success;
                }
                Logger.getLogService().log(TAG, "device login: " + success);
                if (feedback != null) {
                    feedback.processFeedback(code, message, success, data);
                }
            }
        };
    }

    /** Ends the login of this run, and any still under way, so that the next start logs in anew. */
    public synchronized void logout() {
        loggingIn = false;
        loggedIn = false;
        StorageUtil.removeMemory("device_login_open_time");
    }
}
