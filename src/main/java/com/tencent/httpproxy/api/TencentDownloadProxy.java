/*
 * Holds process-wide static state for the download proxy: the application context, uin, QUA
 * string, server config, user data map and a network listener, which other classes such as
 * FactoryManager read back through static getters. init needs a context, either passed in or
 * stored earlier, and the native proxy to be present. It then loads and initializes the native
 * proxy. On the first successful call it also initializes the CKey facade and starts
 * ProxyMaintenance on its own thread. initServiceDownload, deinit and killSubProcess act only when
 * ProxySettings reports service mode. getOfflineLogoPath builds a file path under an "offlineLogo"
 * directory, on external storage if present and otherwise in an app directory.
 */
package com.tencent.httpproxy.api;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.httpproxy.P2PProxyLoader;
import com.tencent.httpproxy.ProxySettings;
import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.httpproxy.request.ProxyMaintenance;
import com.tencent.httpproxy.utils.DirUtils;
import com.tencent.httpproxy.utils.IntParser;
import com.tencent.httpproxy.utils.StorageUtils;
import com.tencent.moduleupdate.UpdateLibHelper;
import com.tencent.qqlive.ck.CKeyFacade;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;

import java.io.File;
import java.util.Map;

public class TencentDownloadProxy {
    private static final String FILE_NAME = "TencentDownloadProxy.java";
    private static final String TAG = "DownloadProxy";
    /**
     * Set at the end of every init call that passes its two checks. It gates the one-time CKey
     * init and maintenance thread, and nothing in this class resets it.
     */
    private static boolean isInitSucess = false;
    private static String mUin = "";
    private static String mQUA = "";
    private static Context mApplicationContext = null;
    private static String mServerConfig = "";
    /**
     * Only the first non-null listener is kept, because setJceNetWorkUtilsListener ignores later
     * calls while this is set.
     */
    private static TVK_SDKMgr.NetworkUtilsListener mNetWorkUtilsListener=null;
    private static Map<String ,Object > userDataMap=null;

    private static String offlineLogoDir = "offlineLogo";


    /**
     * 设置log以及Stringpair
     * 
     * @param logListener
     */
    public static void setUtils(LogListener logListener, String uin, Map<String ,Object > map) {
    	// A null map keeps the earlier user data, whereas init overwrites it even with null.
    	if(map != null){
    		userDataMap = map;
    	}
        IntParser.setLogListener(logListener);

        // 设置UIN号
        if (!TextUtils.isEmpty(uin))
            mUin = uin;
    }
    
    public static void setAppUtils(AppUtils utils){    	
    	IntParser.setAppUtils(utils);
    }

