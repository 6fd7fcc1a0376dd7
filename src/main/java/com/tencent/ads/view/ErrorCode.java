/*
 * Immutable pair of an int code and a message, fixed at construction.
 */
package com.tencent.ads.view;

import java.io.Serializable;

/**
 * 广告错误码: code and message of a failed ad request or play.
 */
public class ErrorCode implements Serializable {
    private final int code;
    private final String msg;

    public ErrorCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        // Code 101 with message "timeout" gives "[101]timeout"; a null message prints as "null".
        return "[" + code + "]" + msg;
    }
}
