/*
 * Maps each event kind to a fixed integer code: the built-in kinds use 1 to 3 and the others start
 * at 1000.
 */
package com.tencent.odk.client.service.event;

/** The kind of an analytics event, sent as "et". */
public enum EventType {
    PAGE_VIEW(1),
    SESSION_ENV(2),
    ERROR(3),
    CUSTOM(1000),
    ADDITION(1001),
    MTA_GAME_USER(1002),
    MONITOR_STAT(1003);

    private final int value;

    EventType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
