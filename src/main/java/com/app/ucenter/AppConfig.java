/*
 * Fixed build constants for the user-center module: debug off, application id, release channel,
 * empty publish suffix and version.
 */
package com.app.ucenter;

public final class AppConfig {
    /** Whether it is a debug build. */
    public static final boolean IS_DEBUG = false;
    public static final String APPLICATION_ID = "com.app.ucenter";
    public static final String BUILD_CHANNEL = "release";
    public static final String PUBLISH_SUFFIX = "";
    public static final String VERSION_NAME = "1.0.0";
    public static final int VERSION_CODE = 100;
}
