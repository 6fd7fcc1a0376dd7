/*
 * Process-wide singleton that answers config questions mostly by delegating: isEnabled to
 * AdCoreSetting, and the handler and asset path to AppAdConfig, each read afresh on every call.
 * Test mode is kept only in memory here and starts false.
 */
package com.tencent.adcore.service;

import android.content.Context;

import com.tencent.adcore.utility.AdCoreSetting;
import com.tencent.adcore.utility.AdCoreUtils;
import com.tencent.adcore.view.AdCoreServiceHandler;
import com.tencent.tads.main.AppAdConfig;

import java.io.File;

/** The ad SDK's view of the host's settings: on/off, test mode, folders and the host's services. */
public class AdConfigService {
    private static final AdConfigService INSTANCE = new AdConfigService();
    /**
     * Volatile so a change made on one thread is seen by callers on other threads.
     */
    private volatile boolean testMode;

    public static AdConfigService getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return AdCoreSetting.isEnabled();
    }

    public boolean isTestMode() {
        return testMode;
    }

    public void setTestMode(boolean enable) {
        testMode = enable;
    }

    /** The services the host app gave through AppAdConfig.setAdServiceHandler, or null. */
    public AdCoreServiceHandler getServiceHandler() {
        return AppAdConfig.getInstance().getAdServiceHandler();
    }

    /** The host's services, also asked for extra settings through getExtendInfo. */
    public AdCoreServiceHandler getConfig() {
        // Returns the same object as getServiceHandler.
        return getServiceHandler();
    }

    public String getAssetPluginPath() {
        return AppAdConfig.getInstance().getAssetsPath();
    }

    /** The folder for downloaded ad images, or null before the ad SDK has a context. */
    public String getCacheDir() {
        Context context = AdCoreUtils.appContext;
        if (context == null) {
            return null;
        }
        // The folder is created under the app cache when absent; the returned path ends with a
        // separator so a file name can be appended directly.
        File dir = new File(context.getCacheDir(), "tad_cache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }
}
