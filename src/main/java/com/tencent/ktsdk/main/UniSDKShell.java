/*
 * Runs SDK start-up once through a lazily created singleton. init checks its arguments, moves the
 * static mInitRst to INITING under a lock, stores the parameters and queues plugin loading on
 * TvTencentSdk's executor. DynamicLoadDex answers through dynamicLoadListener into checkPlugin.
 * checkPlugin fails, succeeds directly, or queues CheckDexLoadRunnable to initialize TvTencentSdk
 * and persist the plugin type; each path ends in setInitRst, which records the result and forwards
 * timing unless a duration is out of range. While a run is in progress another init fails at once,
 * and after success it only reports success again.
 */
package com.tencent.ktsdk.main;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.ktsdk.main.plugupdate.DynamicLoadDex;
import com.tencent.ktsdk.main.plugupdate.PluginInfo;
import com.tencent.ktsdk.main.plugupdate.PluginReportInfo;
import com.tencent.ktsdk.main.plugupdate.PluginUpdate;
import com.tencent.ktsdk.main.plugupdate.PluginUtils;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;

import java.util.List;

public class UniSDKShell {
	private static final String TAG = "UniSDKShell";
	
	public static final int INIT_FAILED_TYPE_OTHER_MODULE_INITING = 10;     //其他模块初始化中
	public static final int LOAD_FAILED_TYPE_LOAD_DEX_ERR = 1;				//拔插包失败
    public static final int LOAD_FAILED_TYPE_CHECK_DEX_ERR = 3;             //Dex校验失败
	
	/**
	 * Wall-clock bounds of the latest init, zeroed and then stamped in init and setInitRst; their
	 * difference is the reported init cost.
	 */
	public static long mStartInitTime = 0;
	public static long mEndInitTime = 0;

	/**
	 * Created on the first getmInstance call.
	 */
	private static UniSDKShell mInstance = null;
	private static String mWxAppId = "";
	private static String mLicenseUserId = "";
	
	/**
	 * 初始化返回状态
	 */
	public static int INIT_RST_DEFAULT = -2;
	public static int INIT_RST_INITING = -1;
	public static int INIT_RST_SUCCESS = 0;
	public static int INIT_RST_FAIL = 1;
	/**
	 * Shared start-up state read by init under the lock: INITING blocks new runs, SUCCESS
	 * short-circuits them, and DEFAULT or FAIL allow a fresh attempt.
	 */
	public static int mInitRst = INIT_RST_DEFAULT;
	
	/**
	 * 初始化最大耗时
	 */
	public static int MAX_INIT_TIME = 30*1000;
	public static int MAX_DEX_LOAD_TIME = 30*1000;
	
	/**
	 * 平台
	 */
	private static String PT_TVMORE = "TVMore";
	private static String PT_WEIJING = "WEIJING";
	
	/**
	 * 服务环境
	 */
	public enum SERVER_ENV {
		SERVER_ENV_TEST,
		SERVER_ENV_PRERELEASE,
		SERVER_ENV_RELEASE
	}
	public static SERVER_ENV mSverEnv = SERVER_ENV.SERVER_ENV_RELEASE;
	
	/**
	 * 初始化需要保存的参数
	 */
	private Context mCtx;
	private String mPT = "";
	private String mLicense = "";
	private String mPR = "";
	private String mChannel = "";
	private String mAppkey = "";
	private String mAppid = "";
	
	/**
	 * Listener from the latest init; checkPlugin and CheckDexLoadRunnable report through it and
	 * skip it when it is null.
	 */
	private DynamicLibsLoadCallBack callback = null;

    private boolean isDebug = false;
    //已加载的插件名
    private String mModuleName = "";
    /**
     * Set together with mModuleName in checkPlugin just before CheckDexLoadRunnable is queued;
     * that task reads both on another thread.
     */
    private int mInstallType;
	
	private UniSDKShell() {
	}
	
    public Context getContext() {
        return mCtx;
    }

    public String getLicense() {
	    return this.mLicense;
    }

    public String getPT() {
        return mPT;
    }

    public String getPR() {
        return mPR;
    }

    public String getChannel() {
        return mChannel;
    }

    public String getAppkey() {
        return mAppkey;
    }

    public String getAppid() {
        return mAppid;
    }

    public static void setWxAppId(String wxAppId) {
		UniSDKShell.mWxAppId = wxAppId;
	}
	
	public static String getWxAppId() {
		return UniSDKShell.mWxAppId;
	}

	public static void setLicenseUserId(String LicenseUserId) {
		UniSDKShell.mLicenseUserId = LicenseUserId;
    }

	public static String getLicenseUserId() {
		return UniSDKShell.mLicenseUserId;
	}

	public static void setServerEnv(SERVER_ENV serverEnv) {
		UniSDKShell.mSverEnv = serverEnv;
	}

    public void setDebugEnable(boolean debug) {
        this.isDebug = debug;
    }

    public boolean isDebug() {
        return this.isDebug;
    }
	
