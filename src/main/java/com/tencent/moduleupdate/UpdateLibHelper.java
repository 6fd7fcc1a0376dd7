/*
 * Decides where native modules are loaded from and whether module update checks run, using two
 * flags held in static fields and stored in SharedPreferences. setServerConfig parses a server
 * JSON string, sets both flags and stores them. initUpdateLib picks a context and reads the stored
 * flags once. LoadLibrary and GetLocalFilePath send each request to the listener's update or
 * system method according to soLoad, and without a listener fall back to System.loadLibrary or the
 * app's lib directory. checkModuleUpdate forwards to the listener only while checkUpdate is true,
 * and all state is static, so the singleton instance mainly triggers initialisation.
 */
package com.tencent.moduleupdate;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.httpproxy.utils.ProxyLog;
import com.tencent.qqlive.mediaplayer.utils.PlayerFileUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateLibHelper {
	private static final String strTAG = "ModuleUpdate";
	private static final String TAG = "P2PProxy";
	private static final String FILE_NAME = "UpdateLibHelper.java";
	
	private static UpdateLibHelper mInstance;
	/**
	 * Both flags start true and keep that value until initUpdateLib reads stored values or
	 * setServerConfig replaces them.
	 */
	private static boolean checkUpdate = true;
	private static boolean soLoad = true;
	private static Context mContext = null;
	private static Context mApplicationContext = null;
	private static boolean isInit = false;
	/**
	 * Static even though it is set through an instance method, so the last listener set applies to
	 * every caller, including the static methods.
	 */
	private static IModuleUpdateListener mListener = null;
	/**
	 * On API levels above 10 the value 4 (Context.MODE_MULTI_PROCESS) is OR-ed into every
	 * preferences mode used here; on older levels nothing is added.
	 */
	private static final int MODE_SPEC = Build.VERSION.SDK_INT > 10 ? 4 : 0;
	
	// 模块名称
    public static final String MODULE_P2P                 = "p2p";
    public static final String MODULE_STATISTICS          = "statistics";
    public static final String MODULE_STATISTICS_X86          = "statistics_x86";
    public static final String MODULE_STATISTICS_MIPS          = "statistics_mips";
    public static final String MODULE_LOG                 = "log";
    public static final String MODULE_CKEY                = "ckey";
    public static final String MODULE_CKEY_X86 = "ckey_x86";
    public static final String MODULE_CKEY_MIPS = "ckey_mips";
    public static final String MODULE_PLAYER_CORE_C       = "player_core_c";
    public static final String MODULE_PLAYER_CORE_X86     = "player_core_x86";
    public static final String MODULE_PLAYER_CORE_MIPS     = "player_core_mips";
    public static final String MODULE_PLAYER_CORE_NENO    = "player_core_neon";
    public static final String MODULE_PLAYER_CORE_64      = "player_core_64";
    public static final String MODULE_OMX_HW_DEC_9 		  = "omx_hw_dec_9";
    public static final String MODULE_OMX_HW_DEC_14 	  = "omx_hw_dec_14";
    public static final String MODULE_OMX_HW_DEC_16 	  = "omx_hw_dec_16";
    public static final String MODULE_OMX_HW_DEC_17       = "omx_hw_dec_17";
    public static final String MODULE_WASABI		      = "wasabi";
	
	public final static String LIB_P2P_PROXY                 = "libp2pproxy.so";
	public final static String LIB_STA_JNI                   = "libsta_jni.so";
	public final static String LIB_PI_LOG                    = "libpilog.so";
	public final static String LIB_P2P_LIVE                  = "libp2plive.so";
	public final static String LIB_TX_CODEC                  = "libTxCodec.so";
	public final static String LIB_TX_CODEC_NEON             = "libTxCodec_neon.so";
	public final static String LIB_C_KEY_GENERATATOR         = "libckeygenerator.so";
	public final static String LIB_TX_CODEC_X86              = "libTxCodec_x86.so";
	public final static String LIB_TX_CODEC_MIPS             = "libTxCodec_mips.so";
	public final static String LIB_C_KEY_GENERATATOR_X86     = "libckeygenerator_x86.so";
	public final static String LIB_C_KEY_GENERATATOR_MIPS     = "libckeygenerator_mips.so";
	public final static String LIB_PLAYER_CORE_NEON          = "libPlayerCore_neon.so";
	public final static String LIB_PlAYER_CORE               = "libPlayerCore.so";
	public final static String LIB_PLAYER_CORE_64            = "libPlayerCore_64.so";
	public final static String LIB_PLAYER_CORE_X86           = "libPlayerCore_x86.so";
	public final static String LIB_PLAYER_CORE_MIPS           = "libPlayerCore_mips.so";
	public final static String LIB_PLAYER_HW_DEC_9		  	 = "libHWDec9.so";
	public final static String LIB_PLAYER_HW_DEC_14		  	 = "libHWDec14.so";
	public final static String LIB_PLAYER_HW_DEC_16       	 = "libHWDec16.so";
	public final static String LIB_PLAYER_HW_DEC_17       	 = "libHWDec17.so";
	public final static String LIB_WASABI_JNI	             = "libWasabiJni.so";
	
	// 默认版本号
	public static final String MODULE_DEFAULT_VERSION = "V0.0.0.0";
	public static final String MODULE_DEFAULT_VERSION_X86 = "V_X860.0.0.0";
	public static final String MODULE_DEFAULT_VERSION_MIPS = "V_MIPS0.0.0.0";
	
	public void setModuleUpdateListener(IModuleUpdateListener listener) {
		mListener = listener;
	}
	
	public static void setApplicationContext(Context context) {
		mApplicationContext = context;
	}
	
	/**
	 * Passing null means initialisation only succeeds if setApplicationContext or an earlier
	 * initUpdateLib call already supplied a context; otherwise isInit stays false and the flags
	 * keep their defaults.
	 */
	private UpdateLibHelper() {
		initUpdateLib(null);
	}
	
	public synchronized static UpdateLibHelper getInstance() {
		if (null == mInstance) {
			mInstance = new UpdateLibHelper();
		}
		
		return mInstance;
	}
	
	/**
	 * The config is a JSON string nested under the "moduleupdate_config" key. optInt returns 0 for
	 * a missing key, so any value other than 1, or no value at all, turns a flag off. For example
	 * {"moduleupdate_config":"{\"autoUpdateLib\":1}"} gives checkUpdate true and soLoad false.
	 * Without the outer key nothing changes, and any parse error is logged and swallowed.
	 */
	public static void setServerConfig(String string, Context context) {
		try {
			ProxyLog.print(FILE_NAME, 0, 4, TAG, "json:" + string);
			JSONObject jsonData = new JSONObject(string);

			if (jsonData.has("moduleupdate_config")) {
				String moduleConfig = jsonData.optString("moduleupdate_config");
				JSONObject jsonModuleConfig = new JSONObject(moduleConfig);
				ProxyLog.print(FILE_NAME, 0, 4, TAG, "json:" + moduleConfig);				
				if (1 == jsonModuleConfig.optInt("autoUpdateLib")) {
					checkUpdate = true;
				} else
				{
					checkUpdate = false;
				}
				
				if (1 == jsonModuleConfig.optInt("autoLoadUpdateLib")) {
					soLoad = true;
				} else
				{
					soLoad = false;
				}
				// With a null context the in-memory flags still change for this process, but
				// nothing is persisted for the next start.
				setUpdateLibConfig(context, checkUpdate, soLoad);
			}
		} catch (JSONException e) {
			ProxyLog.print(FILE_NAME, 0, 4, TAG, "设置下发配置错误：" + e.toString());
			e.printStackTrace();
		} catch (Throwable e) {
			ProxyLog.print(FILE_NAME, 0, 4, TAG, "设置下发配置错误：" + e.toString());
			e.printStackTrace();
		}
	}
	
	private static final String UpdateLibConfigName = "TencentVideo_Android_UpdateLibConfig";
	private static final String UpdateLibConfigName_checkUpdate = UpdateLibConfigName + "_checkUpdate";
	private static final String UpdateLibConfigName_soLoad = UpdateLibConfigName + "_soLoad";
	
	private static SharedPreferences getSharedPreferences(Context context, String name, int mode) {
    	return context.getSharedPreferences(name, MODE_SPEC | mode);
    }
	
	private static void getUpdateLibConfig(Context context) {
		if (null != context) {
			// Each flag defaults to true when no value has been stored yet.
			checkUpdate = getSharedPreferences(context, UpdateLibConfigName, Context.MODE_PRIVATE).getBoolean(UpdateLibConfigName_checkUpdate, true);
			soLoad= getSharedPreferences(context, UpdateLibConfigName, Context.MODE_PRIVATE).getBoolean(UpdateLibConfigName_soLoad, true);
		}
	}
	
	private static void setUpdateLibConfig(Context context,
			boolean doCheckModuleUpdate, boolean doLoadUpdateLib) {
		if (null != context) {
			// Each flag is written with its own synchronous commit, so the two writes are not one
			// atomic update.
			getSharedPreferences(context, UpdateLibConfigName, Context.MODE_PRIVATE)
			.edit().putBoolean(UpdateLibConfigName_checkUpdate, doCheckModuleUpdate).commit();
			getSharedPreferences(context, UpdateLibConfigName, Context.MODE_PRIVATE)
			.edit().putBoolean(UpdateLibConfigName_soLoad, doLoadUpdateLib).commit();
		}
	}
	
	/**
	 * The context is chosen in order: an existing mContext, then the argument, then the
	 * application context. Once set, mContext is never replaced.
	 */
	public synchronized static void initUpdateLib(Context context) {
		if (!isInit) {
			if (null == mContext) {
				mContext = context;
			}
			
			if (null == mContext) {
				mContext = mApplicationContext;
			}
			
			// Returning before isInit is set lets a later call retry once a context is available.
			if (null == mContext){
				ProxyLog.print(FILE_NAME, 0, 4, TAG, "[initUpdateLib] context is null");
				return;				
			}
		
			// Reads the stored flags and overwrites the in-memory values, including any set
			// earlier in this process by setServerConfig with a null context.
			getUpdateLibConfig(mContext);
			isInit = true;
		}
	}
	
	private static boolean NativeLoadLibrary(String fileName) {
		boolean ret = false;
		
		// The name must contain "lib" and ".so". The text between the first "lib" and the last
		// ".so" is the name System.loadLibrary expects: "libTxCodec_neon.so" becomes
		// "TxCodec_neon".
		if (fileName.indexOf("lib") == -1 || fileName.lastIndexOf(".so") == -1) {
			ProxyLog.print(FILE_NAME, 0, 4, TAG, "所需load文件名异常：, fileName =" + fileName);
			return ret;
		}
		
		String file = fileName.substring(fileName.indexOf("lib") + 3,
				fileName.lastIndexOf(".so"));
		// A name such as "lib.so" leaves an empty string, so nothing is loaded and false is
		// returned.
		if (!file.isEmpty()) {
			try {
				System.loadLibrary(file);
				ProxyLog.print(FILE_NAME, 0, 4, TAG, "[LoadLibrary] lib目录下的原始文件加载成功. fileName =" + fileName);
				ret = true;
			} catch (Throwable throwable) {
				ProxyLog.print(FILE_NAME, 0, 4, TAG, "[LoadLibrary] 加载lib目录下的原始文件失败. fileName =" + fileName + throwable.toString());
			}
		}
		
		return ret;
	}
	
	/**
	 * Returns false for an empty module or file name. soLoad selects the listener's system method
	 * or its update method. Without a listener both branches use the same plain System.loadLibrary
	 * path, so soLoad only matters when a listener is set.
	 */
	public boolean LoadLibrary(String module, String fileName) {
		boolean ret = false;
		if (TextUtils.isEmpty(module) || TextUtils.isEmpty(fileName)) {
			return ret;
		}

		ProxyLog.print(FILE_NAME, 0, 4, TAG, "[LoadLibrary] module = " + module + " fileName = " + fileName);
		if (!soLoad) {
			ProxyLog.print(FILE_NAME, 0, 4, TAG, "[LoadLibrary]不load升级的模块 moduleName =" + module + ", fileName =" + fileName + ", soload:" + soLoad);
			if (mListener != null) {
				ret = mListener.LoadSystemLibrary(module, fileName);
			} else {
				ret = NativeLoadLibrary(fileName);
			}
		} else {
			if (mListener != null) {
				ret = mListener.LoadUpdateLibrary(module, fileName);
			} else {
				ret = NativeLoadLibrary(fileName);
			}
		}
		
		return ret;
	}
	
	/**
	 * Returns an empty string until initUpdateLib has set a context, or when either argument is
	 * empty. The listener/soLoad routing is the same as in LoadLibrary.
	 */
	public static String GetLocalFilePath(String module, String fileName) {
		String libPath = "";		
		if (mContext == null || TextUtils.isEmpty(module) || TextUtils.isEmpty(fileName)) {
			return libPath;
		}
		
		if(!soLoad){
			if (mListener != null) {
				libPath = mListener.GetSystemFilePath(module, fileName);
			} else {
				libPath = GetSystemPath(fileName);
			}			
		} else {
			if (mListener != null) {
				libPath = mListener.GetUpdateFilePath(module, fileName);
			} else {
				libPath = GetSystemPath(fileName);
			}
		}

		return libPath;
	}

	// lib 目录与该目录位于同一父目录下
	private static String GetSystemPath(String fileName) {
		String file = "";
		File libfile = PlayerFileUtils.getFilesDir(mContext);
		if (libfile == null) {
			return file;
		}

		// Drops the last segment of the app files directory and appends lib. For example
		// "/data/data/pkg/files" with "libTxCodec.so" becomes "/data/data/pkg/lib/libTxCodec.so",
		// and the result is an empty string if that file does not exist.
		String absolutePath = libfile.getPath();
		String libpath = absolutePath.substring(0,
				absolutePath.lastIndexOf("/"));
		libpath += "/lib";
		file = libpath + "/" + fileName;
		if (new File(file).exists() == false) {
			file = "";
		}

		return file;		
	}
	
	/**
	 * Empty arguments are only logged. With checkUpdate false or no listener set, the call does
	 * nothing, so update checks depend on both the server or stored config and listener
	 * registration.
	 */
	public static void checkModuleUpdate(String module, String remoteVersion) {
		if (TextUtils.isEmpty(module) || TextUtils.isEmpty(remoteVersion)) {
			ProxyLog.print(FILE_NAME, 0, 4, TAG, "[checkModuleUpdate] param error, moduleName: " + module + "version: " + remoteVersion);
			return;
		}

		if (checkUpdate && mListener != null) {
			mListener.checkModuleUpdate(module, remoteVersion);
		}
	}
}
