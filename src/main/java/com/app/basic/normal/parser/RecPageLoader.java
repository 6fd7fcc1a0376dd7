/*
 * Fetches recommendation page data for a content code. It serves the data from the shared "rec"
 * memory map when an entry is present. Otherwise it issues an HTTP request, and RecParserTask
 * parses and stores the response.
 */
package com.app.basic.normal.parser;

import com.lib.core.CoreInitializer;
import com.lib.request.RequestUtils;
import com.lib.share.AppShareManager;
import com.lib.trans.event.EventParams;
import com.lib.trans.event.http.EventTask;
import com.lib.util.DeviceInfo;
import com.lib.util.DomainUtil;
import com.lib.util.UrlBuilder;
import com.quadarix.android.App;

import java.util.Map;

/**
 * @Description  请求推荐页 的
 */
public class RecPageLoader extends RequestUtils {

    /**
     * 加载页面数据，先利用[code 字段的参数]，校验有无本地数据
     */
    public static void loadRecPage(String code, String path, EventParams.Feedback feedback) {
        // The suffixed code is the memory-map key, the "code" request parameter and
        // RecParserTask's storage key, so later calls with the same code hit the cache.
        code = code+"HomePage4";
        Object hasRefData = CoreInitializer.getStorageManager().getMemoryData("rec");
        Map reMap = (Map) hasRefData;
        if (hasRefData != null ) {
            Object reObject = reMap.get(code);
            if(reObject!=null){
                // Cache hit: the feedback fires at once with flag -1, and no request is made.
                feedback.processFeedback(-1, "", true, reObject);
            }else {
                UrlBuilder urlBuilder = new UrlBuilder()
                        .addParam("code", code)
                        .addParam("version", 1)
                        .addParam("desc",AppShareManager.getInstance().getRiskAreaCode())
                        .addParam("appVersion",DeviceInfo.getAppVersion(App.instance));
                // Map present but no entry for this code: this sends the same request as when no
                // map exists, with flag -1 and RecParserTask as the processing step.
                getRequest(UrlBuilder.formatUrl(DomainUtil.getDomain("vodkids"), path, urlBuilder), feedback, -1, new EventTask[]{new RecParserTask(code)});
            }
        }  else {
            UrlBuilder urlBuilder = new UrlBuilder()
                    .addParam("code", code)
                    .addParam("version", 1)
                    .addParam("desc", AppShareManager.getInstance().getRiskAreaCode())
                    .addParam("appVersion", DeviceInfo.getAppVersion(App.instance));
            getRequest(UrlBuilder.formatUrl(DomainUtil.getDomain("vodkids"), path, urlBuilder), feedback, -1, new EventTask[]{new RecParserTask(code)});
        }
    }
}
