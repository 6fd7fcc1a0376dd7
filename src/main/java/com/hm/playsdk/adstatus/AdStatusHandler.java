/*
 * Handles two string actions. "tencentADStatus" turns a Bundle's "tadStatus" string into an ad
 * record through PlayDefine.AdPlayRecord.parseAdInfo, stores that record in a map keyed by ad id
 * and reports it. "clearADData" and release() both go through clearAds, which reports each stored
 * record not yet marked "end" after calling end() on it, then empties the map. The map is created
 * only when the first parsed record is stored, so it is null until then.
 */
package com.hm.playsdk.adstatus;

import android.os.Bundle;

import com.hm.playsdk.command.factory.PlayCommand;
import com.hm.playsdk.define.PlayDefine;
import com.hm.playsdk.handler.listener.PlayerControl;
import com.hm.playsdk.stats.AdReporter;
import com.hm.playsdk.util.PlayUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告状态处理
 */
public class AdStatusHandler implements PlayCommand {

    /**
     * Holds the latest record per ad id. A record whose action is "end" removes its entry instead
     * of being stored, so only records whose last action was not "end" stay here.
     */
    private Map<String, PlayDefine.AdPlayRecord> adStatusMap;

    @Override
    public Object execute(final PlayerControl self, String action, Object params) {

        // The return value tells the caller whether the action was recognised; any other action
        // returns false.
        boolean executeState = false;
        String msgAction = action;
        if("tencentADStatus".equals(msgAction)) {
            executeState = true;
            if(params instanceof Bundle) {
                Bundle bundle = (Bundle)params;
                String status = (String) bundle.get("tadStatus");
                PlayUtil.debugLog("onTencentAdStatus params:" + bundle.toString());
                // The map is handed to the parser as it stands, null included. A failure while
                // parsing or reporting is only logged, and the action still counts as handled.
                try {

                    reportAdStatus(PlayDefine.AdPlayRecord.parseAdInfo(adStatusMap, status));
                } catch (Exception e) {
                    PlayUtil.errorLog("upload tencentAd bi error");
                }
            }
        } else if("clearADData".equals(msgAction)) {
            executeState = true;
            clearAds();
        }


        return executeState;
    }

    @Override
    public void release() {
        clearAds();
    }



    private void reportAdStatus(PlayDefine.AdPlayRecord adPlayRecord) {
        if(adPlayRecord != null){
            updateAdMap(adPlayRecord);
            AdReporter.reportAd(adPlayRecord);
        }

    }

    private void updateAdMap(PlayDefine.AdPlayRecord record) {
        if(record == null)
            return;
        if(adStatusMap == null) {
            adStatusMap = new HashMap<>();
        }

        if("end".equals(record.action)) {
            adStatusMap.remove(record.adId);
        } else {
            adStatusMap.put(record.adId, record);
        }
    }

    private void clearAds() {
        if(adStatusMap == null || adStatusMap.size() == 0) {
            return;
        }

        // Records still open are closed with end() and reported here, so each one gets a final
        // report before the map is cleared.
        for(String key : adStatusMap.keySet()) {
            PlayDefine.AdPlayRecord record = adStatusMap.get(key);
            if(!"end".equals(record.action)) {
                record.end();
                AdReporter.reportAd(record);
            }

        }
        adStatusMap.clear();
    }
}
