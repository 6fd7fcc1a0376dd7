/*
 * Maps each outcome to an int; getValue and getCode return the same number.
 */
package com.lib.net;

/**
 * Outcome of a transport call; the value is the HTTP-like code that results carry on.
 */
public enum NetCode {
    /** No answer yet: what a fresh response carries. */
    HTTP_NONE(0),
    HTTP_SUCCESS(200),
    /**
     * Failure codes are negative so they cannot clash with a real HTTP status.
     */
    HTTP_ERROR(-1),
    HTTP_NO_NETWORK(-2);

    private final int value;

    NetCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public int getCode() {
        return value;
    }
}
