/*
 * Builds the location lookup URL and sends it with a LocationParserTask as the response handler. A
 * keep-alive IP cached in memory decides both the endpoint and the parser mode. Also holds the
 * storage keys that this class and LocationParserTask share.
 */
package com.lib.location;

import android.text.TextUtils;

import com.lib.common.R;
import com.lib.request.RequestUtils;
import com.lib.trans.event.EventParams;
import com.lib.trans.event.http.EventTask;
import com.lib.util.DomainUtil;
import com.lib.util.StorageUtil;
import com.lib.util.UrlBuilder;
import com.plugin.res.ResManager;

public class LocationRequest {

    /**
     * The codes nest by prefix: town 280101 starts with city 2801, which starts with province 28.
     */
    public static final String provinceName = "广东";
    public static final String cityName = "广州";
    public static final String provinceCode = "28";
    public static final String cityCode = "2801";
    public static final String townCode = "280101";

    public static void requestLocationInfo(EventParams.Feedback callback, int cancelId){
        String ip = "";
        // A missing entry or one that is not a String leaves ip empty, which selects the plain
        // endpoint.
        Object o = StorageUtil.getMemory(LocationKeys.keepAliveIpKey);
        if (o instanceof String)
            ip = (String) o;
        UrlBuilder builder = new UrlBuilder();
        builder.addParam("app", "moretv");
        int type = 0;
        String url = null;
        // With an IP, mode 1 is used and the parser expects "dataRaw"/"dataParams"; without one,
        // mode 0 is used and the parser expects a single "data" object.
        if(!TextUtils.isEmpty(ip)) {
            builder.addParam("ip", ip);
            type = 1;
            url = UrlBuilder.formatUrl(DomainUtil.getDomain("api") + ResManager.getInstance().getString(R.string.location_info_params), builder);
        }else {
            url = UrlBuilder.formatUrl(DomainUtil.getDomain("api") + ResManager.getInstance().getString(R.string.location_info), builder);
        }
        LocationParserTask task = new LocationParserTask();
        task.setMode(type);
        // The parser task is the only EventTask run on the response; callback and cancelId are
        // passed through unchanged.
        RequestUtils.getRequest(
                url,
                callback,
                cancelId,
                new EventTask[]{task});
    }

    /**
     * Keys for in-memory StorageUtil entries that LocationParserTask writes and
     * requestLocationInfo reads.
     */
    public interface LocationKeys{
        public static final String rawInfoKey = "keyRawInfo";
        public static final String keepAliveInfoKey = "keyKeepAliveInfo";
        public static final String tempCityCodeKey = "tempCityCode";
        public static final String keepAliveIpKey = "keyKeepAliveIp";
    }


    /**
     * Keys for persistent StorageUtil entries.
     */
    public interface LastLocationKeys{
        public static final String lastAreaInfoKey = "lastAreaInfo";
        public static final String lastLongConnectionIpKey = "lastLongConnectionIP";
    }
}
