/*
 * GuidConfig.getRunningMode as shown always returns PASSIVE.
 */
package com.tencent.oma.push.guid;

/** PASSIVE: the app registers a guid it got elsewhere; POSITIVE: the client applies for one itself. */
public enum Mode {
    PASSIVE, POSITIVE
}
