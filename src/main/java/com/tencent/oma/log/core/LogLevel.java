/*
 * Declaration order matters, because filters compare these levels by ordinal.
 */
package com.tencent.oma.log.core;

/** Log levels, lowest first, as android.util.Log's. */
public enum LogLevel {
    VERBOSE, DEBUG, INFO, WARN, ERROR, ASSERT
}
