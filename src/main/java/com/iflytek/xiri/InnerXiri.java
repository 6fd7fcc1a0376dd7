/*
 * Runs the voice-assistant service. About 800 ms after creation it loads the native engine
 * libraries chosen by Utility.ENGINE. It then starts two threads: one initialises those engines,
 * and one triggers garbage collection every minute. After that it builds the HAL Creator and feeds
 * the queried device info into Constants. Each "com.iflytek.xiri.inside.start" command clears the
 * scene texts, increments the talk id and broadcasts two query intents tagged with that id.
 * onDestroy finalises the engines through Utility, and onCreate stores the running service in the
 * static instance.
 */
package com.iflytek.xiri;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Process;
import android.util.Log;

import com.iflytek.xiri.hal.Creator;
import com.iflytek.xiri.inside.tv.TV;
import com.iflytek.xiri.lsopen.LSOpen;
import com.iflytek.xiri.mspk.MSPK;
import com.iflytek.xiri.nlp.NlpManager;
import com.iflytek.xiri.utility.MyLog;
import com.iflytek.xiri.utility.XiriUtil;

import java.io.File;

public class InnerXiri extends Service {
    
    /**
     * onCreate sets this to the running service, so getInstance only constructs a new object when
     * onCreate has not yet run.
     */
    private static InnerXiri mInstance;

    public static InnerXiri getInstance() {
        if (mInstance == null)
            mInstance = new InnerXiri();
        return mInstance;
    }

    private static final String TAG = "InnerXiri";

    private Context mContext = this;
    /**
     * Incremented on each start command before the query broadcasts, which carry it as the
     * "_token" extra.
     */
    private int mTalkid = 1;

    /**
     * Both scene texts are reset to empty on each start command.
     */
    private String topSceneText = "";
    private String focusSceneText = "";
    Creator mCreator;

    /**
     * The focus text wins unless it is empty; for example, focus "" with top "menu" returns
     * "menu".
     */
    public String getSceneTxts() {
        return focusSceneText.isEmpty() ? topSceneText : focusSceneText;
    }

    public int getTalkid() {
        return mTalkid;
    }

    /**
     * Started once from the delayed onCreate task, after System.loadLibrary has loaded the
     * matching libraries. For each engine it checks for a copy in the app's private lib directory:
     * if present, it initialises with the path from Constants, otherwise with the config under
     * /system/lib. MSPK is initialised only in the lsopen branch.
     */
    Thread mAsyncCreate = new Thread(new Runnable() {
        @Override
        public void run() {
            if (Utility.ENGINE.equals("sim")) {
                Utility utility = new Utility();
                File simFile = new File("/data/data/"+ TV.getAppPackage()+"/lib/libsim.so");
                Log.d("YAN","file libsim: "+simFile.getAbsolutePath());
                if (simFile.exists()) {
                    Log.d("YAN","lsopen init ret EXIT");
                    utility.simInit(Constants.MH_LIB_PATH_SIM);
                }else{
                    Log.d("YAN","lsopen init ret !!!EXIT");
                    utility.simInit("/system/lib");
                }
            } else if (Utility.ENGINE.equals("lsopen")) {
                LSOpen mLsOpen = new LSOpen();
                File lsOpenFile = new File("/data/data/" + TV.getAppPackage() + "/lib/libvitvlsopen.so");
                Log.d("YAN","file libvitvlsopen: " + lsOpenFile.getAbsolutePath());
                if (lsOpenFile.exists()) {
                    Log.d("YAN","lsopen init ret:" + mLsOpen.lsopenInit(Constants.MH_LIB_PATH));
                } else {
                    Log.d("YAN","lsopen init system ret:" + mLsOpen.lsopenInit("/system/lib/libvitvlsopencfg.so"));
                }
                File mspkFile = new File("/data/data/" + TV.getAppPackage() + "/lib/libvitvmspk.so");
                Log.d("YAN","file libvitvmspk: "+mspkFile.getAbsolutePath());
                if (mspkFile.exists()) {
                    Log.d("YAN","mspk init ret:" + MSPK.mspkInit("/data/data/" + TV.getAppPackage() + "/lib/libvitvmspkcfg.so"));
                } else {
                    Log.d("YAN","mspk init system ret:" + MSPK.mspkInit("/system/lib/libvitvmspkcfg.so"));
                }
            }
        }
    });

