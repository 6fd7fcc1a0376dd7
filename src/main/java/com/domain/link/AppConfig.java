/*
 * Fixed build settings as compile-time constants: a release build, empty flavor, a base domain,
 * version 1.0.2 and debugging off.
 */
package com.domain.link;

public final class AppConfig {
	public static final String BUILD_TYPE = "release";
	public static final String FLAVOR = "";
	
	public static final String BASE_DOMAIN = "com.medusa.net";
	public static final int VERSION_CODE = 102;
	public static final String VERSION_NAME = "1.0.2";
	public static final boolean DEBUG = false;
}
