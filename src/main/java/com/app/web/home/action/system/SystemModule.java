/*
 * Handles the page's system events and queries. dispatch toggles the loading indicator through the
 * web view manager or shows a toast built from the event text. getPayload maps each query id to a
 * string from device info, network, box type, the hot keyword or cached version info. Each query
 * case catches any exception and returns "" instead, and ids with no case also return "".
 */
package com.app.web.home.action.system;

import android.widget.Toast;

import com.app.tools.AppNetUtil;
import com.app.tools.SystemInfo;
import com.app.web.home.action.ActionHandler;
import com.app.web.home.manager.WebViewManager;
import com.lib.control.PageManager;
import com.lib.ota.VersionInfo;
import com.lib.util.DeviceInfo;
import com.lib.util.StorageUtil;
import com.lib.view.widget.toast.ToastWidget;

/**
 * 系统模块，比如是OTA、网络、加载
 */
public class SystemModule extends ActionHandler {

    /**
     * Used for the loading indicator in dispatch and for the keyword lookup in query 4.
     */
    private WebViewManager webViewManager;

    public SystemModule(WebViewManager webViewManager) {
        this.webViewManager = webViewManager;
    }

    @Override
    public void dispatch(int eventId, String info) {
        // Ids other than 1009, 1010 and 1011 fall through with no effect.
        switch (eventId) {
            case 1009: // 显示加载等待
                webViewManager.showLoading(true);
                break;

            case 1010: // 隐藏加载等待
                webViewManager.showLoading(false);
                break;

            case 1011: // 显示Toast
                // Uses the top activity at call time; runs on the main thread because it is
                // reached through sendEvent.
                ToastWidget.makeText(PageManager.getInstance().getTopActivity(), info, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public String getPayload(int id) {
        // Stays empty for ids with no case below, including 1, which the dispatcher's system query
        // set routes here.
        String res = "";

        switch (id) {
            case 3: // 盒子网络 0：无网络 1：有线， 2：wifi
                try {
                    // Depends on the activity on top when the query runs.
                    res = SystemInfo.getNetworkType(PageManager.getInstance().getTopActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                    res = "";
                }
                break;

            case 4: // 获取热词
                try {
                    res = webViewManager.getKeyWord();
                } catch (Exception e) {
                    e.printStackTrace();
                    res = "";
                }

                break;

            case 7: // 当前登录账号的用户ID
                try {
                    res = DeviceInfo.getUserId();
                } catch (Exception e) {
                    e.printStackTrace();
                    res = "";
                }
                break;

            case 9: // 获取设备信息
                try {
                    res = DeviceInfo.getDeviceId();
                } catch (Exception e) {
                    res = "";
                    e.printStackTrace();
                }
                break;

            case 12: // 检测当前盒子是否有新版本
                try {
                    // Reads the version info cached in memory under this key; when nothing is
                    // stored, the null check below leaves res as "".
                    Object object = StorageUtil.getMemory("com.lib.ota.CHECK_NEW_VERSION_INFO");
                    // A stored object of another type throws ClassCastException here and yields
                    // "".
                    VersionInfo versionInfo = (VersionInfo) object;
                    if (versionInfo != null) {
                        res = versionInfo.versionName;

                    }
                } catch (Exception e) {
                    res = "";
                    e.printStackTrace();
                }
                break;

            case 13: // 判断登录的盒子类型
                try {
                    // Reads the box type for the activity currently on top; any failure gives "".
                    res = AppNetUtil.getBoxType(PageManager.getInstance().getTopActivity());
                } catch (Exception e) {
                    res = "";
                    e.printStackTrace();
                }
                break;

            case 14: // 获取盒子的品牌信息
                try {
                    // Always gives "0", whatever the device.
                    res = String.valueOf(0); // 公版
                } catch (Exception e) {
                    res = "";
                    e.printStackTrace();
                }
                break;

            case 15: // 第三方onelink的参数
                try {
                    // Query 15 always answers with an empty string.
                    res = "";
                } catch (Exception e) {
                    res = "";
                    e.printStackTrace();
                }
                break;

            case 22: // 获取推流信息
                try {
                    // Whatever DeviceInfo returns is passed back unchanged.
                    res = DeviceInfo.getPushStreamInfo();
                } catch (Exception e) {
                    res = "";
                    e.printStackTrace();
                }
                break;
        }

        return res;
    }
}
