/*
 * Contract for a request handler: handle turns the request's parameters into the reply string, and
 * onEvent receives dispatched events.
 */
package com.lib.wechat;

import java.util.Map;

public interface WeChatHandler {
    /**
     * 返回给微信的响应
     * 
     * @param map
     * @return
     */
    public String handle(Map<String, String> map);

    /**
     * 事件分发
     * 
     * @param message
     */
    void onEvent(EventMessage message);

}
