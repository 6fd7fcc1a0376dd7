/*
 * Checks the server for a newer app version. It builds a GET URL from app and device details and
 * passes it to the inherited getRequest with an OtaVersionParserTask, and the caller's feedback
 * receives the outcome.
 */
package com.lib.ota;

import android.os.Build;

import com.app.tools.AppNetUtil;
import com.app.tools.SystemInfo;
import com.lib.control.PageManager;
import com.lib.request.RequestUtils;
import com.lib.service.Logger;
import com.lib.trans.event.EventParams;
import com.lib.trans.event.http.EventTask;
import com.lib.util.DeviceInfo;
import com.lib.util.DomainUtil;

import java.net.URLEncoder;

public class OtaUpgradeRequest extends RequestUtils {
    private static final String TAG = "OtaRequest";
	private static final String ENCODING = "UTF-8";

    /**
     * Only the product model, serial and version are URL-encoded in UTF-8; the other values are
     * appended raw. If any part throws, the error is ignored and url keeps its initial empty
     * value, which is then passed on unchanged.
     */
    public static void sendUpgradeRequest(EventParams.Feedback feedback) {

        StringBuffer sb = new StringBuffer();
        String url = "";
        try {
            url = sb.append(DomainUtil.getDomain("u"))
                    .append("/kidsedu-upgrade/upgrade?")
                    .append("version=")
                    .append(SystemInfo.getVersion(PageManager.getInstance().getTopActivity()))
                    .append("&mac=")
                    .append(DeviceInfo.getWifiMac())
                    .append("&series=")
                    .append(DeviceInfo.getSerialNo())
                    .append("&ProductModel=")
                    .append(URLEncoder.encode(SystemInfo.getProductModel(), ENCODING))
                    .append("&ProductSerial=")
                    .append(URLEncoder.encode(SystemInfo.getProductSerial(), ENCODING))
                    .append("&ProductVersion=")
                    .append(URLEncoder.encode(SystemInfo.getProductVersion(), ENCODING))
                    .append("&WifiMac=")
                    .append(AppNetUtil.getWifiMac(PageManager.getInstance().getTopActivity()))
                    .append("&deviceId=")
                    .append(DeviceInfo.getDeviceId())
                    .append("&promotionChannel=")
                    .append(DeviceInfo.getChannelNo())
                    .append("&versionCode=")
                    .append(SystemInfo.getVersionCode(PageManager.getInstance().getTopActivity()))
                    .append("&androidVersion=")
                    .append(Build.VERSION.SDK_INT)
                    .toString();
        } catch (Exception e) {}

        // Drops spaces left in raw values, for example a version "1.0 beta" becomes "1.0beta";
        // encoded values already carry spaces as "+", so they are unaffected.
        url = url.replace(" ", "");
        Logger.getInstance().debug(TAG, "checkServerNewVersion: url is =>" + url);
        // One parser task handles the response before feedback is notified.
        getRequest(url, feedback, new EventTask[]{new OtaVersionParserTask()});
    }
}
