/*
 * Sends the settings request that carries no area parameters and hands the response to
 * SettingNoAreaParser. The class is a lazily created singleton, but the request method is static
 * and does not use the instance.
 */
package com.lib.setting;

import android.content.Context;

import com.app.tools.SystemInfo;
import com.lib.common.R;
import com.lib.request.RequestUtils;
import com.lib.trans.event.EventParams;
import com.lib.trans.event.http.EventTask;
import com.lib.util.DomainUtil;
import com.lib.util.DeviceInfo;
import com.lib.util.UrlBuilder;

public class GeneralHttpDao {

    private static final String TAG = "GeneralHttpDao";

    protected static final int CODE_SUCCESS =  200;
    protected static final int CODE_FAILURE = -1;

    private GeneralHttpDao() {
    }

    private static GeneralHttpDao instance;
    /**
     * The instance is created on the first call. The second null check, made under the class lock,
     * stops two threads that both saw null from each creating one.
     */
    public static GeneralHttpDao getInstance() {
        if(instance == null) {
            synchronized(GeneralHttpDao.class) {
                if(instance == null) {
                    instance = new GeneralHttpDao();
                }
            }
        }
        return instance;
    }

    public static void requestSettingWithoutArea(EventParams.Feedback callback, int cancelId, Context context
    ) {
        // The URL is the "u" domain plus a path from string resources, followed by the mac,
        // version, ProductModel and promotionChannel query parameters.
        String baseSettingUrl = DomainUtil.getDomain("u");
        SettingNoAreaParser noAreaParser = new SettingNoAreaParser();
        String urlTmp = baseSettingUrl + context.getString(R.string.app_setting_withOut_area);
        UrlBuilder builderTmp = new UrlBuilder();
        builderTmp.addParam("mac", DeviceInfo.getWifiMac())
                    .addParam("version", DeviceInfo.getAppVersion(context))
                    .addParam("ProductModel", SystemInfo.getProductModel())
                    .addParam("promotionChannel", DeviceInfo.getChannelNo());
        String url = UrlBuilder.formatUrl(urlTmp, builderTmp);
        // A fresh parser is created for each request because SettingNoAreaParser keeps
        // per-response state in fields.
        RequestUtils.getRequest(url, callback, cancelId, new EventTask[]{noAreaParser});
    }

}
