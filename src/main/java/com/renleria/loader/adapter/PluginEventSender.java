/*
 * Wraps the target plugin name and callback with a fresh PluginLoadEvent at normal priority and
 * hands them to the core event helper as a linked event.
 */
package com.renleria.loader.adapter;

import com.lib.core.CoreInitializer;
import com.lib.trans.event.EventParams;

public class PluginEventSender {

    /**
     * 执行插件加载事件，结果通过callback返回
     */
    public static void sendEvent(String targetPlugin, EventParams.Feedback callback) {
        EventParams params = new EventParams(targetPlugin, callback, EventParams.Priority.NORMAL,
                new PluginLoadEvent());
        CoreInitializer.getEventHelper().executeLinkedEvent(params);
    }
}
