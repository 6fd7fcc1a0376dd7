/*
 * Reports whether an su binary exists in any of six common binary directories. The answer is
 * cached in a static field, so the file system is probed only on the first call. A probe that
 * throws counts as not rooted and is cached the same way.
 */
package com.tencent.odk.client.utils;

import java.io.File;

public class RootChecker {

	private static int rootState = -1; // -1:notset 0:notRoot 1:isRoot

	/**
	 * 判断当前手机是否root
	 * 
	 * @return True or False
	 */
	public static boolean isRooted() {
		boolean result = true;
		if (rootState == 1) {
			result = true;
		} else if (rootState == 0) {
			result = false;
		} else {
			result = false;
			final String[] paths = { "/bin/", "/system/bin/", "/system/xbin/",
					"/system/sbin/", "/sbin/", "/vendor/bin/" };

			try {
				for (int i = 0; i < paths.length; i++) {

					File file = new File(paths[i] + "su");

					if (file != null && file.exists()) {
						rootState = 1;
						result = true;
						break;
					}

				}
			} catch (Exception e) {

			}
			if (result != true) {
				rootState = 0;
				result = false;
			}
		}
		return result;
	}
}
