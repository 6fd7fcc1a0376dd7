/*
 * Carries one parsed response. Several code and message fields hold the same values under
 * different names, and syncCodes fills the gaps so that each name reads the same.
 */
package com.lib.trans.event.http;

/**
 * What a parsing step gives the feedback: a status code (200 is success), a message and the data.
 */
public class EventResult<T> {
    public int code;
    public int status;
    public int statusCode;
    public int state;
    public String message;
    public String msg;
    public T data;
    /** The raw response text the data was parsed from. */
    public String content;

    /**
     * Parsers set the code as code, status, statusCode or state and the text as message or msg;
     * this copies the first one set into those left unset, so every reader sees it.
     */
    public void syncCodes() {
        // A zero field counts as unset. For example, code 0, status 0 and statusCode 200 give a
        // value of 200, which then fills code, status and state.
        int value = code != 0 ? code : status != 0 ? status : statusCode != 0 ? statusCode : state;
        code = code != 0 ? code : value;
        status = status != 0 ? status : value;
        statusCode = statusCode != 0 ? statusCode : value;
        state = state != 0 ? state : value;
        String text = message != null ? message : msg;
        message = message != null ? message : text;
        msg = msg != null ? msg : text;
    }
}
