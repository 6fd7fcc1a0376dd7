/*
 * Sends one analytics event per ad play record, built from the record, the current play source,
 * common params from BIActionManager and the device region.
 */
package com.hm.playsdk.stats;

import com.hm.playsdk.define.PlayDefine;
import com.hm.playsdk.define.PlaySource;
import com.hm.playsdk.info.PlayInfoCenter;
import com.lib.bilog.BiLogHelper;
import com.lib.util.DeviceInfo;

import java.util.Map;

public class AdReporter {

    /**
     * Skips a null record, a record already marked active, or a call made when there is no current
     * play item. After logging it marks the record active, so each record is reported at most
     * once. Any action other than "end" is logged as "start".
     */
    public static void reportAd(PlayDefine.AdPlayRecord ad) {
        if (ad == null) return;
        PlaySource psrc = PlayInfoCenter.getPlayParams().getCurrentItem();
        if(psrc == null || ad.isActive) return;
        String action = "start";
        if ("end".equals(ad.action)) action = "end";
        Map<String,String> params = BiLogHelper.getInstance().createParams();
        params.put("order_id",ad.adId);
        params.put("tencent_duration",ad.durationMillis + "");
        params.put("error_code",ad.errCode);
        params.put("play_status","");
        params.put("is_play_all",ad.endFlag);
        params.put("plat_form","");

        params.put("ad_source","tencent");
        params.put("tencent_ad_type",ad.getKey());
        params.put("moretv_ad_type",ad.getAdType());
        params.put("event",action);
        params.put("cid",psrc.tag);
        BIActionManager.getInstance().fillParams(params,new String[]{ReportKeys.VIDEO_SID,ReportKeys.MEMBER_TYPE});
        params.put("province", DeviceInfo.getCityCode(true));
        params.put("city", DeviceInfo.getDistrictCode(true));
        BiLogHelper.getInstance().logEventWithType("tencent_advertise",action,true,params);
        ad.isActive = true;
    }

}
