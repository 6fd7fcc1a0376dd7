/*
 * Holds process-wide static ad switches: init passes the Context to AdsSwitch, which SKIP checks
 * and skipWithSdk query, and each override method only ever sets its flag to true, so once called
 * it stays in force.
 */
package com.belravex.videoParser.ad;

import android.content.Context;
import android.util.Log;

import com.belravex.ads.AdsSwitch;

public class AdUtils {
	private static final String TAG = "AdUtils";
	
	private static Context sContext = null;
	
	private static boolean sOverrideSdkConfig = false;
	private static boolean sOverrideParseConfig = false;
	
	public static void init(Context app) {
		sContext = app;
		
		AdsSwitch.getInstance().init(app);
	}
	
	/**
	 * PARSE is true until overrideParseConfig runs; SKIP is false once overrideSdkConfig ran, else
	 * AdsSwitch decides; NORMAL and null both give true.
	 */
	public static boolean isSupport(AdPolicy policy) {
		boolean ret = false;
		if (policy == AdPolicy.PARSE) {
			if (!sOverrideParseConfig) {
				ret = true;
			}
		} else if (policy == AdPolicy.SKIP) {
			if (!sOverrideSdkConfig) {
				ret = AdsSwitch.getInstance().isSupport();
			}
		} else {
			ret = true;
		}
		
		return ret;
	}
	
	/**
	 * Returns whether the switch was applied, so false means SKIP is unsupported and the SDK ad
	 * state was left unchanged.
	 */
	public static boolean skipWithSdk(boolean skip) {
		boolean ret = false;
		if (isSupport(AdPolicy.SKIP)) {
			if (skip) {
				AdsSwitch.getInstance().switchOffAds();
			} else {
				AdsSwitch.getInstance().switchOnAds();
			}
			
			ret = true;
		}
		
		return ret;
	}
	
	public static void overrideSdkConfig() {
		Log.d(TAG, "overrideSdkConfig");
		sOverrideSdkConfig = true;
	}
	
	public static void overrideParseConfig() {
		Log.d(TAG, "overrideParseConfig");
		sOverrideParseConfig = true;
	}
}
