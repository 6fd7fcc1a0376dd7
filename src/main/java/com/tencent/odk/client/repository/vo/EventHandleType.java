/*
 * Maps the numeric rule codes 1 and 2 to the two sampling modes and back again.
 */
package com.tencent.odk.client.repository.vo;

/** How a server rule samples a custom event: a percentage, or a field that must end with a suffix. */
public enum EventHandleType {
    PERCENT(1),
    ENDSWITH(2);

    private final int code;

    EventHandleType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Linear search over the constants. Any other code, such as 0 or 3, returns null, so callers
     * must check the result.
     */
    public static EventHandleType fromCode(int code) {
        for (EventHandleType t : values()) {
            if (t.code == code) {
                return t;
            }
        }
        return null;
    }
}
