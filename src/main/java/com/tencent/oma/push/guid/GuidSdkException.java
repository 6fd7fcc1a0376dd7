/*
 * A checked exception, so callers must handle it; the second constructor keeps the underlying
 * cause in the stack trace.
 */
package com.tencent.oma.push.guid;

/** A guid call made in the wrong state, or one that failed inside the client. */
public class GuidSdkException extends Exception {
    public GuidSdkException(String msg) {
        super(msg);
    }

    public GuidSdkException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
