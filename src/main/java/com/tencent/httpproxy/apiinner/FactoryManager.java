/*
 * Chooses and caches the IPlayManager that the rest of the code uses, and lazily creates the
 * DownloadManager and encrypted FileIO singletons. Outside service mode getPlayManager returns a
 * single LocalPlayManager. In service mode it returns a PlayManagerProxy over PlayService's AIDL
 * binder once connected, and a VodPlayManager otherwise. ensurePlayManagerService starts and binds
 * PlayService, and the ServiceConnection stores the binder and notifies weakly held
 * PlayServiceListeners. On disconnect it clears the binder and the AIDL flag and turns off service
 * mode in ProxySettings, so the next lookup falls back to the local manager.
 */
package com.tencent.httpproxy.apiinner;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.httpproxy.DownloadManagerImpl;
import com.tencent.httpproxy.LocalPlayManager;
import com.tencent.httpproxy.ProxySettings;
import com.tencent.httpproxy.aidl.PlayManager;
import com.tencent.httpproxy.api.DownloadManager;
import com.tencent.httpproxy.api.TencentDownloadProxy;
import com.tencent.httpproxy.service.PlayManagerProxy;
import com.tencent.httpproxy.service.PlayService;
import com.tencent.httpproxy.utils.EncryptedFileIO;
import com.tencent.httpproxy.utils.IntParser;
import com.tencent.moduleupdate.UpdateLibHelper;
import com.tencent.qqlive.mediaplayer.vodcgi.VodPlayManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FactoryManager {
	/**
	 * A remote manager that reports this version causes getPlayManager to swap in a local
	 * VodPlayManager.
	 */
	public static final String DEFAULT_VERSION = "<default>";
	public static final int PLAY = 101;
	public static final int JAVA_DW_LIB = 3;
	/**
	 * Local manager for non-service mode, created once by getPlayManagerService.
	 */
	private static IPlayManager playManager;
	/**
	 * Cached service-mode manager: either a PlayManagerProxy or a VodPlayManager.
	 */
	private static IPlayManager playManagerOut;
	private static DownloadManager downloadManager;
	/**
	 * Set by onServiceConnected and cleared by onServiceDisconnected.
	 */
	private static PlayManager playManagerAIDL;
	/**
	 * Becomes true once a proxy has been built on the binder; while false in service mode, every
	 * getPlayManager call rebuilds playManagerOut.
	 */
	private static boolean mUseAIDL = false;
	private static final String TAG = "downloadProxy";
	private static FileIO encryptFileIO;
	private static final String FILE_NAME = "FactoryManager.java";
	/**
	 * Weak references let registered listeners be collected; entries whose referent is gone stay
	 * in the list and are skipped.
	 */
	private static List<WeakReference<PlayServiceListener>> serviceListener = new ArrayList<WeakReference<PlayServiceListener>>();

	
	public synchronized static IPlayManager getPlayManager() {

		if(!ProxySettings.getInstance().isUseService()){
			return getPlayManagerService();
		}			
			
		
		// In service mode the manager is rebuilt until a proxy has been built. A VodPlayManager
		// fallback created before the service connected is therefore replaced on a later call once
		// playManagerAIDL is set.
		if (playManagerOut == null || (ProxySettings.getInstance().isUseService() && !mUseAIDL)) {
			if (ProxySettings.getInstance().isUseService()
					&& playManagerAIDL != null) {
				// 利用AIDL创建轻量级代理类,内部调用playManagerAIDL方法就是调用远端对象

				// 将config及服务端配置通过setConfig传给service端

				playManagerOut = new PlayManagerProxy(playManagerAIDL,
						IntParser.getLogListener(), TencentDownloadProxy.getUin(), ProxySettings.getInstance().getSessionKey());

                try {
                    // 先获取p2p模块版本号，根据版本号判断是否是默认版本；如果是默认版本，则返回IPlayManager对象；否则，返回远端aidl的Proxy对象，拦截相关操作
                    String version = playManagerOut.getCurrentVersion();
                    playManagerOut.setServerConfig(TencentDownloadProxy.getServerConfig());
                    IntParser.log(FILE_NAME, 0, 4, TAG,
                            "new playManagerOut" + " ,version " + (TextUtils.isEmpty(version) ? "null" : version));

                    // An empty or null version skips the module update check.
                    if (!TextUtils.isEmpty(version)) {
                        UpdateLibHelper.getInstance();
                        UpdateLibHelper.checkModuleUpdate("p2p", version);
                    }
                    playManagerOut.setConfig(null);

                    // The remote default version is replaced by a local VodPlayManager. mUseAIDL
                    // still becomes true, so later calls keep this instance rather than
                    // rebuilding.
                    if (!TextUtils.isEmpty(version) && DEFAULT_VERSION.equals(version)) {
                        playManagerOut = new VodPlayManager();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                mUseAIDL = true;
			} else {
				// service由于某些原因没有启动,使用android play库
				playManagerOut = new VodPlayManager();
			}
		}

		return playManagerOut;
	}

	public synchronized static  FileIO getEncryptFileIO(){
	    if(null==encryptFileIO){
	        encryptFileIO=new EncryptedFileIO();
	    }
	    return encryptFileIO;
	}
	
	/**
	 * Creates the local manager on first use and pushes event 102 to it once.
	 */
	public static IPlayManager getPlayManagerService() {
		if (playManager == null) {
			playManager = new LocalPlayManager();
			playManager.pushEvent(102);
		}

		return playManager;
	}

	/**
	 * Cleared by deinit so the next getDownloadManager call creates a fresh DownloadManagerImpl
	 * instead of returning the cached one.
	 */
	private static boolean hasDownloadManger = false;

	public synchronized static DownloadManager getDownloadManager() {
		if (downloadManager == null || !hasDownloadManger) {
			downloadManager = new DownloadManagerImpl();
			hasDownloadManger = true;
		}
		return downloadManager;
	}

	public synchronized static void deinit(){
		hasDownloadManger = false;
	}
	
	public static synchronized void setUseAIDL(boolean useAIDL) {
		mUseAIDL = useAIDL;
	}

	public static boolean getUseAIDL() {
		return mUseAIDL;
	}

	/**
	 * Unbinds and stops PlayService. Any exception, such as unbinding a connection that was never
	 * bound, is swallowed.
	 */
	public static void unInitPlayManagerService() {
        Context context = null;
        if (TencentDownloadProxy.getApplicationContext() != null) {
            context = TencentDownloadProxy.getApplicationContext().getApplicationContext();
        }
        if (context != null)  {
        	try {
        		Intent intent = new Intent(context, PlayService.class);
        		context.unbindService(mConnection);
        		context.stopService(intent);
        	} catch (Throwable error) {
        	}
        }            
	}
	
	/**
	 * Returns true once startService and bindService ran without throwing, even when bindService
	 * returned false. Returns false when no context is stored or a call throws.
	 */
	public static boolean ensurePlayManagerService() {
		Log.d("p2pproxy","ensurePlayManagerService");
        Context context = null;
        if (TencentDownloadProxy.getApplicationContext() != null) {
            context = TencentDownloadProxy.getApplicationContext().getApplicationContext();
        }
        IntParser.log(FILE_NAME, 0, 4, TAG, "ensurePlayManagerService"+(context==null?"context is null":"ok"));
        if (context != null)  {
        	try {
        		Intent intent = new Intent(context, PlayService.class);        		
        		context.startService(intent);
        		if (!context.bindService(intent, mConnection,
        					Context.BIND_AUTO_CREATE)) {
                    IntParser.log(FILE_NAME, 0, 4, TAG, "on service bindService failed");
        		}
        		return true;
        	} catch (Throwable e) {
        		e.printStackTrace();
        	}
        }
        return false;
	}

	private static ServiceConnection mConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {
			// Listeners get onConnected only when the binder converts to a non-null interface.
			playManagerAIDL = PlayManager.Stub.asInterface(service);
            IntParser.log(FILE_NAME, 0, 4, TAG, "on service connected");
			if (playManagerAIDL == null) {
				Log.d("test", "playManagerAIDL is null");
				IntParser.log(FILE_NAME, 0, 4, TAG, "playManagerAIDL is null");
			} else {
				for (int i = 0; i < serviceListener.size(); i++) {
					WeakReference<PlayServiceListener> playServiceLisener = serviceListener.get(i);
					if (playServiceLisener != null && playServiceLisener.get() != null) {
						playServiceLisener.get().onConnected();
					}
				}
			}
		}

		// Turning off service mode here sends getPlayManager and the TencentDownloadProxy service
		// calls down the local path until service mode is enabled again.
		public void onServiceDisconnected(ComponentName className) {
		    IntParser.log(FILE_NAME, 0, 4, TAG, "on service dis connected");
			Log.d("test", "on service dis connected");
			playManagerAIDL = null;
			setUseAIDL(false);
            IntParser.log(FILE_NAME, 0, 4, TAG, "is switch mainProcess");
            ProxySettings.getInstance().setUseService(false);
			for (int i = 0; i < serviceListener.size(); i++) {
				WeakReference<PlayServiceListener> playServiceLisener = serviceListener.get(i);
				if (playServiceLisener != null && playServiceLisener.get()!= null) {
					playServiceLisener.get().onDisconnected();
				}
			}
		}
	};

	/**
	 * Null listeners are ignored, and the same listener may be added more than once.
	 */
	public synchronized static void setPlayManagerServiceListener(PlayServiceListener listener) {
		if(listener == null){
		    IntParser.log(FILE_NAME, 0, 4, TAG, "setPlayManagerServiceListener is null ");
		    return;
		}
		WeakReference<PlayServiceListener> weakListener = new WeakReference<PlayServiceListener>(listener);
		serviceListener.add(weakListener);
	}

	/**
	 * Matches by identity and removes only the first matching entry.
	 */
	public synchronized static void removePlayManagerServiceListener(PlayServiceListener listener) {
		for (int i = 0; i < serviceListener.size(); i++) {
			WeakReference<PlayServiceListener> playServiceLisener = serviceListener.get(i);
			if (playServiceLisener != null && playServiceLisener.get() == listener) {
				serviceListener.remove(i); 
				break;
			}
		}
	}

	public static boolean getIsUseService(){
		return ProxySettings.getInstance().isUseService();
	}

	

}
