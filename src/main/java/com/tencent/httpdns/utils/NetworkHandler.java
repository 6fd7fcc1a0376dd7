/*
 * Lets the app report network changes and, by default, clears the HttpDNS cache when the
 * connection type or Wi-Fi network differs from the last connected one. init must provide a
 * Context first, or notifications are ignored. The default handler debounces: each notification
 * cancels the pending check and schedules it sDelay ms later on the SDK's common handler thread,
 * so a burst of notifications leads to a single check. The app can install its own handler and
 * delay instead.
 */
package com.tencent.httpdns.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.httpdns.HttpDNS;
import com.tencent.ktsdk.main.TvTencentSdk;

/**
 * 必须要先init
 */
public class NetworkHandler {
    private static final String TAG ="NetworkHandler";
    /**
     * Initialising this class builds the default handler, which needs the SDK's common handler
     * thread.
     */
    public  final static INetworkHandler DEFAULT_NETWORK_HANDLER = DefaultNetworkHandler.sInstance;
    private static INetworkHandler sNetworkHandler;
    private static Context sContext;
    /**
     * Default debounce of 10 seconds; only the default handler reads it.
     */
    private static long sDelay = 10000;

    public static void init(Context context) {
        sContext = context;
    }

    /**
     * Bad arguments are logged but still stored, and a null handler falls back to the default on
     * the next notification.
     */
    public static void setNetworkHandler(INetworkHandler handler, long delay) {
        if (handler == null || delay < 0) {
            LoggerAdapter.defaultLogger.log(Log.WARN, TAG,"Illegal Argument, handler is null or delay less than 0");
        }
        sNetworkHandler = handler;
        sDelay = delay;
    }

    /**
     * Any Throwable from the handler is logged, so it never reaches the code that reports the
     * change.
     */
    public static void notifyNetworkChanged() {
        if (sContext != null) {
            if (sNetworkHandler == null) sNetworkHandler = DEFAULT_NETWORK_HANDLER;
            try {
                sNetworkHandler.onNetworkChanged();
            } catch (Throwable e) {
                LoggerAdapter.defaultLogger.log(Log.ERROR, TAG,"onNetworkChanged handle error!!\n" + Log.getStackTraceString(e));
            }
        }
    }


    public interface INetworkHandler {
        void onNetworkChanged();
    }

    private static final class DefaultNetworkHandler implements INetworkHandler {
        enum NetworkType {
            DISCONNECTED, MOBILE, WIFI, OTHER;
        }

        static DefaultNetworkHandler sInstance = new DefaultNetworkHandler();
        /**
         * These fields are read and written only inside the scheduled task; mLastNetworkType is
         * only logged.
         */
        NetworkType mLastNetworkType;
        NetworkType mLastValidNetworkType;
        String mLastSSID;
        Handler mHandler;

        DefaultNetworkHandler() {
            mHandler = new Handler(TvTencentSdk.getmInstance().getCommonHandlerThread().getLooper());
        }

        @Override
        public void onNetworkChanged() {
            mHandler.removeCallbacks(NetworkChangedTask);
            mHandler.postDelayed(NetworkChangedTask, sDelay);
        }

        boolean isValidSSID(String ssid) {
            // Treats the SSID placeholder that Android returns when the name can't be read as
            // invalid.
            return !TextUtils.isEmpty(ssid) && !"<unknown ssid>".equals(ssid);
        }

        final Runnable NetworkChangedTask = new Runnable() {
            @Override
            public void run() {
                NetworkType curType = getActiveNetworkType();
                WifiManager wifiManager = (WifiManager) sContext.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                String curSSID = wifiInfo.getSSID();
                LoggerAdapter.defaultLogger.log(Log.INFO, TAG,"Network Changed in HttpDns, curNetwork: " + curType + ", lastNetwork: " + mLastNetworkType
                        + ", lastValidNetwork: " + mLastValidNetworkType + ", curSSID: " + curSSID + ", lastSSID: " + mLastSSID);
                boolean connected = curType != NetworkType.DISCONNECTED;
                // Stays false on the first check because no earlier connected type exists; WIFI
                // then MOBILE triggers it, but WIFI, DISCONNECTED, then WIFI with the same SSID
                // does not, since a disconnect never updates the last valid type.
                boolean typeChanged = (mLastValidNetworkType != null && curType != mLastValidNetworkType);
                // An unreadable SSID on either side counts as a change, and the validity checks
                // ensure curSSID is non-null before equals runs.
                boolean wifiChanged = (curType == mLastValidNetworkType && curType == NetworkType.WIFI
                        && (!isValidSSID(curSSID) || !isValidSSID(mLastSSID) || !curSSID.equals(mLastSSID)));
                // Nothing is cleared while disconnected, so a change is only acted on once a
                // connection returns.
                if (connected && (typeChanged || wifiChanged)) {
                    LoggerAdapter.defaultLogger.log(Log.DEBUG,TAG, "trigger clear cache");
                    HttpDNS.refreshCache();
                }
                mLastNetworkType = curType;
                if (connected) {
                    mLastValidNetworkType = curType;
                    if (curType == NetworkType.WIFI) mLastSSID = curSSID;
                }
            }
        };

        /**
         * An active network that is not connected is thrown into the catch, so it is reported as
         * DISCONNECTED like any other exception here.
         */
        NetworkType getActiveNetworkType() {
            try {
                ConnectivityManager cm = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (info == null) {
                    return NetworkType.DISCONNECTED;
                } else {
                    if (info.isConnected()) {
                        int type = info.getType();
                        return type == ConnectivityManager.TYPE_WIFI ? NetworkType.WIFI : type == ConnectivityManager.TYPE_MOBILE ? NetworkType.MOBILE : NetworkType.OTHER;
                    } else {
                        throw new RuntimeException();
                    }
                }
            } catch (Exception e) {
                return NetworkType.DISCONNECTED;
            }
        }
    }
}
