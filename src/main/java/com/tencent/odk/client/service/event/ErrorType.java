/*
 * Enumerates error sources, each with a fixed integer code from 0 to 3 that getValue returns for
 * the report.
 */
package com.tencent.odk.client.service.event;

/** Where a reported error came from. */
public enum ErrorType {
    USER_MSG(0),
    USER_EXCEPTION(1),
    AUTO_EXCEPTION(2),
    NATIVE_CRASH(3);

    private final int value;

    ErrorType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
