package com.bi.client;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String PACKAGE = "com.bi.client";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 222;
    public static final String VERSION_NAME = "2.2.2";
}
