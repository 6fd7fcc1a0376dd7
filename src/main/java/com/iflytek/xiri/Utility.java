/*
 * Static wrappers around the native LSOpen and MSPK engines. They pass text through both engines,
 * parse the LSOpen JSON reply into a key and a value, and finalise both engines when the service
 * is destroyed.
 */
package com.iflytek.xiri;

import android.text.TextUtils;
import android.util.Log;

import com.iflytek.xiri.lsopen.LSOpen;
import com.iflytek.xiri.lsopen.LsOpenResult;
import com.iflytek.xiri.mspk.MSPK;
import com.iflytek.xiri.utility.MyLog;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Utility {
    /**
     * A mutable static read by InnerXiri to choose which native libraries to load and initialise.
     */
    public static String ENGINE = "lsopen";
	
	/**
	 * Implemented in the sim library that InnerXiri loads when ENGINE is "sim".
	 */
	public native int simInit(String modelPath);
	private static final float SCORE = 0.65f; 
	public static final String TAG = "Utility";
	
	private static Utility mUtility = new Utility();
	/**
	 * A single shared instance used by both lsopenProcess and lsopenFini.
	 */
	private static LSOpen mLsOpen = new LSOpen();
	
	/**
	 * A nonzero return from either finalise call is only logged, and MSPK is finalised even if
	 * LSOpen fails.
	 */
	public static void destroyFuzzyEngine() {
		int ret = mLsOpen.lsopenFini();
		Log.d("YAN","destroyFuzzyEngine:" + ret);
		if(ret !=0){
			MyLog.logD(TAG, "lsopenFini Failed");
		}
		int ret1 = MSPK.mspkFini();
		if (ret1 != 0) {
			MyLog.logD(TAG, "mspkFini Failed");
		}
	}
	
	/**
	 * Returns null when the JSON has no "semantic" object or fails to parse, including a missing
	 * "slots" or "id". The key is the slot id cut at "_kuozhan" when that text appears after the
	 * first character, so "tv_kuozhan2" becomes "tv". The value is the string under the first key
	 * the "info" iterator yields, or "" when there is no info.
	 */
	public static LsOpenResult getKeyFromLsOpenResult(String lsOpenRet) {
		try {
			LsOpenResult result = new LsOpenResult();
			result.key = "";
			result.value = "";
			JSONObject obj = new JSONObject(lsOpenRet);
			if (obj.has("semantic")) {
				JSONObject semantic = obj.getJSONObject("semantic");
				JSONObject slots = semantic.getJSONObject("slots");
				result.key = slots.getString("id");
				int indexOfKuoZhan = result.key.indexOf("_kuozhan");  
				// An index of 0 is not stripped, so "_kuozhan" alone stays as it is.
				if (indexOfKuoZhan > 0) {
					result.key = result.key.substring(0, indexOfKuoZhan);
				}
				if (slots.has("info")) {
					JSONObject info = slots.getJSONObject("info");
					Iterator<String> ks = info.keys();
					if (ks.hasNext()) {
						String key = ks.next();
						result.value = info.getString(key);
					}
				
				}
				MyLog.logD("MHPP", "getKeyFromLsOpenResult:"+result.key + "value:" + result.value);
				return result;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static String getSimilarWordLsOpen(String contacts,String originalJson) {
		String lsOpenRet = null;
		// Returns null for empty contacts, or for null or empty JSON. A null contacts value passes
		// this check.
		if (("").equals(contacts) || TextUtils.isEmpty(originalJson)) {
			return lsOpenRet;
		}
		MyLog.logD("MHPP", "LsOpen输入的原始json:" + originalJson);
		lsOpenRet = mLsOpen.lsopenProcess(contacts, originalJson);
		
		return lsOpenRet;
	}
	
	public static String getMspkResult(String humanString) {
		return MSPK.mspkProcess(humanString);
	}
	
}
