/*
 * Handles a remote-control command: eventType selects the kind and params carries its payload,
 * which becomes an EventMessage for EventDispatcher. Key commands become key events, and danmu
 * commands either trigger a push-play or record comment metadata through PlayRouter, possibly
 * answering with that metadata. Every reply is a JSON string from PlayConstants, wrapped as a call
 * when a valid callback name is given.
 */
package com.lib.wechat;

import android.text.TextUtils;

import com.lib.service.Logger;
import com.lib.util.StorageUtil;
import com.lib.ota.OtaUpdateManager;

import java.util.Map;

public class CommandHandler implements WeChatHandler {
    @Override
    public String handle(Map<String, String> params) {
        Logger.getInstance().log(PlayConstants.PLATFORM_NAME, "WeChat---params = " + params.toString());

        String eventType = params.get("eventType");
        String command = params.get("params");
        // callbackName returns null for anything that is not a dotted identifier, so only
        // identifier-shaped names are ever prefixed to the response.
        String callback = callbackName(params.get("callback"));

        String result = "";
        Map<String, Object> tparams;
        if (!TextUtils.isEmpty(eventType) && !TextUtils.isEmpty(command)) {
            int code = -1;
            try {
                // A non-numeric eventType leaves code at -1, which matches no case, so like any
                // unknown code such as 300 it still gets the OK response.
                code = Integer.parseInt(eventType);
            } catch (Exception e) {
            }
            switch (code) {
                case PlayConstants.CommandCodes.KEY_EVENT_CODE:
                    tparams = PlayRouter.parseKeyParams(command);
                    // parseKeyParams maps every value to a key code, so a payload without keyName,
                    // or one that failed to parse into an empty map, dispatches nothing.
                    if (tparams.containsKey(PlayConstants.KeyNames.keyName)) {
                        EventDispatcher.dispatch(new EventMessage(EventType.EVENT_KEYEVENT, tparams));
                    }
                    break;
                case PlayConstants.CommandCodes.DANMU_CODE:
                    tparams = PlayRouter.parseJsonParams(command);
                    Logger.getInstance().log(PlayConstants.PLATFORM_NAME, "KEY_DANMU = " + tparams.toString());
                    if (tparams.containsKey(PlayConstants.KeyNames.DANMU_PUSH_PLAY)) {
                        Object isShowUpdateDialog = StorageUtil.getMemory("update_dialog_is_showing");
                        // Only a stored Boolean true counts as the update dialog showing; a
                        // missing or non-Boolean value counts as not showing.
                        boolean showUpdate = isShowUpdateDialog instanceof Boolean ? ((Boolean) isShowUpdateDialog).booleanValue() : false;
                        // 当前版本升级对话框处于显示状态，且当前推送为强制升级时，
                        // 直接消费该推送消息，也就不会跳转到播放器界面。
                        // 直接消费掉多余的参数
                        if (!(showUpdate && OtaUpdateManager.getInstance().isForceUpdate())) {
                            // The push-play payload is decoded and routed later on the main thread
                            // by EventDispatcher.
                            EventDispatcher.dispatch(new EventMessage(EventType.EVENT_DANMU_PUSHPLAY, tparams));
                            PlayRouter.clearMetadata();
                        }
                    } else if (tparams.containsKey(PlayConstants.KeyNames.DANMU_COMMENT)) {
                        String danmuString = tparams.get(PlayConstants.KeyNames.DANMU_COMMENT).toString();
                        if (!TextUtils.isEmpty(danmuString)) {
                            // The comment value is itself JSON with URL-encoded values; storing it
                            // lets the EventSource handler build metadata, and the comment event
                            // is dispatched only when that metadata reports same as true.
                            tparams = PlayRouter.parseDecodedParams(danmuString);
                            PlayRouter.storeMetadata(tparams);
                            if (PlayRouter.hasSameMetadata()) {
                                EventDispatcher.dispatch(new EventMessage(EventType.EVENT_DANMU_COMMENT, tparams));
                            }
                            String danmuInfoRsl = PlayRouter.buildResponseJson();
                            Logger.getInstance().log(PlayConstants.PLATFORM_NAME, "danmuInfoRsl = " + danmuInfoRsl);
                            if (!TextUtils.isEmpty(callback)) {
                                // With a callback the metadata JSON is returned at once as
                                // callback(json); without one the branch falls through and the
                                // caller gets only the plain OK response.
                                result = callback.equals("") || callback == null ? danmuInfoRsl : callback + "(" + danmuInfoRsl + ")";
                                return result;
                            }
                        }
                    }
                    break;
            }
            // callbackOkResponse already carries the parentheses, so callback "cb" gives
            // cb({"status":1,...}).
            if (!TextUtils.isEmpty(callback)) {
                result = callback + PlayConstants.callbackOkResponse;
            } else {
                result = PlayConstants.okResponse;
            }
            Logger.getInstance().log(PlayConstants.PLATFORM_NAME, "WeChat**********result = " + result);
        } else {
            if (!TextUtils.isEmpty(callback)) {
                result = callback + PlayConstants.callbackErrorResponse;
            } else {
                result = PlayConstants.errorResponse;
            }
            Logger.getInstance().log(PlayConstants.PLATFORM_NAME, "WeChat*****null*****result = " + result);
        }
        return result;
    }

    @Override
    public void onEvent(EventMessage message) {
    }

    private static String callbackName(String callback) {
        // Accepts dotted identifiers such as "a.b_1"; anything else, including null, leaves the
        // response unwrapped.
        if (callback != null && callback.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*")) {
            return callback;
        }
        return null;
    }
}
