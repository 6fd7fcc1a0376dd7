/*
 * Builds the device-login GET URL and sends it with DeviceLoginParser as its response task, so the
 * parsed outcome reaches the caller's callback. The host is the "u" domain from DomainUtil unless
 * a hostName is given, in which case an http URL is built on that host; the path comes from the
 * device_login string resource. The query carries device and user identifiers, product and system
 * versions, the caller's timestamp and key, and build data.
 */
package com.lib.e.devicelogin;

import android.provider.Settings;
import android.text.TextUtils;

import com.lib.bilog.BiLogHelper;
import com.lib.common.R;
import com.lib.control.PageManager;
import com.lib.request.RequestUtils;
import com.lib.trans.event.EventParams;
import com.lib.trans.event.http.EventTask;
import com.lib.util.DeviceInfo;
import com.lib.util.UrlBuilder;
import com.lib.util.DomainUtil;
import com.app.tools.SystemInfo;
import com.plugin.res.ResManager;

import java.net.URLEncoder;

public class DeviceLoginRequest {
    public static final String TIME_STAMP_KEY = "time_stamp";
    public static final String TIME_SYNC_DATE_KEY = "time_sync_date";
    /**
     * File name and Settings.System key under which DeviceLoginParser stores the "deviceId;userId"
     * text.
     */
    public static final String DEVICE_ID_FILE_NAME = "MDID_KIDS.txt";
    public static final String DEVICE_TAG_KEY = "KidsMTVDeviceTag";

    public static void requestDeviceLogin(int userType, String timestamp, String key, EventParams.Feedback callback, String hostName) {
        String url;
        // A null or empty hostName selects the default domain.
        if (TextUtils.isEmpty(hostName)) {// 默认
            url = DomainUtil.getDomain("u") + ResManager.getInstance().getString(R.string.device_login);
        } else {// 根据host动态切换
            String httpStr = "http://";
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(httpStr).append(hostName).append(ResManager.getInstance().getString(R.string.device_login));
            url = stringBuilder.toString();
        }

        // The IMEI and MEID values are upper-cased and sent under the parameter names mac and
        // wifiMac.
        String mac = DeviceInfo.getImei().toUpperCase();
        String wifiMac = DeviceInfo.getMeid().toUpperCase();
        // Needs a current top activity from PageManager to reach a content resolver.
        String androidId = Settings.Secure.getString(PageManager.getInstance().getTopActivity()
                .getContentResolver(), Settings.Secure.ANDROID_ID);
        String model = SystemInfo.getProductModel();
        String productSerial = SystemInfo.getProductSerial();
        String version = SystemInfo.getProductVersion();
        String userId = DeviceInfo.getStoredUserId();
        String sessionId = BiLogHelper.getInstance().getSessionId();
        String versionNo = DeviceInfo.getSerialWithVersion(PageManager.getInstance().getTopActivity());
        String promotionId = DeviceInfo.getChannelNo();
        // Only model, serial and product version are URL-encoded here; the other values go to
        // UrlBuilder as they are.
        url = UrlBuilder.formatUrl(url, new UrlBuilder()
                .addParam("userId", userId)
                .addParam("mac", mac)
                .addParam("wifiMac", wifiMac)
                .addParam("version", versionNo)
                .addParam("productModel", URLEncoder.encode(model))
                .addParam("productSerial", URLEncoder.encode(productSerial))
                .addParam("promotionChannel", promotionId)
                .addParam("timestamp", timestamp)
                .addParam("key", key)
                .addParam("systemVersion", SystemInfo.getSystemVersion())
                .addParam("androidId", androidId)
                .addParam("productVersion", URLEncoder.encode(version))
                .addParam("userType", userType)
                .addParam("deviceId", DeviceInfo.getDeviceId())
                .addParam("sessionId", sessionId)
                .addParam("versionCode", SystemInfo.getVersionCode(DeviceInfo.getAppContext()) + "")
                .addParam("appBuildDate", ResManager.getInstance().getString(R.string.build_code)));
        // DeviceLoginParser is attached as the task that handles this request's response.
        RequestUtils.getRequest(url, callback, new EventTask[]{new DeviceLoginParser()});
    }
}
