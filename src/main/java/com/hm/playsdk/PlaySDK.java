/*
 * Holds process-wide static state for the player SDK: the application Context, the
 * ActivityProvider that supplies the current Activity and scene id, and the shared
 * EventCallbackAdapter used for HTTP requests. init must run before getContext or getString are
 * used. setPlayContextListener must run before getCurrentActivity or getPageId, which otherwise
 * throw a RuntimeException. init always hands ViewConfigManager.init to the ThreadPoolHolder pool.
 */
package com.hm.playsdk;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Keep;

import com.hm.playsdk.base.ActivityProvider;
import com.hm.playsdk.event.dispatch.EventCallbackAdapter;
import com.hm.playsdk.request2.PlayApiRequester;
import com.hm.playsdk.util.ThreadPoolHolder;
import com.hm.playsdk.viewModule.ViewConfigManager;
import com.lib.core.CoreInitializer;

/**
 * sdk对外接口
 */
@Keep
public class PlaySDK {

    private static Context mContext;

    private static ActivityProvider mPlayContextListener;

    private static EventCallbackAdapter sHttpRequester;

    public static void init(final Context context, final String...params){
        mContext = context;
        // Creates the default PlayApiRequester on first use, unless setHttpRequest already
        // supplied one, and reports a true status to it.
        getHttpRequest().notifyStatus(true, null);
        String guid = (String) CoreInitializer.getStorageManager().getSharedPreferenceData("key_tencent_guid", "", 2);
        // With no stored guid, the other SDK initialiser runs synchronously on the calling thread
        // and only the view config goes to the pool. With a guid, both run in that order inside
        // one pool task.
        if("".equals(guid)){
            ThreadPoolHolder.getPool().execute(new Runnable() {
                @Override
                public void run() {
                    ViewConfigManager.init(mContext, params);
                }
            });
            TencentSdkInit.init(getContext());
        }else {
            ThreadPoolHolder.getPool().execute(new Runnable() {
                @Override
                public void run() {
                    TencentSdkInit.init(getContext());
                    ViewConfigManager.init(mContext, params);
                }
            });
        }
    }

    public static void setPlayContextListener(ActivityProvider listener){
        mPlayContextListener = listener;
    }

    public static Context getContext(){
        return mContext;
    }

    public static String getString(int resId){
        return getContext().getString(resId);
    }

    /**
     * Lazily creates a PlayApiRequester on the first call; setHttpRequest replaces the shared
     * instance for every later caller.
     */
    public static EventCallbackAdapter getHttpRequest(){
        if(sHttpRequester == null){
            sHttpRequester = new PlayApiRequester();
        }

        return sHttpRequester;
    }

    public static void setHttpRequest(EventCallbackAdapter requester){
        sHttpRequester = requester;
    }

    public static Activity getCurrentActivity(){
        if(mPlayContextListener != null){
            return mPlayContextListener.getActivity();
        }else {
            throw new RuntimeException("must prepare an activity outside");
        }
    }

    /**
     * 获取当前的页面id
     */
    public static int getPageId(){
        if(mPlayContextListener != null){
            return mPlayContextListener.getSceneId();
        }else {
            throw  new RuntimeException("must create page id outside");
        }
    }
}
