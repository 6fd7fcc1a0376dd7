/*
 * Kinds of EventMessage that EventDispatcher switches on; UNKNOWN is the default.
 */
package com.lib.wechat;

/**
 * [事件类型]
 */
public enum EventType {
    UNKNOWN,
    EVENT_KEYEVENT,
    EVENT_DANMU_PUSHPLAY,
    EVENT_DANMU_COMMENT;
}
