/*
 * A checked exception, unlike ServerException, so callers must declare or handle it.
 */
package com.tencent.oma.push.guid;

/** No network to reach the guid server. */
public class NetworkException extends Exception {
    public NetworkException(String msg) {
        super(msg);
    }
}
