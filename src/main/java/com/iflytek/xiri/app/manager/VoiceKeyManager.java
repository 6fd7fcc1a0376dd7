/*
 * Forwards voice-key down, up and start events as broadcasts to the foreground app, if that app
 * registered for "_voicekey". skipXiri must run first, because it clears and selects
 * mActivePackage; the send methods do nothing while that field is empty.
 */
package com.iflytek.xiri.app.manager;

import android.content.Context;
import android.content.Intent;

import com.iflytek.xiri.nlp.NlpManager;
import com.iflytek.xiri.utility.MyLog;
import com.iflytek.xiri.utility.XiriUtil;

import java.util.List;

public class VoiceKeyManager {
	/**
	 * Empty means no target; only skipXiri sets it.
	 */
	private static String mActivePackage="";
	private static final String DOWN = "com.iflytek.xiri2.voicekey.DOWN";
	private static final String UP = "com.iflytek.xiri2.voicekey.UP";
	private static final String START = "com.iflytek.xiri2.voicekey.START";
	/**
	 * Each send method limits its broadcast to the selected package with setPackage and does
	 * nothing when none is selected.
	 */
	public static void sendDown(Context context) {
		if(!"".equals(mActivePackage)){
			Intent intent = new Intent(DOWN);
			intent.setPackage(mActivePackage);
			context.sendBroadcast(intent);
			MyLog.logD("VoiceKeyManager", "sendDown intent="+intent.toURI());
		}
	}
	public static void sendUp(Context context) {
		if(!"".equals(mActivePackage)){
			Intent intent = new Intent(UP);
			intent.setPackage(mActivePackage);
			context.sendBroadcast(intent);
			MyLog.logD("VoiceKeyManager", "sendUp intent="+intent.toURI());
		}
	}
	public static void sendStart(Context context) {
		if(!"".equals(mActivePackage)){
			Intent intent = new Intent(START);
			intent.setPackage(mActivePackage);
			context.sendBroadcast(intent);
			MyLog.logD("VoiceKeyManager", "sendStart intent="+intent.toURI());
		}
	}
    /**
     * @return true if the top activity's package is registered for the voice key
     */
	public static boolean skipXiri(Context context) {
		// Cleared first so a package from an earlier call is not reused when nothing matches this
		// time.
		mActivePackage = "";
		List<String> skipXiriPackages = NlpManager.getInstance(context).getAppToProcessFocus("_voicekey");
		if (skipXiriPackages==null||skipXiriPackages.size()<1) {
			return false;
		} else {
			// Compares each registered package with the top activity's package; the first match
			// becomes the target.
			for (String temp : skipXiriPackages) {
				if (temp.equals(XiriUtil.getTopActivity(context).getPackageName())) {
					mActivePackage = temp;
					break;
				}
			}
			return !"".equals(mActivePackage);
		}
	}

}
