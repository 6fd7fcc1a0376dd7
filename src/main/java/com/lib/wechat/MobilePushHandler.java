/*
 * Handles a phone push-play request by checking the program ids and routing straight to the player
 * through PlayRouter, passing live mode and a resume position along. It answers with the plain
 * JSON constants, never a callback, and swallows the push with an OK reply while a forced update
 * dialog is showing.
 */
package com.lib.wechat;

import android.text.TextUtils;

import com.lib.ota.OtaUpdateManager;
import com.lib.service.Logger;
import com.lib.util.StorageUtil;

import java.util.HashMap;
import java.util.Map;

public class MobilePushHandler implements WeChatHandler {
    private Map<String, Object> lastParams = null;

    private String defaultValue = "undefined";

    @Override
    public String handle(Map<String, String> params) {
        Logger.getInstance().log(PlayConstants.PLATFORM_NAME, "MobilePushPlay---params = " + params.toString());

        String contentType = params.get("contentType");
        String pid = params.get("pSid");
        String sid = params.get("sSid");
        String lastPlayTime = params.get("position");

        String result = "";
        // Each of the three ids must be non-empty and differ from the literal "undefined";
        // otherwise the error response is returned and nothing is routed.
        if (TextUtils.isEmpty(contentType) || TextUtils.isEmpty(pid) || TextUtils.isEmpty(sid) || defaultValue.equals(contentType) || defaultValue.equals(pid)
                || defaultValue.equals(sid)) {
            result = PlayConstants.errorResponse;
        } else {
            Object isShowUpdateDialog = StorageUtil.getMemory("update_dialog_is_showing");
            // The value is inverted: showUpdate is false only when the stored flag is Boolean
            // true, so any other value lets the push through.
            boolean showUpdate = isShowUpdateDialog instanceof Boolean ? !((Boolean) isShowUpdateDialog).booleanValue() : true;
            // 升级对话框显示且为强制升级时，直接消费该推送
            if (!showUpdate && OtaUpdateManager.getInstance().isForceUpdate()) {
                return PlayConstants.okResponse;
            }
            // The map uses the keys PlayRouter.routeToPlay reads: pid, sid and contentType, plus
            // mode=live, which selects play mode 1.
            lastParams = new HashMap<String, Object>();
            lastParams.put("pid", pid);
            lastParams.put(EventSource.sidKey, sid);
            lastParams.put(EventSource.contentTypeKey, contentType);
            if ("live".equals(contentType)) {
                lastParams.put("mode", "live");// 直播模式
            }
            if (!TextUtils.isEmpty(lastPlayTime)) {
                lastParams.put("lastPlayTime", lastPlayTime);
            }
            PlayRouter.routeToPlay(lastParams);
            PlayRouter.clearMetadata();
            result = PlayConstants.okResponse;
        }
        Logger.getInstance().log(PlayConstants.PLATFORM_NAME, "MobilePushPlay**********result = " + result);
        return result;
    }

    @Override
    public void onEvent(EventMessage message) {
    }
}
