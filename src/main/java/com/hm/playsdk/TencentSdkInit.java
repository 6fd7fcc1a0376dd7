/*
 * Starts the player module and the Tencent TV SDK, and tracks whether the SDK finished loading.
 * init posts the player module setup to the main thread, then starts the SDK at once with strings
 * read from app resources by name. The SDK reports back through libsLoadCallback: on success the
 * callback stores the guid, sets up reporting and the player SDK, sets sdkReady and tells the
 * registered PlayStateListener; on failure it clears sdkReady and tells the listener false.
 * sdkReady is volatile so that a value set in the callback is seen by readers of isSdkReady on
 * other threads.
 */
package com.hm.playsdk;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.hm.playsdk.handler.listener.PlayStateListener;
import com.hm.playsdk.resource.DrawableUtil;
import com.hm.playsdk.util.PlayUtil;
import com.lib.member.util.TencentVipHelper;
import com.lib.service.Logger;
import com.lib.share.AppShareManager;
import com.lib.util.DeviceInfo;
import com.lib.util.StorageUtil;
import com.belravex.player.MoreTvPlayerStore;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.UniSDKShell;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 腾讯初始化类
 */
public class TencentSdkInit {
    private final static String LOG_TAG = "HMMidSDK";
    /**
     * False from the start of each init, and after reset, until libsLoadFinished completes.
     */
    private static volatile boolean sdkReady = false;
    /**
     * A single listener slot: setting a new listener replaces the old one, and null stops
     * notifications.
     */
    private static PlayStateListener playerListener;

    public static void init(Context context) {
        initPlayerModule(context);
        initTencentSdk(context);
    }

    private static void initPlayerModule(final Context context) {
        // Posted to the main looper, so the module setup runs later on the main thread, possibly
        // after initTencentSdk has already started.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                MoreTvPlayerStore.initPlayerModule(context, "");
            }
        });
    }

    private static void initTencentSdk(Context context) {
        // Cleared before each init, so a repeated init reports not ready until the new load
        // finishes.
        sdkReady = false;
        // Each value is looked up by resource name in the app's own resources.
        String pt = DrawableUtil.getStringByName(context, "tencent_pt");
        String license = DrawableUtil.getStringByName(context, "tencent_license");
        String channel = DrawableUtil.getStringByName(context, "tencent_channel");
        String pr = DrawableUtil.getStringByName(context, "tencent_pr");
        String appKey = DrawableUtil.getStringByName(context, "tencent_appKey");
        String appId = DrawableUtil.getStringByName(context, "tencent_appId");
        // SDK debug output follows the low-memory device flag in the table config.
        UniSDKShell.getmInstance().setDebugEnable(AppShareManager.getInstance().getTableConfig().lowMemoryDevice);
        UniSDKShell.setWxAppId(DrawableUtil.getStringByName(context, "tencent_wx_appId"));
        // The load result arrives through libsLoadCallback, not as a return value.
        UniSDKShell.getmInstance().init(context, pt, license, channel, pr, appKey, appId, libsLoadCallback);
    }

    private static UniSDKShell.DynamicLibsLoadCallBack libsLoadCallback = new UniSDKShell.DynamicLibsLoadCallBack() {
        @Override
        public void libsLoadFinished() {
            PlayUtil.debugLog("tencentSdk", "libsLoadFinished");
            PlayUtil.debugLog("Middleware.commonInit", Thread.currentThread().getName() + " : libsLoadFinished" + "-------------------");
            // The guid is stored only when it is non-empty and has changed, so an empty result
            // never overwrites a stored one.
            String guid = getGuid();
            String oldGuid = StorageUtil.getPersistent("key_tencent_guid", "");
            if (!TextUtils.isEmpty(guid)) {
                if (!TextUtils.equals(guid, oldGuid)) {
                    StorageUtil.putPersistent("key_tencent_guid", guid);
                }
            }

            // Reporting needs the app context. Without it the report object is skipped, but the
            // player SDK is still set up and ready is still signaled.
            Context context = DeviceInfo.getAppContext();
            if (context != null) {
                TvTencentSdk.getmInstance().getReportObj().init(getBoard(), getModel(), DrawableUtil.getStringByName(context, "tencent_reportId"));
            } else {
                PlayUtil.debugLog(LOG_TAG, "context is null, not init tencent report." );
            }
            // HTTP DNS is set up only when reporting is enabled in the app config.
            if (AppShareManager.getInstance().getConfig().reportEnabled) {
                PlayUtil.debugLog("tencentSdk", "initHttpDNS");
                TvTencentSdk.getmInstance().initHttpDNS();
            }
            TvTencentSdk.getmInstance().initPlayerSdk();
            TencentVipHelper.getInstance().onAccountReady();
            // Ready is set after the player SDK and account setup and before the listener is told,
            // so a listener that checks isSdkReady sees true.
            sdkReady = true;
            notifyPlayerListener(true);
        }

        @Override
        public void libsLoadFailed(int i, String s) {
            PlayUtil.debugLog("tencentSdk", "libsLoadFailed");
            sdkReady = false;
            notifyPlayerListener(false);
        }
    };

    /** Tells a play that waits for the SDK (see setPlayerListener) whether it is ready. */
    private static void notifyPlayerListener(boolean ready) {
        // Copied to a local so that a concurrent setPlayerListener can't change it between the
        // null check and the call.
        PlayStateListener listener = playerListener;
        if (listener != null) {
            listener.onAdStateChanged(ready);
        }
    }

    private static String getModel() {
        String strModel = "";
        try {
            // URL-encoded as UTF-8 for the report, so a model name with spaces has them encoded as
            // '+'; if the exception is thrown, the result is an empty string.
            strModel = URLEncoder.encode(Build.MODEL, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return strModel;
    }

    /**
     * Uses the same encoding as getModel, applied to the board name.
     */
    private static String getBoard() {
        String strBoard = "";
        try {
            strBoard = URLEncoder.encode(Build.BOARD, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return strBoard;
    }

    /**
     * Returns an empty string, never null, when the SDK returns null or throws; a thrown error is
     * logged.
     */
    private static String getGuid() {
        String guid = "";
        try {
            guid = TvTencentSdk.getmInstance().getGuid();
            if (guid == null) guid = "";
        } catch (Exception e) {
            Logger.getLogService().log("tencentSdk", "TencenSdk guid Error is :" + e.toString());
        } finally {
            if (guid == null) guid = "";
        }
        return guid;
    }

    /**
     * 重置
     */
    public static void reset(Context context) {
        // Only clears the ready flag; the registered listener stays in place.
        sdkReady = false;
    }

    public static void setPlayerListener(PlayStateListener listener) {
        playerListener = listener;
    }

    public static boolean isSdkReady() {
        return sdkReady;
    }
}
