/*
 * An unchecked exception that keeps the server's code and message separately and also joins them
 * in getMessage, for example "500: busy".
 */
package com.tencent.oma.push.guid;

/** The guid server answered with an error code. */
public class ServerException extends RuntimeException {
    private final int code;
    private final String errorMessage;

    public ServerException(int code, String errorMessage) {
        super(code + ": " + errorMessage);
        this.code = code;
        this.errorMessage = errorMessage;
    }

    public int getCode() {
        return code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
