/*
 * Reports ad exposures and clicks once per entry of an ad's monitor list. Each entry names its
 * route: "API" entries send a plain GET of the tracking code, while "SDK" entries go to one of two
 * monitoring libraries chosen by company string. An SDK call that throws falls back to the API
 * route with the same code. Exposures fire from a timer, clicks fire at once.
 */
package com.lib.ad.open;

import android.text.TextUtils;

import com.galvizo.sdk.api.GalvizoSdk;
import com.lib.ad.open.define.AdDefine;
import com.lib.request.RequestUtils;
import com.lib.service.Logger;
import com.lib.util.BaseTimer;
import com.lib.util.DeviceInfo;
import com.miaozhen.tvmonitor.MZTVMonitor;

public class AdUtil {
    private static final String TAG = "AdUtil";

    /**
     * Set after the first GalviZo init; not synchronized, so concurrent first calls may init
     * twice.
     */
    private static boolean sFlagGalviZoSdkInit = false;

    public static void uploadExposeMonitor(final AdDefine.OpenScreenAdInfo adItem) {
        // Nothing is scheduled for a null item or an empty list; the delay is monitorTime times
        // 1000, so a monitorTime of 3 passes 3000 to schedule.
        if (adItem != null && adItem.monitorList != null && adItem.monitorList.size() > 0) {
            BaseTimer timer = new BaseTimer();
            timer.schedule(adItem.monitorTime * 1000, new BaseTimer.TimerCallback() {
                @Override
                public void callback() {
                    // The list is read when the timer fires, not when it is scheduled, so changes
                    // made to it in between are seen.
                    for (AdDefine.AdMonitor adMonitor : adItem.monitorList) {
                        // An entry whose monitorWay is null or neither "API" nor "SDK" is skipped
                        // with no report.
                        if ("API".equals(adMonitor.monitorWay)) {
                            rUploadMonitorApi(adMonitor.monitorCode);
                        } else if ("SDK".equals(adMonitor.monitorWay)) {
                            rUploadExposeMonitorSdk(adMonitor.monitorCompany, adMonitor.monitorCode);
                        }
                    }
                }
            });
        }
    }


    public static void uploadClickMonitor(final AdDefine.OpenScreenAdInfo adItem) {
        if (adItem != null && adItem.monitorList != null && adItem.monitorList.size() > 0) {
            for (AdDefine.AdMonitor adMonitor : adItem.monitorList) {
                if ("API".equals(adMonitor.monitorWay)) {
                    // Click reports send monitorCodeClick, not the exposure monitorCode.
                    rUploadMonitorApi(adMonitor.monitorCodeClick);
                } else if ("SDK".equals(adMonitor.monitorWay)) {
                    rUploadClickMonitorSdk(adMonitor.monitorCompany, adMonitor.monitorCodeClick);
                }
            }
        }
    }

    public static void rUploadExposeMonitorSdk(String company, String monitorCode) {
        try {
            // A company string matching neither branch reports nothing; only a thrown exception
            // leads to the API fallback.
            if ("miaozhen".equals(company)) {
                Logger.getInstance().log(TAG, "rUploadExposeMonitorSdk: " + company + ", " + monitorCode);
                MZTVMonitor.adTrack(DeviceInfo.getAppContext(), monitorCode);
            } else if ("galvizo".equals(company)) {
                Logger.getInstance().log(TAG, "rUploadExposeMonitorSdk: " + company + ", " + monitorCode);
                initGalviZoSdk();
                GalvizoSdk.onExpose(monitorCode);
            }
        } catch (Exception e) {
            Logger.getInstance().log(TAG, "rUploadExposeMonitorSdk failed try api: " + company + ", " + monitorCode);
            // The fallback sends the same code through rUploadMonitorApi, which does nothing when
            // that code is empty.
            rUploadMonitorApi(monitorCode);
        }
    }

    public static void rUploadClickMonitorSdk(String company, String monitorCode) {
        try {
            if ("miaozhen".equals(company)) {
                Logger.getInstance().log(TAG, "rUploadClickMonitorSdk: " + company + ", " + monitorCode);
                MZTVMonitor.adTrack(DeviceInfo.getAppContext(), monitorCode);
            } else if ("galvizo".equals(company)) {
                Logger.getInstance().log(TAG, "rUploadClickMonitorSdk: " + company + ", " + monitorCode);
                initGalviZoSdk();
                GalvizoSdk.onClick(monitorCode);
            }
        } catch (Exception e) {
            Logger.getInstance().log(TAG, "rUploadClickMonitorSdk failed try api: " + company + ", " + monitorCode);
            rUploadMonitorApi(monitorCode);
        }
    }

    public static void rUploadMonitorApi(String monitorCode) {
        if (!TextUtils.isEmpty(monitorCode)) {
            if (monitorCode.toLowerCase().startsWith("https")) {
                Logger.getInstance().log(TAG, "rUploadMonitorApi: " + monitorCode);
                RequestUtils.getHttpsRequest(monitorCode, null);
            } else {
                Logger.getInstance().log(TAG, "rUploadMonitorApi: " + monitorCode);
                RequestUtils.getRequest(monitorCode, null);
            }
        }
    }

    /**
     * Has to run before any GalvizoSdk.onExpose or onClick call; both SDK upload paths call it
     * first.
     */
    private static void initGalviZoSdk() {
        // The flag is set only after init returns, so an init that throws leaves it false and the
        // next SDK call tries again; that exception also sends the current report to the API
        // fallback.
        if (!sFlagGalviZoSdkInit) {
            Logger.getInstance().log(TAG, "initGalviZoSdk");
            GalvizoSdk.setLogState(true);
            GalvizoSdk.init(DeviceInfo.getAppContext(), "");
            sFlagGalviZoSdkInit = true;
        }
    }
}
