/*
 * Small Android helpers for the voice module: unit conversion, loading images from assets, text
 * checks, package lookup and finding the top activity.
 */
package com.iflytek.xiri.utility;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;


import java.io.InputStream;
import java.util.List;

public class XiriUtil {

	public static int dp2px(Context context, float dp) {
		// Adding 0.5 before the cast rounds positive results to the nearest pixel: 3dp at density
		// 1.5 is 4.5, plus 0.5 gives 5.0, which becomes 5px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int sp2px(Context context, float sp) {
		// Uses scaledDensity, which also carries the user's font size setting, so converted text
		// sizes follow it.
		return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	/** Returns null when the asset is missing or cannot be decoded. */
	public static Bitmap getImageFromAssetsFile(Context context, String fileName) {
		try {
			InputStream is = context.getAssets().open(fileName);
			// decodeStream returns null for data it cannot decode, and that null is passed on as
			// it is.
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean isNotEmpty(String str) {
		// Whitespace-only text counts as empty.
		return str != null && str.trim().length() > 0;
	}

	/**
	 * The text of a .xiri file as the callers go on to read it ("" for none, never null). How these
	 * files are signed is not known here, so, like the video SDK's CryptUtil stand-in, the text is
	 * handed on as it is.
	 */
	public static String isFileSignatureed(Context context, String text) {
		return text == null ? "" : text;
	}

	public static boolean apkInstalled(Context context, String packageName) {
		try {
			// Flags 0 asks for no extra package details; only whether the lookup succeeds matters.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** The activity on top of the running task; this app's own package when none is reported. */
	public static ComponentName getTopActivity(Context context) {
		try {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// Only the first task is requested, and that is the one on top.
			List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
			if (tasks != null && tasks.size() > 0 && tasks.get(0).topActivity != null)
				return tasks.get(0).topActivity;
		} catch (Exception e) {
			MyLog.logD("XiriUtil", "getTopActivity: " + e.getMessage());
		}
		// The fallback has an empty class name, so callers that compare packages still get this
		// app's own package.
		return new ComponentName(context.getPackageName(), "");
	}
}
