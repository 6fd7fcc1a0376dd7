/*
 * Reads the wired and wireless MAC addresses through AppNetUtil as IMEI and MEID strings, and
 * turns a null address into an empty string so callers never get null.
 */
package com.app.tools;

import android.content.Context;

/**
 * The box's hardware ids as the device identity reads them: on a TV box the "IMEI" is the wired
 * MAC address and the "MEID" the wireless one; empty when the box has none.
 */
public class PhoneInfo {
    public static String getImei() {
        String mac = AppNetUtil.getWiredMacAddress();
        return mac == null ? "" : mac;
    }

    public static String getMeid(Context context) {
        String mac = AppNetUtil.getWirelessMacAddress(context);
        return mac == null ? "" : mac;
    }
}
