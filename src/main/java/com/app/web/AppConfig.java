/*
 * Build-time constants: debug off, release build type, no flavor, version name 1.0.0 and version
 * code 100.
 */
package com.app.web;

public final class AppConfig {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.app.web";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 100;
  public static final String VERSION_NAME = "1.0.0";
}
