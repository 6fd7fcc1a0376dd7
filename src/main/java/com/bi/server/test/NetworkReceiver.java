/*
 * On each broadcast it checks connectivity and stores the result in the shared BiConfig through
 * setUploadOnWifi. When the device is connected and test mode is still off, it asks a remote
 * endpoint whether this device should run in test mode. The request URL is the config URL, with
 * the MAC address appended as a path segment when one is available. A successful Boolean reply
 * turns test mode on, so later broadcasts skip the request.
 */
package com.bi.server.test;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.app.tools.AppNetUtil;
import com.bi.server.BIManager;
import com.bi.server.config.BiConfig;
import com.lib.trans.event.EventParams;

/**
 * network change receiver
 */
public class NetworkReceiver extends BroadcastReceiver {
    static final String TAG = "NetworkReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        final BiConfig config = BIManager.getInstance().getConfigStore();

        boolean isConnected = AppNetUtil.isConnected(context);

        if (isConnected)
            config.setUploadOnWifi(true);
        else
            config.setUploadOnWifi(false);

        Log.v(TAG, "isConnected: " + isConnected + " isCheckedTestServer: " + config.isTestMode());

        // Once test mode is on, no request is sent, so a device is checked at most until it first
        // gets a usable reply.
        if (isConnected && !config.isTestMode()) {
            String internalConfigUrl = config.getConfigUrl();
            String mac = AppNetUtil.getMacAddress(context);

            // The MAC may be null, and colons are removed, so "aa:bb:cc" becomes "aabbcc".
            if (mac != null) {
                mac = mac.replace(":", "");
            }

            String reqMac;

            // An empty or null MAC falls back to the bare config URL, so a "cfg" URL with MAC
            // "aabbcc" becomes "cfg/aabbcc", and with no MAC stays "cfg".
            if (!TextUtils.isEmpty(mac)) {
                reqMac = internalConfigUrl + "/" + mac;
            } else {
                reqMac = internalConfigUrl;
            }

            TestEnvRequester.request(reqMac, new EventParams.Feedback() {
                @Override
                public <T> void processFeedback(int token, String msg, boolean isSuccess, T val) {
                    // Only a successful reply carrying a Boolean sets test mode; otherwise a later
                    // broadcast asks again.
                    if (!isSuccess || !(val instanceof Boolean)) {
                        return;
                    }
                    Boolean command = (Boolean) val;
                    // Test mode is set to true for either Boolean value, while debug follows the
                    // value itself.
                    config.setTestMode(true);
                    config.setDebug(command.booleanValue());
                    Log.v(TAG, "request test env..." + command);
                }
            });
        }
    }
}
