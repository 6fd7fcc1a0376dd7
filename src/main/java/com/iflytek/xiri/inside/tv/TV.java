/*
 * Returns BuildConfig.APPLICATION_ID, so the target package always follows the build's application
 * id.
 */
package com.iflytek.xiri.inside.tv;

import com.quadarix.kids.BuildConfig;

/**
 * The TV application that hosts the inner voice module: its package receives the module's
 * service intents.
 */
public class TV {
	public static String getAppPackage() {
		return BuildConfig.APPLICATION_ID;
	}
}
