/*
 * Maps a live type string to an int code by exact, case-sensitive match; a null or unmatched
 * string gives 0.
 */
package com.hm.playsdk.util;

public class LiveTypeUtil {
	public static int toLiveType(int liveType, String type){
		int ret = 0;
		if ("cyclelive".equals(type)) {
			ret = 2;
		} else if ("live".equals(type)) {
			ret = 1;
		} else if ("webcast".equals(type)) {
			ret = 5;
		}else if ("sportlive".equals(type)) {
            ret = 6;
        }
		return ret;
	}
}
