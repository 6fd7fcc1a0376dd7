/*
 * Declares an empty final class with no members to call.
 */
package com.lib.logger;

public final class LogUtils {}
