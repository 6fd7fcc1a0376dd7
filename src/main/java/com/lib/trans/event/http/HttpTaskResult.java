/*
 * Holds the status code and message copied from a network response; the several body getters all
 * read that one message string.
 */
package com.lib.trans.event.http;

import com.lib.net.NetResponse;

public class HttpTaskResult {
    private int code;
    private String message;
    /**
     * Copies the numeric value of the response's code enum and its message; a null response throws
     * here.
     */
    public void setFromResponse(NetResponse response){
        setCode(response.getCode().getValue());
        setMessage(response.getMessage());
    }

    /** The response body; the transport keeps it in the message of a successful response. */
    public String getBody() {
        return message;
    }

    /**
     * Returns the same value as getBody(), getResponse() and getResponseData(): all four return
     * the stored message.
     */
    public String getContent() {
        return message;
    }

    public String getResponse() {
        return message;
    }

    public String getResponseData() {
        return message;
    }

    public int getResponseCode() {
        return code;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
