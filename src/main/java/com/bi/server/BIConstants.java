/*
 * Fixed build metadata for this package: debug off, release build type, package name, and the
 * version name and code.
 */
package com.bi.server;

public final class BIConstants {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.bi.server";
  public static final String BUILD_TYPE = "release";
  public static final String CHANNEL = "";
  public static final int VERSION_CODE = 222;
  public static final String VERSION_NAME = "2.2.2";
}
