/*
 * Network helpers for the charge pages built on the SDK context. Both request methods pass
 * straight to CommonURLConnReq.connentUrl.
 */
package com.tencent.ktsdk.vipcharge;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.ktsdk.common.common.CommonURLConnReq;
import com.tencent.ktsdk.main.TvTencentSdk;

public class NetworkUtils {
    /**
     * Returns false when there is no SDK context, no ConnectivityManager, no active network, or a
     * network that is not connected.
     */
    public static boolean isNetworkAvailable() {
        Context context = TvTencentSdk.getmInstance().getContext();
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The response body of a GET, or "" on any failure; the cookie is sent when not empty. */
    public static String requestUrl(String url, String cookie) {
        return CommonURLConnReq.connentUrl(url, cookie);
    }

    /**
     * Same call as requestUrl; the two differ only in name.
     */
    public static String requestWithCookie(String url, String cookie) {
        return CommonURLConnReq.connentUrl(url, cookie);
    }
}
