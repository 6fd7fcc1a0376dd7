/*
 * Handles a WeChat play request: after checking the three ids it routes to the player through
 * PlayRouter and replies with the OK or error JSON, wrapped in the callback name when one passes
 * the identifier check. Unlike the phone push handler it passes no live mode or position, and it
 * still answers OK when a forced update dialog keeps it from routing.
 */
package com.lib.wechat;

import android.text.TextUtils;

import com.lib.ota.OtaUpdateManager;
import com.lib.service.Logger;
import com.lib.util.StorageUtil;

import java.util.HashMap;
import java.util.Map;

public class WeChatPlayHandler implements WeChatHandler {
    private Map<String, Object> lastParams = null;

    private String defaultValue = "undefined";

    @Override
    public String handle(Map<String, String> params) {
        Logger.getInstance().log(PlayConstants.PLATFORM_NAME, "WeChatPlay---params = " + params.toString());

        String contentType = params.get("contentType");
        String pid = params.get("pSid");
        String sid = params.get("sSid");
        String callback = callbackName(params.get("callback"));

        String result = "";
        // Empty ids or the literal "undefined" get the error reply and no routing.
        if (TextUtils.isEmpty(contentType) || TextUtils.isEmpty(pid) || TextUtils.isEmpty(sid) || defaultValue.equals(contentType) || defaultValue.equals(pid)
                || defaultValue.equals(sid)) {
            if (!TextUtils.isEmpty(callback)) {
                result = callback + PlayConstants.callbackErrorResponse;
            } else {
                result = PlayConstants.errorResponse;
            }
            Logger.getInstance().log(PlayConstants.PLATFORM_NAME, "WeChatPlay*****null*****result = " + result);
        } else {
            // 升级对话框未显示或非强制升级时，直接跳转播放器界面
            Object isShowUpdateDialog = StorageUtil.getMemory("update_dialog_is_showing");
            // showUpdate is true unless the stored flag is Boolean true, so routing is skipped
            // only when the dialog is showing and the update is forced.
            boolean showUpdate = isShowUpdateDialog instanceof Boolean ? !((Boolean) isShowUpdateDialog).booleanValue() : true;
            if (showUpdate || !OtaUpdateManager.getInstance().isForceUpdate()) {
                lastParams = new HashMap<String, Object>();
                lastParams.put("pid", pid);
                lastParams.put(EventSource.sidKey, sid);
                lastParams.put(EventSource.contentTypeKey, contentType);
                PlayRouter.routeToPlay(lastParams);
                PlayRouter.clearMetadata();
            }
            // The OK reply is sent whether or not the player was started.
            if (!TextUtils.isEmpty(callback)) {
                result = callback + PlayConstants.callbackOkResponse;
            } else {
                result = PlayConstants.okResponse;
            }
            Logger.getInstance().log(PlayConstants.PLATFORM_NAME, "WeChatPlay**********result = " + result);
        }
        return result;
    }

    @Override
    public void onEvent(EventMessage message) {
    }

    private static String callbackName(String callback) {
        // Same identifier pattern as CommandHandler: "app.cb" passes, while "cb();x" yields null
        // and an unwrapped reply.
        if (callback != null && callback.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*")) {
            return callback;
        }
        return null;
    }
}
