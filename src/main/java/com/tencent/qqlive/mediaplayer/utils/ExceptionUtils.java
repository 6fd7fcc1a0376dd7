/*
 * Maps a Throwable to a player error code by its type, in a fixed order of checks. A throwable of
 * any other type is looked up again through its cause. When the cause chain runs out, the result
 * is 1000. A null throwable gives 0.
 */
package com.tencent.qqlive.mediaplayer.utils;

import java.io.FileNotFoundException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/** The player's error code for a network or parsing failure. */
public class ExceptionUtils {
    public static int getErrorCode(Throwable t) {
        if (t == null) {
            return 0;
        }
        if (t instanceof UnknownHostException) {
            return 1001;
        }
        if (t instanceof SocketTimeoutException) {
            return 1002;
        }
        if (t instanceof ConnectException) {
            return 1003;
        }
        if (t instanceof MalformedURLException) {
            return 1004;
        }
        if (t instanceof FileNotFoundException) {
            return 1005;
        }
        if (t instanceof org.json.JSONException) {
            return 1006;
        }
        // An IOException whose cause is a SocketTimeoutException gives 1002. The check that the
        // cause is not the throwable itself stops a self-cause from recursing forever.
        return t.getCause() != null && t.getCause() != t ? getErrorCode(t.getCause()) : 1000;
    }
}
