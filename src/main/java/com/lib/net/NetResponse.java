package com.lib.net;

/**
 * What a transport call gives back: its outcome, the body or error text, and the HTTP status.
 */
public class NetResponse {
    private NetCode code = NetCode.HTTP_NONE;
    private String message;
    private int size;

    public NetCode getCode() {
        return code;
    }

    public void setCode(NetCode code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