    /**
     * 异步初始化
     * 
     * @param context
     * @param uin
     * @param logListener
     * @return -1 fail, 1 sucess
     */
    public static int init(Context context, String uin, LogListener logListener,
            Map<String,Object> map) {
        // Fails only when there is neither an argument nor a previously stored context; a null
        // argument with a stored context still proceeds.
        if (context == null && mApplicationContext == null) {
            IntParser.log(FILE_NAME, 0, Log.ERROR, TAG,
                    "init downloadProxy error, context is null");
            return -1;
        }

        if (!P2PProxyLoader.isProxyExist()) {
            IntParser.log(FILE_NAME, 0, Log.ERROR, TAG, "p2pproxy is not exist");
            return -1;
        }

        // Unlike setUtils, these take the arguments as given, so a null map or uin replaces the
        // earlier values.
        userDataMap = map;
        IntParser.setLogListener(logListener);
        IntParser.log(FILE_NAME, 0, Log.ERROR, TAG, "init downloadProxy start");
        mUin = uin;

        // The first stored context wins; later init calls never replace it.
        if (mApplicationContext == null) {
            mApplicationContext = context;
        }
        
        // CKey init happens before the native library is loaded, and only on the first successful
        // init.
        if(!isInitSucess){
        	CKeyFacade.instance().init(mApplicationContext, ProxySettings.getInstance().getCKeyConfig());
        }
        // Runs on every init call, including repeats after a successful one.
        P2PProxyLoader.loadLibrary();
        P2PProxyLoader.initProxy();
        
        if(!isInitSucess){
        	try {
        		// Maintenance runs on a separate thread so init returns without waiting; the catch
        		// covers only creating or starting that thread.
        		new Thread(
        				new Runnable() {

        					@Override
        					public void run() {
        						ProxyMaintenance.getInstance().start();
        					}
        				}).start();
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }

        isInitSucess = true;
        return 1;
    }

    public static Context getApplicationContext() {
        return mApplicationContext;
    }
    

    /**
     * Stores the context and triggers UpdateLibHelper only if no context is stored yet; otherwise
     * the call does nothing.
     */
    public static void setApplicationContext(Context context) {
        if (mApplicationContext == null) {
            mApplicationContext = context;
            if(context != null){
            	UpdateLibHelper.initUpdateLib(context);
            }
        }
    }
        
    public static void initServiceDownload(){
         if(ProxySettings.getInstance().isUseService()){
        	 Log.d("p2pproxy","initServiceDownload");
        	 FactoryManager.ensurePlayManagerService();
         }
    }
    
    public static void deinit(){
    	if(ProxySettings.getInstance().isUseService()){
    		FactoryManager.unInitPlayManagerService();
    	}
    }
    
    /**
     * Goes through FactoryManager.getPlayManager, which in service mode yields the remote proxy or
     * a VodPlayManager fallback.
     */
    public static void killSubProcess(){
    	 if(ProxySettings.getInstance().isUseService()){
    		 FactoryManager.getPlayManager().exitSubProcess();
    	 }
    }

    public static boolean isInit() {
        return isInitSucess;
    }

    /**
     * 获取uin号
     * 
     * @return
     */
    public static String getUin() {
        return mUin;
    }

    /**
     * Null is ignored, but an empty string is accepted.
     */
    public static void setQUA(String qua) {
        if (qua != null)
            mQUA = qua;
    }

    public static String getQUA() {
        return mQUA;
    }
    public static Map<String ,Object > getUserData(){
    	return userDataMap;
    }
    
    public static void setUseService(boolean enable){
    	ProxySettings.getInstance().setUseService(enable);    	
    }

    /**
     * Stores the limit as a string property and also pushes it to whichever manager getPlayManager
     * returns at this moment.
     */
    public static void setMaxUseMemory(int max_use_memory){
    	ProxySettings.getInstance().setProperty("max_use_memory", Integer.toString(max_use_memory));    	
    	FactoryManager.getPlayManager().setMaxUseMemory(max_use_memory);
    }
    
    public static void setServerConfig(String config){
        mServerConfig = config;
    }
    
    public static String getServerConfig(){
        return mServerConfig;
    }
    
    public static void setJceNetWorkUtilsListener(TVK_SDKMgr.NetworkUtilsListener listener){
        if(mNetWorkUtilsListener==null){
            mNetWorkUtilsListener=listener;
        }
    }
    
    public static TVK_SDKMgr.NetworkUtilsListener getJceNetWorkUtilsListener(){
        return mNetWorkUtilsListener;
    }
    
   
    
    /**
     * Returns the absolute path of name inside the offline logo directory, or "" on any failure.
     * Example: external storage at /sdcard, package p and name a.png give
     * /sdcard/Android/data/p/files/offlineLogo/a.png.
     */
    public static String getOfflineLogoPath(String name){
		try {
		    String dir = null;
		    File file = null;
            Context context = mApplicationContext;
            dir = offlineLogoDir;
			if (StorageUtils.isExternalStorage()) {// 存在外部存储卡
				File sdRoot = Environment.getExternalStorageDirectory();
				File temp;
				if (sdRoot == null) {
					temp = null;
				} else {
					// Needs mApplicationContext to be set; with a null context this throws and the
					// catch returns "".
					String sdHome = sdRoot.getAbsolutePath() + File.separator
							+ "Android" + File.separator + "data"
							+ File.separator + context.getPackageName()
							+ File.separator + "files";
					temp = new File(sdHome);
				}

				File root;
				if (temp == null) {
					root = null;
				} else {
					StringBuilder sb = new StringBuilder();
					sb.append(temp.getAbsolutePath()).append(File.separator)
							.append(dir);
					root = new File(sb.toString());
				}

				if (root == null) {
					file = null;
				} else {
					file = new File(root, name);
				}
			} else {// 无外部存储卡,存手机里
				// Internal-storage branch: the directory comes from DirUtils.getDir for
				// "offlineLogo".
				File temp = DirUtils.getDir(context, dir);
				if (temp == null) {
					file = null;
				} else {
					file = new File(temp, name);
				}
			}
			// A null file from either branch throws here, and the catch below turns that into the
			// "" result.
			return file.getAbsolutePath();
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return "";
	}
}