	/**
	 * The second null check under the class lock keeps two racing threads from each constructing
	 * an instance.
	 */
	public static UniSDKShell getmInstance() {
		if (mInstance == null) {
			synchronized (UniSDKShell.class) {
				if (mInstance == null) {
					mInstance = new UniSDKShell();
				}
			}
		}
		
		return mInstance;
	}

	/**
	 * Only ctx, pt and chid are required. Returning true means start-up was begun or had already
	 * succeeded, not that it finished; the outcome arrives through callback.
	 */
	public boolean init(Context ctx, String pt, String prodKey, String chid,
						String pr, String appkey, String appid, DynamicLibsLoadCallBack callback) {
		if (null == ctx || TextUtils.isEmpty(pt) || TextUtils.isEmpty(chid)) {
			Log.e(TAG, "### init param null");
			return false;
		}

		synchronized (UniSDKShell.this) {
			Log.i(TAG, "### init begin mInitRst:"+mInitRst);
			
			if (UniSDKShell.INIT_RST_INITING == mInitRst) {
				if (callback != null) {
                    callback.libsLoadFailed(INIT_FAILED_TYPE_OTHER_MODULE_INITING, "INIT_ERR beacuse other model is initing");
				}
				
				Log.i(TAG, "### INIT_ERR beacuse other model is initing.");
				return false;
			} else if (UniSDKShell.INIT_RST_SUCCESS == mInitRst) {
				if (callback != null) {
					callback.libsLoadFinished();
				}
				
				Log.i(TAG, "### init ok(init defore).");
				return true;
			}

			// A FAIL or DEFAULT state falls through to here, so a failed start-up can be retried.
			UniSDKShell.mInitRst = INIT_RST_INITING;
		}

		// Assigned after the lock is released; the queued task and the callbacks read these
		// fields.
		mCtx = ctx;
		mPT = pt;
		mPR = pr;
		mChannel = chid;
		mLicense = prodKey;
		mAppkey = appkey;
		mAppid = appid;
		this.callback = callback;
		
		// Zeroing the init and dex timings means a dex phase that leaves its times unset yields a
		// cost of 0 rather than a stale value.
		mStartInitTime = 0;
		mEndInitTime = 0;
		DynamicLoadDex.mDexStartLoadTime = 0;
		DynamicLoadDex.mDexEndLoadTime = 0;
		DynamicLoadDex.mDexLoadRst = 0;
		Log.i(TAG, "### init begin");
		
		mStartInitTime = System.currentTimeMillis();
		if (PT_TVMORE.equalsIgnoreCase(mPT) || PT_WEIJING.equalsIgnoreCase(mPT)) {
			TvTencentSdk.getmInstance().init(mCtx, mPT, mLicense, mChannel, mPR, mAppkey, mAppid);
		}
		
		// Plugin loading runs off the caller's thread, and its result returns via
		// dynamicLoadListener.
		TvTencentSdk.getmInstance().getCommonExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG, "### init, start check plugin"+", pt: "+mPT
						+", chid: "+mChannel+", license: "+mLicense);
				DynamicLoadDex.getInstance().loadPlugin(dynamicLoadListener);
				Log.i(TAG, "### init, finish check plugin");
			}
		});
		
		return true;
	}

	public interface DynamicLibsLoadCallBack {
		public void libsLoadFinished();
		
		public void libsLoadFailed(int type, String msg);
	};
	
	/**
	 * Created with the instance and passed to loadPlugin; it forwards every result to checkPlugin.
	 */
	DynamicLoadDex.PluginLoadCallback dynamicLoadListener = new DynamicLoadDex.PluginLoadCallback() {
		
		@Override
		public void loadFinish(String moduleName, int installType, int success) {
			checkPlugin(moduleName, installType, success);
		}
	};

	/**
	 * Branches on the load code in order. Code 1 is failure, and 109 initializes TvTencentSdk and
	 * succeeds. Any other code succeeds directly for TVMore or WEIJING; otherwise the plugin is
	 * verified on the executor. E.g. pt "weijing" with code 0 takes the third branch, while pt
	 * "other" with code 0 queues CheckDexLoadRunnable.
	 */
	private void checkPlugin(String moduleName, int installType, int success) {
        Log.i(TAG, "### checkPlugin, moduleName: "+moduleName+", installType: "+installType+", success: "+success);
		if (success == 1) {
			PluginUpdate.getInstance().saveReportList();

			Log.e(TAG, "### plugin load failed.");
			
			if (callback != null) {
				callback.libsLoadFailed(LOAD_FAILED_TYPE_LOAD_DEX_ERR, "LOAD_DEX_ERR");
			}
			setInitRst(DynamicLoadDex.DEX_LOAD_FAIL, INIT_RST_FAIL);
		} else if (success == 109) {
			TvTencentSdk.getmInstance().init(mCtx, mPT, mLicense, mChannel, mPR, mAppkey, mAppid);
			if (callback != null) {
				callback.libsLoadFinished();
			}
			setInitRst(DynamicLoadDex.DEX_LOAD_SUCCESS, INIT_RST_SUCCESS);
		} else if (PT_TVMORE.equalsIgnoreCase(mPT) || PT_WEIJING.equalsIgnoreCase(mPT)){
			if (callback != null) {
				callback.libsLoadFinished();
			}
			setInitRst(DynamicLoadDex.DEX_LOAD_SUCCESS, INIT_RST_SUCCESS);
		}else {
            mModuleName = moduleName;
            mInstallType = installType;

            TvTencentSdk.getmInstance().getCommonExecutorService().execute(new CheckDexLoadRunnable());
		}
	}

    /**
     * The end time is stamped and mInitRst is set before setInitReportInfo, which reads both.
     */
    private void setInitRst(int dexLoadRst, int initRst) {
        DynamicLoadDex.mDexLoadRst = dexLoadRst;
        mEndInitTime = System.currentTimeMillis();
        UniSDKShell.mInitRst = initRst;
        setInitReportInfo();
    }

    private void setInitReportInfo() {
        TvTencentSdk.InitReportInfo initReportInfo = new TvTencentSdk.InitReportInfo();
        initReportInfo.mReportTime = System.currentTimeMillis();
        // E.g. a start of 1000 and an end of 4000 give 3000 ms, within MAX_INIT_TIME, so the
        // report is sent. With both dex times still 0 from init, mDexLoadCost is 0.
        initReportInfo.mInitCost = (int)(mEndInitTime-mStartInitTime);
        initReportInfo.mInitRst = mInitRst;
        initReportInfo.mDexLoadCost = (int)(DynamicLoadDex.mDexEndLoadTime-DynamicLoadDex.mDexStartLoadTime);
        initReportInfo.mDexLoadRst = DynamicLoadDex.mDexLoadRst;

        // Out-of-range values are only logged, and no report is passed on.
        if (initReportInfo.mInitCost > MAX_INIT_TIME || initReportInfo.mDexLoadCost > MAX_DEX_LOAD_TIME
                || initReportInfo.mInitCost < 0 || initReportInfo.mDexLoadCost < 0) {
            Log.e(TAG, "### setInitReportInfo err data mStartInitTime:"+mStartInitTime+", mEndInitTime:"+mEndInitTime);
            Log.e(TAG, "### setInitReportInfo err data mDexStartLoadTime:"+DynamicLoadDex.mDexStartLoadTime+", mDexEndLoadTime:"+DynamicLoadDex.mDexEndLoadTime);
        } else {
            TvTencentSdk.getmInstance().setInitReportInfo(initReportInfo);
        }
    }

	/**
	 * Verifies a loaded plugin by querying the player SDK version and initializing TvTencentSdk.
	 * Any Throwable there, errors as well as exceptions, is reported as CHECK_DEX_ERR with state
	 * FAIL.
	 */
	private class CheckDexLoadRunnable implements Runnable {

        @Override
        public void run() {
            try {
                Log.i(TAG, "### checkPlugin, playerSDKVr: "+TVK_SDKMgr.getSdkVersion());

                TvTencentSdk.getmInstance().init(mCtx, mPT, mLicense, mChannel, mPR, mAppkey, mAppid);

                //保存成功加载的插件类型
                PluginUtils.saveIntForModule(mCtx, mModuleName, "plugin_last_right_type", mInstallType);

                // Clears the stored last report message once the check has passed.
                PluginUtils.saveString(mCtx, "last_report_msg", null);
                if (callback != null) {
                    callback.libsLoadFinished();
                }
                setInitRst(DynamicLoadDex.DEX_LOAD_SUCCESS, INIT_RST_SUCCESS);
            } catch (Throwable e) {
                Log.e(TAG, "### checkPlugin, ex: "+e.toString());

                if (callback != null) {
                    callback.libsLoadFailed(LOAD_FAILED_TYPE_CHECK_DEX_ERR, "CHECK_DEX_ERR");
                }
                setInitRst(DynamicLoadDex.DEX_LOAD_CHECK_FAIL, INIT_RST_FAIL);
            }


            // Runs after either outcome of the block above; failures here are only logged and do
            // not change mInitRst.
            try {
                PluginInfo info = PluginUpdate.getInstance().getPluginInfo(mModuleName);
                List<PluginReportInfo> list = PluginUpdate.getInstance().getReportList();
                if (list != null && info != null) {
                    PluginReportInfo checkSuccess = new PluginReportInfo();
                    checkSuccess.setCode(12);
                    checkSuccess.setMessage("plugin " + mModuleName
                            + " checkVersin ok");
                    checkSuccess.setPluginInfo(info);
                    // The entry is appended only for this save and removed afterwards, so the
                    // shared list is left as it was.
                    list.add(checkSuccess);

                    PluginUpdate.getInstance().saveReportList();

                    list.remove(checkSuccess);
                }
            } catch (Exception ex) {
                Log.e(TAG, "### PluginReportInfo, ex: "+ex.toString());
            }
        }
	}

}
