/*
 * A static entry point for the middleware. init stores the user config, fills AuthInfo and then
 * runs a one-time setup. That setup records the context and callback, starts CoreThread,
 * optionally starts MoreTVService, and creates both player managers. The static protect flag makes
 * repeat init calls skip that setup until unInit clears it. The other methods are thin
 * pass-throughs to helpers for networking, logs, events and updates, plus getters for the managers
 * built during setup.
 */
package com.quadarix.middleware;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.FrameLayout;

import com.quadarix.middleware.config.ConfigFlags;
import com.quadarix.middleware.config.CoreConfig;
import com.quadarix.middleware.info.AuthInfo;
import com.quadarix.middleware.info.DeviceInfo;
import com.quadarix.middleware.info.TerminalInfoImpl;
import com.quadarix.middleware.log.LogUploader;
import com.quadarix.middleware.logcat.LogcatUploader;
import com.quadarix.middleware.mobile.MobileEventCallback;
import com.quadarix.middleware.network.NetStateMonitor;
import com.quadarix.middleware.ota.CheckUpdateService;
import com.quadarix.middleware.ota.UpdateChecker;
import com.quadarix.middleware.player.CyberPlayerFactory;
import com.quadarix.middleware.player.MoreTVPlayer;
import com.quadarix.middleware.player.PlayerCallback;
import com.quadarix.middleware.player.PlayerManager;
import com.quadarix.middleware.player.PlayerType;
import com.quadarix.middleware.player.RemoteControlListener;
import com.quadarix.middleware.player.SysPlayerFactory;
import com.quadarix.middleware.remote.EventRegistry;
import com.quadarix.middleware.service.MoreTVService;

import java.util.ArrayList;

public class Core {

    private static final String TAG = "Core";

    /**
     * This guard lets initMiddleware run its body once; unInit resets it so the next init repeats
     * the setup.
     */
    private static boolean protect = false;
    /**
     * It is assigned only during the first initMiddleware, so it stays null until init has run.
     */
    public static Context mContext;
    static GlobalCallback midGlobalCallback;
    private static GlobalCallback coremidCallback = new ActorKeyCallback();

    private static TerminalInfo terminalInfo = null;
    private static CoreConfig userInfo;


    private static PlayerManager sysPlayerManager = null;
    private static PlayerManager cyberPlayerManager = null;

    
    public static MoreTVPlayer creatMoreTVPlayer(PlayerType selectPlayer, Activity activity, FrameLayout viewGroup, PlayerCallback hlsCallback, Rect location) {
        return new MoreTVPlayer(selectPlayer,activity,viewGroup,hlsCallback,location);
    }

    /**
     * Only key 100 maps to a value, the PIN; every other key returns an empty string.
     */
    public static String getCallbackResult(int key) {
        String response = "";
        switch (key){
            case 100:{
                response = AuthInfo.getPin();
            	}break;
            default:
				// do nothing
        }
        return response;
    }

    public static String getMobileInfo() {
        return AuthInfo.getMobile();
    }

    /**
     * An empty PIN counts as not ready. As a side effect this method updates mPinReady on every
     * call.
     */
    public static String getPinCode() {
        String pin = "";
        if(! AuthInfo.getPin().equals("")){
            mPinReady = true;
            pin = AuthInfo.getPin();
        }else{
            mPinReady = false;
        }
        return pin;
    }
    
    
    /**
     * Both managers are null until init has run; any other PlayerType also gives null.
     */
    public static PlayerManager getPlayerManager(PlayerType pt) {
        if (PlayerType.INSTANCE_SYS == pt) return sysPlayerManager;
        else if (PlayerType.INSTANCE_B_CYBER == pt) return cyberPlayerManager;
        else return null;
    }

    /**
     * This is a raw list in fixed order: INSTANCE_SYS first, then INSTANCE_B_CYBER.
     */
    public static ArrayList getPlayerTypeList() {
        ArrayList list=new ArrayList();
        list.add(PlayerType.INSTANCE_SYS);
        list.add(PlayerType.INSTANCE_B_CYBER);
        return list;
    }

