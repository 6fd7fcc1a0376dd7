/*
 * Parses the ad place configuration response that AdHttpRequests.requestAdConfig fetches and saves
 * the results to the in-memory store instead of returning them. The MTV_APP_KJ object becomes an
 * OpenScreenAdConfig under OPEN_SCREEN_AD_CONFIG. The three other sections are gathered into one
 * AdConfig under AD_CONFIG.
 */
package com.lib.ad.open.tasks;

import com.lib.ad.open.define.AdDefine;
import com.lib.core.CoreInitializer;
import com.lib.request.JsonResponseTask;
import com.lib.service.Logger;
import com.lib.trans.event.http.EventResult;

import org.json.JSONObject;

/**
 * 广告配置
 */
public class AdConfigParser extends JsonResponseTask {

    private static String TAG = "AdConfigParser";

    @Override
    protected boolean checkJsonStatus(JSONObject json) {
        // Returns true for any status other than 200. A body without "status" reads as 0 through
        // optInt and so also returns true.
        boolean needReSend = false;
        int jsonStatus = json.optInt("status");
        if(jsonStatus != 200){
            needReSend = true;
            Logger.getInstance().error(TAG, "status = " + json.optInt("status"));
        }
        return needReSend;
    }

    @Override
    protected EventResult<AdDefine.OpenScreenAdConfig> handResponse(JSONObject json) {
        // The parsed values are never placed in this result; they go only to the memory store.
        EventResult<AdDefine.OpenScreenAdConfig> event = new EventResult<>();
        AdDefine.OpenScreenAdConfig openScreenAdConfig = new AdDefine.OpenScreenAdConfig();//开屏广告配置
        if (json != null){
            JSONObject jsonData = json.optJSONObject("data");
            if(jsonData !=null){
                JSONObject adKJ = jsonData.optJSONObject("MTV_APP_KJ");//开机广告配置
                if(adKJ !=null){
                    openScreenAdConfig.loadTime = adKJ.optInt("loadTime");
                    openScreenAdConfig.catonTime = adKJ.optInt("catonTime");
                    openScreenAdConfig.catonFrequency = adKJ.optInt("catonFrequency");
                    // Saved only when the section is present, so a response without it writes
                    // nothing under OPEN_SCREEN_AD_CONFIG.
                    CoreInitializer.getStorageManager().saveMemoryData(AdDefine.OPEN_SCREEN_AD_CONFIG, openScreenAdConfig);
                }
                // Saved even when none of the three sections is present; in that case all of its
                // sub-configs are null.
                AdDefine.AdConfig adConfig = new AdDefine.AdConfig();
                JSONObject adTVBQT = jsonData.optJSONObject("MTV_APP_TVBQT");//走马灯配置
                if(adTVBQT !=null){
                    adConfig.tvbConfig = new AdDefine.AdConfig.AdTvbConfig();
                    adConfig.tvbConfig.controlTime = adTVBQT.optInt("controlTime");
                }

                JSONObject bktc = jsonData.optJSONObject("MTV_APP_BKTC");//退出配置
                if(bktc !=null){
                    adConfig.exitConfig = new AdDefine.AdConfig.AdExitConfig();
                    adConfig.exitConfig.requestAfterPlayTime = bktc.optInt("requestAfterPlayTime");
                    adConfig.exitConfig.requestIntervals = bktc.optInt("requestIntervals");
                }

                JSONObject bkzt = jsonData.optJSONObject("MTV_APP_BKZT");// 暂停配置
                if(bkzt !=null){
                    adConfig.pauseConfig = new AdDefine.AdConfig.AdPauseConfig();
                    adConfig.pauseConfig.requestAfterPlayTime = bkzt.optInt("requestAfterPlayTime");
                    adConfig.pauseConfig.requestIntervals = bkzt.optInt("requestIntervals");
                }

                CoreInitializer.getStorageManager().saveMemoryData(AdDefine.AD_CONFIG, adConfig);
            }
        }
        return event;
    }

}