    // 每分钟在后台触发一次GC
    Thread gcThread = new Thread(new Runnable() {
        @Override
        public void run() {
            // The lowest priority keeps this endless loop from competing with the work threads.
            Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
            while (true) {
                MyLog.logI(TAG, "call gc ...");
                System.gc();
                try {
                    // An interrupt is only printed, so the loop keeps running and the thread never
                    // ends.
                    Thread.sleep(60000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service is used only through startService commands.
        return null;
    }

    @Override
    public void onCreate() {
        MyLog.logD("MyLog", "logStatus:" + MyLog.getLogFlag().trim());
        // Assigned before the delayed task so that code reached through getInstance gets this
        // service.
        InnerXiri.mInstance = this;

        mHandler = new Handler();
        // The Handler posts to the looper of the thread running onCreate, so this task runs there
        // after 800 ms.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {

                if (Utility.ENGINE.equals("sim")) {
                    // The libraries must be loaded before mAsyncCreate starts, because its init
                    // calls are native methods.
                    System.loadLibrary("sim");
                } else if (Utility.ENGINE.equals("lsopen")) {
                    System.loadLibrary("vitvlsopen");
                    System.loadLibrary("vitvmspk");
                }
                // This raises the priority of the thread running this task, not of the two threads
                // started below.
                Process.setThreadPriority(-4);
                mAsyncCreate.start();
                gcThread.start();
                
                // Created before the device query, because the HAL comes from this Creator.
                mCreator = Creator.getInstance(InnerXiri.this); // 预先初始化

                // 获取设备信息
                try {
                    Bundle bundle = new Bundle();
                    if (mCreator.getHAL() != null) {
                        // The HAL fills the bundle in place; with no HAL, Constants.init still
                        // runs with an empty bundle.
                        mCreator.getHAL().control(InnerXiri.this, "com.iflytek.xiri2.hal.QueryDeviceInfo", bundle);
                    }

                    Constants.init(InnerXiri.this, bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 800);

        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Finalises both native engines; failures are only logged inside Utility.
        Utility.destroyFuzzyEngine();
        super.onDestroy();
    }

    private Handler mHandler;

    public int callType = 0;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Reset on every command.
        callType = 0;
        if (null != intent) {
            // An empty action returns at once, while a null action falls through and matches
            // nothing below.
            if ("".equals(intent.getAction()))
                return super.onStartCommand(intent, flags, startId);
            MyLog.logD(TAG, "-->onStartCommand " + intent.toURI());
            if ("com.iflytek.xiri.inside.start".equals(intent.getAction()))
            {
                topSceneText = "";
                focusSceneText = "";
                NlpManager.getInstance(InnerXiri.this).initSceneData(topSceneText, focusSceneText, "-1");
                
                // Incremented before the broadcasts, so both of them carry the new id.
                mTalkid++;
                Intent pkIntent = new Intent("com.iflytek.xiri2.topActivity.QUERY");
                pkIntent.setPackage(XiriUtil.getTopActivity(InnerXiri.this).getPackageName());
                pkIntent.putExtra("xiriinside", true);
                pkIntent.putExtra("_token", getTalkid());
                // This setPackage replaces the earlier one, so the broadcast is delivered only to
                // TV.getAppPackage(), although getTopActivity is still called.
                pkIntent.setPackage(TV.getAppPackage());
                sendBroadcast(pkIntent);
                MyLog.logD("InnerXiriXiriScene", "sendBroadcast to "+pkIntent.getPackage()+"  action="+pkIntent.getAction());
                
                // No package is set, so every receiver registered for this action gets the query.
                Intent allIntent = new Intent("com.iflytek.xiri2.allActivity.QUERY");
                allIntent.putExtra("_token", getTalkid());
                sendBroadcast(allIntent);

                if (callType == 2) {
                    return super.onStartCommand(intent, flags, startId);
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