    static boolean mPinReady = true;
    
    public static TerminalInfo getTerminalInfo() {
        // The instance is created on first use and the same one is returned afterwards.
        if (terminalInfo == null) terminalInfo = new TerminalInfoImpl();
        return terminalInfo;
    }
    
    public static UpdateChecker getUpdateChecker(UpdateListener listener, Context context, int from) {
        // This passes the CoreConfig stored by init, which is null if init was never called.
        return new UpdateChecker(context,listener, from, userInfo);
    }
    public static void init(Context context, GlobalCallback callback, CoreConfig userInfo, boolean inBackGround) {
        // These steps run on every init call, even after setup has already happened. Only
        // initMiddleware is guarded. userInfo must be non-null because getUserId and getToken are
        // called on it.
        Core.userInfo = userInfo;
        DeviceInfo.init(context);
        ConfigFlags.inBackground = inBackGround;
        AuthInfo.setUserId(Core.userInfo.getUserId());
        AuthInfo.setToken(Core.userInfo.getToken());
        initMiddleware(context, callback);
    }
    
    private static void initMiddleware(Context context, GlobalCallback callback) {
        if (protect)  {
            Log.i(TAG, "init aleady");
            return;
        }
        else {
        	Log.i(TAG, "init first");
            protect = true;
            mContext = context;
            midGlobalCallback = callback;
            // start Core thread
            new CoreThread("Core_Thread").start();
            // start service
            if (ConfigFlags.inBackground) {
            	// The service is started only when init was called with inBackGround true.
            	Log.i(TAG, "server start background");
                Intent i = new Intent();
                i.setClass(mContext, MoreTVService.class);
                context.startService(i);
            }
            // Both managers are created and initialized with the context from the first init.
            cyberPlayerManager = CyberPlayerFactory.create();
            cyberPlayerManager.init(mContext);
            sysPlayerManager = SysPlayerFactory.create();
            sysPlayerManager.init(mContext);
        }
    }

    public static boolean isNetWorkOnline() {
         return DeviceInfo.isOnline();
    }
    public static boolean isNetWorkOnline(Context context)
    {
        // "connectivity" is the ConnectivityManager service name. A device with no active network
        // yields null, which returns false.
        NetworkInfo networkInfo = ((ConnectivityManager)context.getSystemService("connectivity")).getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isAvailable();
    }

    
    public static void openLogcatUpload(Context context) {
    	LogcatUploader.start(context);
    }

    public static void requestUrl(int key, String url, HttpCallback callback) {
        HttpRequester.request(key, url, callback);
    }


    public static void setMobileEventCallback(MobileEventCallback callback) {
    	EventRegistry.register(callback);
	}

    public static void setRemoteControlCallback(RemoteControlListener callback) {
    	EventRegistry.register(callback);
    }


    public static void startNetStateListener(NetStateCallback callback,Context context)
    {
    	NetStateMonitor.start(callback, context);
    }

    public static void stopNetStateListener(Context context)
    {
    	NetStateMonitor.stop(context);
    }

    public static void unInit(Context context) {
        Log.i(TAG, "unInit");
    	// Nothing happens unless setup has run. Only the logcat upload and CheckUpdateService are
    	// stopped, while the player managers, mContext and the callback keep their values.
    	if(protect) {
	        protect = false;
	    	LogcatUploader.stop(context);
	        
	    	Intent i = new Intent();
	        i.setClass(context, CheckUpdateService.class);
	        context.stopService(i);
    	}
    }


    public static void uploadLog(String actionArgs, String paramsArgs) {
    	LogUploader.upload(actionArgs,paramsArgs);
	}

    public static void useHttpAgent(boolean status)
    {
    	Log.d(TAG,"useHttpAgent "+status);
    	// This only flips a global flag; nothing else in this class reacts to it.
    	ConfigFlags.httpAgent =  status;
    }
}
