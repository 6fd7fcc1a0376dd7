/*
 * Starts with code HTTP_NONE, a null message and status 0, and the transport fills it through the
 * setters.
 */
package com.lib.net;

/**
 * What a transport call gives back: its outcome, the body or error text, and the HTTP status.
 */
public class NetResponse {
    private NetCode code = NetCode.HTTP_NONE;
    private String message;
    /**
     * Kept apart from code, so the outcome and the server's HTTP status are read separately.
     */
    private int status;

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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
