/*
 * Forwards page events 1003, 1006, 1007 and 1008 to the page script as execCommonEvent(id, info),
 * and answers every query with an empty string.
 */
package com.app.web.home.action.webevent;

import com.app.web.home.action.ActionHandler;
import com.app.web.home.manager.WebViewManager;

/**
 * Web内部的事件传递
 */
public class WebEventModule extends ActionHandler {

    private WebViewManager webViewManager;
    public WebEventModule(WebViewManager webViewManager){
        this.webViewManager = webViewManager;
    }

    @Override
    public void dispatch(int eventId, String info) {
        switch (eventId) {
            case 1003:// 视频播放事件
            case 1006: // 音乐播放事件
            case 1007: // 小窗播放事件
            case 1008: // 视频流播放状态信息
                // info is inserted unquoted, so it must already be script text such as a JSON
                // object.
                webViewManager.getWebView().loadUrl("javascript:execCommonEvent(" + eventId + "," + info + ")");
                break;
        }
    }

    @Override
    public String getPayload(int id) {
        return "";
    }
}
