/*
 * Holds the app's intent action names and speech-recognizer parameter strings, plus static helpers
 * for device identity, app version and settings read through HALInfo. init and initUUID store the
 * context in gContext and create the shared gHandler on the calling thread. init refreshes the
 * appid-to-domain map in SharedPreferences once a day, and initUUID posts GetUuidRunnable when no
 * UUID is stored yet. The server's UUID comes back through processUUID, which saves it and then
 * uploads the channel list on a new thread. The no-argument overloads return "" until gContext has
 * been set.
 */
package com.iflytek.xiri;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.iflytek.xiri.inside.tv.TV;
import com.iflytek.xiri.utility.MyLog;
import com.iflytek.xiri.utility.ServerHelper;
import com.iflytek.xiri.video.channel.ChannellistManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class Constants {
	
	public static final String TAG = Constants.class.getSimpleName();
	
	public static final String APPACTION = "com.iflytek.xiri2.hal.App";

	public static final String SetVolumeACTION = "com.iflytek.xiri2.hal.SetVolume";
	
	public static final String IncreaseBrightnessACTION = "com.iflytek.xiri2.hal.IncreaseBrightness";

	public static final String DecreaseBrightnessACTION = "com.iflytek.xiri2.hal.DecreaseBrightness";

	public static final String SetBrightnessACTION = "com.iflytek.xiri2.hal.SetBrightness";

	public static final String SetMuteACTION = "com.iflytek.xiri2.hal.SetMute";
	
	public static final String GetVolumeACTION = "com.iflytek.xiri2.hal.GetVolume";
	
	public static final String GetBrightnessACTION = "com.iflytek.xiri2.hal.GetBrightness";
	
	public static final String PowerOffACTION = "com.iflytek.xiri2.hal.PowerOff";
	
	public static final String SoundSettingACTION = "com.iflytek.xiri2.hal.SoundSetting";
	
	public static final String ImageSettingACTION = "com.iflytek.xiri2.hal.ImageSetting";
	
	public static final String NetworkSettingACTION = "com.iflytek.xiri2.hal.NetworkSetting";
	
	public static final String SystemSettingACTION = "com.iflytek.xiri2.hal.SystemSetting";

	public static final String QueryDeviceInfoACTION = "com.iflytek.xiri2.hal.QueryDeviceInfo";
	
	public static final String NavigateACTION = "com.iflytek.xiri2.hal.Navigate";
	
	public static final String SetSignalSourceACTION = "com.iflytek.xiri2.hal.SetSignalSource";
	
	public static final String GetSignalSourceListACTION = "com.iflytek.xiri2.hal.GetSignalSourceList";

	public static final String SearchVideoACTION = "com.iflytek.xiri2.hal.SearchVideo";

	public static final String SendKeyACTION = "com.iflytek.xiri2.hal.SendKey";

	public static final String SetXiriMuteACTION = "com.iflytek.xiri2.SetMute";
	
	public static final String APPID_TV = "YOUR_TV_APPID";
	public static String ENG_NAME = "tv";
	
	public static final String APPID_MOBILE = "YOUR_MOBILE_APPID";

	private static final String IS_SAVE_ALL = "IsSaveAll";

	private static final String UUID_SAVE_DIR = "com.iflytek.xiri";

	// MODE_PRIVATE | MODE_MULTI_PROCESS
	private static final int SHARED_PREFS_MODE = Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS;

	public static String getConfig() {
		return "Xiri3.1";
	}

	public static final String MH_LIB_PATH_SYS = "/system/lib/libvitvlsopencfg.so";
	public static final String MH_LIB_PATH_SYS_SIM = "/system/lib";

	/**
	 * Built once when the class loads, so TV.getAppPackage() is read at that moment and later
	 * changes are not reflected.
	 */
	public static final String MH_LIB_PATH = "/data/data/"+TV.getAppPackage()+"/lib/libvitvlsopencfg.so";
	public static final String MH_LIB_PATH_SIM = "/data/data/"+TV.getAppPackage()+"/lib";
	

	/**
	 * Comma-separated key=value pairs, with the appid filled in from APPID_TV when the class
	 * loads.
	 */
	public static final String REC_INIT_PARA = "server_url=http://dev.voicecloud.cn/index.htm," + "appid=" + APPID_TV
			+ ",output=1,cfg_file=/mnt/sda/sda1/msc.cfg";

	/**
	 * Not final, so getRecPara returns whatever value this holds at call time.
	 */
	public static String REC_START_PARA = "sch=1," + "jsorec=0," + "ptt=0," + "plain_result=true," + "app=111,"
			+ "id=11," + "vad_enable=0," + "vad_timeout=4000," + "vad_speech_tail=300000,"
			+ "eos=300000,usrid=tv_iflytek_tv3,nlp_type=nlp_tv3";

	/**
	 * Appends one more pair to the start parameters; since getCallerAppid returns APPID_TV
	 * regardless of ctx, the result always ends in ",caller.appid=" followed by that id.
	 */
	static public String getRecPara(Context ctx) {
		return REC_START_PARA + ",caller.appid=" + getCallerAppid(ctx);
	}

	static public String getCallerAppid(Context ctx) {
		return APPID_TV;
	}

	/**
	 * Created on the first thread that calls init or initUUID, which therefore needs a Looper; the
	 * daily refresh and the UUID retries all run on that thread.
	 */
	static Handler gHandler;
	static Context gContext;

	
	
	public static final String ITVBaseURL = "http://itv2.openspeech.cn/v3/";
	public static final String ITVDOMAINLIST = "itvdomainlist";


	
	public static void init(final Context context,Bundle bundle) {
		gContext = context;
		if (gHandler == null)
			gHandler = new Handler();
		
		// refresh the appid/domain list now and then once a day
		gHandler.post(new Runnable() {

			@Override
			public void run() {
				getAppidUrlList(context);
				// Reposts this same Runnable, so the refresh repeats every 86,400,000 ms while the
				// looper lives; each further call to init starts one more such chain.
				gHandler.postDelayed(this, 24 * 60 * 60 * 1000);
			}
		});
	}
	
	static Runnable mGetUUIDRunnable = null;
	static {
		// A single shared instance, so GetUuidRunnable's retry posts the same object again rather
		// than a new one.
		mGetUUIDRunnable = new GetUuidRunnable();
	}

	public static String HALDEV = "";

	public static int HALMINVOL = -1;
	public static int HALMAXVOL = -1;
	public static int HALVOLSTEP = -1;
	public static int HALMINBRIGHT = -1;
	public static int HALMAXBRIGHT = -1;
	public static int HALBRIGHTSTEP = -1;
	private static String[] HALTVAPPLST = null;

	public static String HALMODEL = "";
	public static String HALTVDOMAIN = "";

	/**
	 * Returns HALMODEL when it is non-empty, otherwise android.os.Build.MODEL.
	 */
	public static String getDeviceModel(Context context) {
		String model = HALMODEL;
		if ("".equals(HALMODEL)) {
			model = android.os.Build.MODEL;
		}

		MyLog.logD(TAG, "getDeviceModel model=" + model + " halmodel=" + HALMODEL);

		return model;
	}

	/**
	 * Calls HALInfo.init on every call, so each lookup re-reads and re-parses the asset files
	 * before returning the flag.
	 */
	static public boolean getMobileControl(Context ctx) {
		HALInfo.init(ctx);
		return HALInfo.mMoblieControl;
	}
	
	static public boolean getOnlycustomchat(Context ctx) {
		HALInfo.init(ctx);
		return HALInfo.mOnlycustomchat;
	}
	
	static public boolean getShortPress(Context ctx) {
		HALInfo.init(ctx);
		return HALInfo.mShortPress;
	}

	static public boolean getKeyUpCheck(Context ctx) {
		HALInfo.init(ctx);
		return HALInfo.mKeyUpCheck;
	}

	static public String getPreScene(Context ctx) {
		HALInfo.init(ctx);
		return HALInfo.mPrescene;
	}

	static public String getTitle(Context ctx) {
		// HALInfo.init runs only while the title is empty, so a config file without a title is
		// re-read on every call.
		if ("".equals(HALInfo.mTitle))
			HALInfo.init(ctx);
		return HALInfo.mTitle;
	}
	
	static public String getCompany(Context ctx) {
		MyLog.logD(TAG, "getCompany");
		if ("".equals(HALInfo.mCompany))
			HALInfo.init(ctx);
		return HALInfo.mCompany;
	}

	static public String getMSCServerAddr(Context ctx) {
		if ("".equals(HALInfo.mMscServerAddr))
			HALInfo.init(ctx);
		return HALInfo.mMscServerAddr;
	}
	
    static public String getWeatherAddr(Context ctx) {
    	if ("".equals(HALInfo.mWeatherAddr))
			HALInfo.init(ctx);
		return HALInfo.mWeatherAddr;
	}
    
    static public String getStockAddr(Context ctx){
    	if ("".equals(HALInfo.mStockAddr))
			HALInfo.init(ctx);
		return HALInfo.mStockAddr;
    }

	static public int getScreenWidth(Context ctx) {
		return ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
	}

	static public int getScreenHeight(Context ctx) {
		return ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
	}

	static public String getAndroidID(Context ctx) {
		// Reads the system ANDROID_ID setting through the content resolver.
		return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	static public String getImei(Context ctx) {
		return ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
	}
	
	static public String getDvcID() {
		// Returns "" before init or initUUID has stored a context.
		return gContext == null ? "" : getDvcID(gContext);
	}

	// Preference: server UUID, then HAL device id, then the Android id
	static public String getDvcID(Context ctx) {

		String devid;

		// Falls back to the Android id when HALDEV is empty; a stored UUID then overrides either
		// choice.
		if (! "".equals(HALDEV))
			devid = HALDEV;
		else
			devid = getAndroidID(ctx);
		
		// Example: with HALDEV "" and a stored uuid "u1", the result is "u1"; with nothing stored,
		// it is the Android id.
		if (!"".equals(getUUID(ctx)))
			devid = getUUID(ctx);
		
		return devid;
	}

	static public String getUUID() {
		return gContext == null ? "" : getUUID(gContext);
	}
	
	
	
	static public String getUUID(Context ctx) {
		String uuid = "";
		// Reads key "uuid" from the "UUID" preferences file and yields "" when it is absent;
		// MODE_MULTI_PROCESS makes this read pick up values written by another process.
		SharedPreferences sp = ctx.getSharedPreferences("UUID", SHARED_PREFS_MODE);
		SharedPreferences.Editor editor = sp.edit();
		uuid = sp.getString("uuid", "");
		return uuid;
	}

	static public String getVersionCode(Context ctx) {
		PackageManager pm = ctx.getPackageManager();
		String versionCode = "";
		try {
			// Converts the int versionCode to a string; any lookup failure leaves "".
			versionCode = "" + pm.getPackageInfo(ctx.getPackageName(), 0).versionCode;
		} catch (Exception e) {
		}
		return versionCode;
	}

	static public String getVersionName() {
		return gContext == null ? "" : getVersionName(gContext);
	}

	static public String getVersionName(Context ctx) {
		PackageManager pm = ctx.getPackageManager();
		String versionName = "";
		try {
			versionName = pm.getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (Exception e) {
		}
		return versionName;
	}

	
	/**
	 * Once a UUID is stored, this only sets the context and handler and makes no server request.
	 */
	static public void initUUID(Context ctx){
		gContext = ctx;
		if (gHandler == null)
			gHandler = new Handler();
		
		if ("".equals(getUUID(ctx))) {
			MyLog.logD("UUID", "post mGetUUIDRunnable");
			gHandler.post(mGetUUIDRunnable);
		}
	}

	// Replaces the stored appid -> domain map with the one from the server
	static void getAppidUrlList(final Context ctx) {
		// onError does nothing, so the stored map stays as it was until the next daily run.
		ServerHelper.getAppidUrlList(ctx, new ServerHelper.ServerListener() {

			@Override
			public void onError() {
			}

			@Override
			public void onOK(String json) {
				try {
					JSONArray array;
					JSONObject obj = new JSONObject(json);
					array = obj.getJSONArray("tvdomain");
					// An empty array leaves the stored map untouched; otherwise the map is cleared
					// first, so appids absent from the new list are dropped. A response without
					// "tvdomain" throws and is swallowed below.
					if (array != null && array.length() > 0) {
						SharedPreferences sp = ctx.getSharedPreferences(Constants.ITVDOMAINLIST, SHARED_PREFS_MODE);
						SharedPreferences.Editor editor = sp.edit();
						editor.clear();
						for (int i = 0; i < array.length(); i++) {
							JSONObject o = array.getJSONObject(i);							
            				// optString yields "" for a missing appid or domain; if an appid
            				// repeats, the last entry wins.
            				editor.putString(o.optString("appid"), o.optString("domain"));
						}
						editor.commit();
					}
				} catch (Exception e) {
				}
				
			}

			@Override
			public void onBitmapOK(Bitmap bitmap) {
				
			}
		});
	}


	static void processUUID(final String uuid) {
			
		// The save and the upload run on a new thread rather than the handler thread, and in that
		// order, so the UUID is stored before the upload starts.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				MyLog.logD("UUID", "get UUID from sever:" + uuid);
				saveUUID(gContext, uuid);			
	    		ChannellistManager.uploadChannellistTOCloud(gContext);
			}
		});
		thread.start();		
	}

	/**
	 * Synchronized on the Constants class so concurrent saves do not interleave. It writes through
	 * gContext, not ctx, so init or initUUID must have run first.
	 */
	public static synchronized void saveUUID(Context ctx, String uuid) {
		SharedPreferences sp = gContext.getSharedPreferences("UUID", SHARED_PREFS_MODE);
		SharedPreferences.Editor editor = sp.edit();
		// Trims surrounding whitespace; for example " ab12 " is stored as "ab12".
		editor.putString("uuid", uuid.trim());
		editor.commit();
		
	}
	
}
