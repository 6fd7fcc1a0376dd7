/*
 * Loads settings from JSON files named HAL.xiri into static fields, which Constants reads. The
 * app's own assets are read first, for the manufacturer and caller appid. Then the same file is
 * read from another package's assets, trying a second package if the first cannot be opened. That
 * text passes through XiriUtil.isFileSignatureed before parsing. Its manufacturer and appid only
 * fill fields that are still empty, while the remaining fields are overwritten on every call.
 * Failures are caught, so fields that were not reached keep their earlier values.
 */
package com.iflytek.xiri;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.xiri.utility.MyLog;
import com.iflytek.xiri.utility.XiriUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class HALInfo {

	public static final String TAG = "HALInfo";

	public static String mCompany = "";
	public static String mCallerAppid = "";

	public static String mTitle = "";
	/**
	 * These defaults hold until a call to init parses the external config file.
	 */
	public static boolean mMoblieControl = true;
	public static boolean mOnlycustomchat = false;
	public static boolean mShortPress = false;
	public static boolean mKeyUpCheck = false;

	public static String mMscServerAddr = "";
    public static String mWeatherAddr = "";
	public static String mStockAddr = "";

	public static String mPrescene = "";

	public static void init(Context ctx) {
		String str = "";
		MyLog.logD(TAG, "_getHALinfo");
		
		try {
			InputStreamReader inputReader = new InputStreamReader(ctx.getResources().getAssets().open("HAL.xiri"));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			String Result = "";

			while ((line = bufReader.readLine()) != null) {
				Result += line;
			}
			bufReader.close();

			JSONObject ajs = new JSONObject(Result);
			// getString throws on a missing key, so a file lacking "callerappid" still sets
			// mCompany but leaves mCallerAppid unchanged.
			mCompany = ajs.getString("manufacturers");
			mCallerAppid = ajs.getString("callerappid");

			MyLog.logD(TAG, "read assets mCompany:" + mCompany);
			MyLog.logD(TAG, "read assets mCallerAppid:" + mCallerAppid);

		} catch (Exception e) {
			MyLog.logD(TAG, "read assets exception:" + e.getMessage());
		}

		// HAL.xiri of the HAL package, falling back to the Konka package
		Context context = null;
        try {
            // CONTEXT_IGNORE_SECURITY allows this context to open the other package's assets.
            context = ctx.createPackageContext("com.iflytek.xiri2.hal", Context.CONTEXT_IGNORE_SECURITY);
        } catch (Exception e) {
        	MyLog.logD(TAG, "com.iflytek.xiri2.hal exception");
            e.printStackTrace();

            try {
            	context = ctx.createPackageContext("com.konka.SmartControl", Context.CONTEXT_IGNORE_SECURITY);
            } catch (Exception ee) {
            	MyLog.logD(TAG, "com.konka.SmartControl exception");
            	ee.printStackTrace();
            }
        	
        }
        
		try {
			// If neither package context could be created, context is null here; the resulting
			// exception is caught and str stays "".
			InputStream istream = context.getAssets().open("HAL.xiri");
			if (istream != null) {
				BufferedReader bufReader = new BufferedReader(new InputStreamReader(istream));
				String line = "";
				StringBuffer buff = new StringBuffer();
				while ((line = bufReader.readLine()) != null) {
					buff.append(line);
				}
				bufReader.close();
				String jsonstr = buff.toString();
				
				// The parsed text is whatever isFileSignatureed returns, not the raw file
				// contents.
				jsonstr = XiriUtil.isFileSignatureed(ctx,jsonstr);
				
				str = jsonstr;				
			}
			
		} catch (Exception e) {
		}
		
		// An empty string skips parsing, so all fields keep their previous values.
		if (!str.equals("")) {
			try {
				JSONObject ajs = new JSONObject(str);
				
				// Values from the app's own asset take precedence over this file's.
				if(TextUtils.isEmpty(mCompany)) {
					mCompany = ajs.getString("manufacturers")==null?"":ajs.getString("manufacturers");
				}
				
				if(TextUtils.isEmpty(mCallerAppid)) {
					mCallerAppid = ajs.getString("callerappid")==null?"":ajs.getString("callerappid");
				}
				
				// optString and optBoolean fall back to defaults, so a missing key resets the
				// field. For example, a file without "keyup" sets mKeyUpCheck back to false even
				// if an earlier call had set it to true.
				mTitle = ajs.optString("title", "");

				mMoblieControl = ajs.optBoolean("mobilecontroller", true);

				mOnlycustomchat = ajs.optBoolean("onlycustomizedchat", false);
				
				mShortPress = ajs.optBoolean("shortpress", false);
				

				mKeyUpCheck = ajs.optBoolean("keyup", false);				
				
				mMscServerAddr = ajs.optString("mscserveraddr", "");

                mWeatherAddr = ajs.optString("weatheraddr", "");

				mStockAddr = ajs.optString("stockaddr", "");
				
				mPrescene = ajs.optString("prescene", "");
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return;

	}

}
