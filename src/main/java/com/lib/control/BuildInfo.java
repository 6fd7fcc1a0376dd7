/*
 * Compile-time constants describing a release, non-debug build of this library package.
 */
package com.lib.control;

public final class BuildInfo {
	public static final boolean DEBUG = false;
	public static final String LIBRARY_PACKAGE_NAME = "com.lib.control";
	public static final String BUILD_TYPE = "release";
	public static final String FLAVOR = "";
	public static final int VERSION_CODE = 167;
	public static final String VERSION_NAME = "1.6.7";
}
