/*
 * Output destinations and their combinations, each with a fixed code 0 to 6; fromCode maps a code
 * back and returns null when none matches.
 */
package com.bi.server.strategy;

public enum OutputType {
    HTTP(0),
    FILE(1),
    HTTP_FILE(2),
    CONSOLE(3),
    HTTP_CONSOLE(4),
    FILE_CONSOLE(5),
    HTTP_FILE_CONSOLE(6);

    int code;

    OutputType(int code) {
        this.code = code;
    }

    public static OutputType fromCode(int code) {
        for (OutputType t : values()) {
            if (t.code == code) {
                return t;
            }
        }
        return null;
    }
}
