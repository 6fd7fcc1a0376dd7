/*
 * Loads a push module from a jar with DexClassLoader and drives it by reflection. onStartCommand
 * proceeds only while PushDefine.isCallStartFlag is set. It then takes identifiers from the start
 * intent, persisting them to SharedPreferences, or reads them back when the intent is null. On a
 * worker thread it loads the module once, registers the module's message method with Push, creates
 * its manager object and calls connect. The manager stays in pushManager and is reused on later
 * starts, and disconnect is called on it when the service is destroyed or the bound service drops.
 */
package com.hm.push.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.hm.push.defineout.PushDefine;
import com.hm.push.main.Push;
import com.hm.push.util.MLog;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PushService extends Service {

    /**
     * Manager instance created once in loadConnectDex; every reflective call targets it and is
     * skipped while it is null.
     */
    private Object pushManager;

    /**
     * Class looked up in the loaded jar; it must have a public constructor taking a Context.
     */
    private String className = "com.hm.push.service.PushManager";
    private String pushDefine = "com.hm.push.define.PushDefine";
    private String mDexPath;
    /**
     * Used both for the default jar path under the files directory and for the asset name under
     * pushdex/.
     */
    private static final String DEX_LONG_JAR_NAME = "push.jar";
    private String serviceAction = "com.quadarix.push.dex.service";
    /**
     * SharedPreferences file holding the last identifiers, so a start with a null intent can reuse
     * them.
     */
    private static final String FILE_NAME = "dex_ids";

    private static final String LOGTAG = "pushService";

    private String mUid;
    private String mGuid;
    private String mDeviceId;
    private String mSn;
    private String mServiceId;
    private String mGroupId;

    private String bindServiceName;
    private boolean isBound;

    @Override
    public void onCreate() {
        MLog.d(LOGTAG, "onCreate()...");
        super.onCreate();
        bindMoretvService();
    }


    /**
     * Binds only when bindServiceName holds a loadable class name, and keeps the result in isBound
     * so onDestroy unbinds only after a successful bind.
     */
    private void bindMoretvService(){
        if (bindServiceName != null) {
            try {
                Class ctx = Class.forName(bindServiceName);
                Intent moretvServiceIntent = new Intent(this, ctx);
                isBound = bindService(moretvServiceIntent, conn, Service.BIND_AUTO_CREATE);
            } catch (Exception e) {
                MLog.e(LOGTAG, "bind moretv service error...", e);
            }
        }
    }

    /**
     * step records how far loading got and is appended to the error reported through
     * Push.notifyDexLoad; a failure loading the manager class or calling its constructor reports
     * message:101.
     */
    public void loadConnectDex() {
        int step = 100;
        try {
            Log.d(LOGTAG, "mDexPath:" + mDexPath);
            if (pushManager == null) {
                Log.d(LOGTAG, "init pushmanager");
                // With no path from the intent or preferences, the jar defaults to push.jar under
                // getFilesDir().
                if (mDexPath == null) {
                    mDexPath = getFilesDir().getPath() + File.separator + DEX_LONG_JAR_NAME;
                }
                File dexFile = new File(mDexPath);
                // A missing or empty jar is recopied from assets; copy errors are only logged, not
                // rethrown.
                if (!dexFile.exists()||dexFile.length()==0) {
                    copyLongDex();
                }
                String parent = dexFile.getParent();
                step =101;
                // Optimized output goes to the jar's own directory, and the app's class loader is
                // the parent, so classes in the module resolve app classes through it.
                DexClassLoader dLoad = new DexClassLoader(mDexPath, parent, null, getClassLoader());
                // The message method is optional: if DexMsgHandler or its onMsg(Integer, String)
                // is absent, Push keeps sending by broadcast.
                try{
                    Class<?> dexMsgHandlerClass =  dLoad.loadClass("com.hm.push.msginout.DexMsgHandler");
                    Method method =  dexMsgHandlerClass.getMethod("onMsg", new Class[]{Integer.class,String.class});

                    Push.setDexMsgMethod(method);
                }catch(Exception e){
                    Log.e(LOGTAG, "init dex method error,ignore",e);
                }

                // Unlike the message method, the manager class and its Context constructor are
                // required; a failure here aborts loading.
                Class<?> ctxClass = dLoad.loadClass(className);
                Constructor con = ctxClass.getConstructor(new Class[]{Context.class});
                Object obj = con.newInstance(this);
                pushManager = obj;
                step =102;
                // The current PushDefine actions are handed over before the identifiers and before
                // connect.
                initBoardCast();
                step =110;
                initPushManager();
            }
            // Reached both after a fresh load and when a manager already exists.
            step =200;
            start();
        } catch (Throwable ex) {
            Log.e(LOGTAG, "init error", ex);
            Push.notifyDexLoad(this,ex.getMessage()+":"+step);
        }
    }

    private void initBoardCast() {
        try {
            Object object = pushManager;
            Method method = object.getClass().getMethod("initBoardcast", new Class[]{String.class,String.class});
            method.invoke(object, PushDefine.MSG_BOARDCAST_IN,PushDefine.MSG_BOARDCAST_OUT);
        } catch (Exception ex) {
            Log.e(LOGTAG, "init define error", ex);
        }
    }


    private void initPushManager() {
        try {
            // The order is uid, sn, guid, serviceId, groupId, deviceId, which differs from the
            // order Push.initId takes; initValue receives this order.
            List<String> lsit = new ArrayList<String>();
            lsit.add(mUid);
            lsit.add(mSn);
            lsit.add(mGuid);
            lsit.add(mServiceId);
            lsit.add(mGroupId);
            lsit.add(mDeviceId);
            MLog.d(LOGTAG, "value:" + lsit.toString());
            Object object = pushManager;
            Method method = object.getClass().getMethod("initValue", new Class[]{List.class});
            method.invoke(object, lsit);
        } catch (Exception ex) {
            MLog.e(LOGTAG, "int push value error ...", ex);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MLog.d(LOGTAG, "onStartCommand()...");
        // Without the flag, which only Push.start sets, the service stops itself through an intent
        // with the default action limited to this package.
        if (PushDefine.isCallStartFlag) {
            // Loading and connecting run on a new thread, one per start command, keeping file
            // copying and class loading off the main thread.
            new Thread() {
                public void run() {
                    startConnection(intent);
                }
            }.start();
        } else {
            Intent serviceIntent = new Intent("com.quadarix.push.dex.service");
            serviceIntent.setPackage(this.getPackageName());
            stopService(serviceIntent);
        }
        return START_NOT_STICKY;
    }

    /**
     * Intent extras overwrite every identifier, including with null when an extra is absent, and
     * are then persisted; a null intent restores the last saved set instead.
     */
    private void startConnection(Intent intent) {
        try {
            if (intent != null) {
                mDexPath = intent.getStringExtra("dexPath");
                mUid = intent.getStringExtra("uid");
                mGuid = intent.getStringExtra("guid");
                mDeviceId = intent.getStringExtra("deviceId");
                mSn = intent.getStringExtra("sn");
                mServiceId = intent.getStringExtra("serviceId");
                mGroupId = intent.getStringExtra("groupId");
                bindServiceName = intent.getStringExtra("bindServiceName");
                serviceAction = intent.getStringExtra("serviceAction");
                // Falling back here means the saved action is never empty.
                if (TextUtils.isEmpty(serviceAction)) {
                    serviceAction = "com.quadarix.push.dex.service";
                }
                saveIdToFile();
            } else {
                MLog.d(LOGTAG, "onStartCommand()... intent is null , will read ids from shared");
                readIdFromFile();
            }
            if (pushManager == null) {
                loadConnectDex();
            } else {
                start();
            }
        } catch (Exception ex) {
            Log.e(LOGTAG, "start dex error", ex);
        }
    }

    /**
     * Missing entries default to empty strings for identifiers and to null for dexPath and
     * bindServiceName, so loadConnectDex then uses its default jar path.
     */
    private void readIdFromFile(){
        SharedPreferences savingSp = getSharedPreferences(FILE_NAME, MODE_PRIVATE);
        mDexPath = savingSp.getString("dexPath", null);
        mUid = savingSp.getString("uid", "");
        mGuid = savingSp.getString("guid", "");
        mDeviceId = savingSp.getString("deviceId", "");
        mSn = savingSp.getString("sn", "");
        mServiceId = savingSp.getString("serviceId", "");
        mGroupId = savingSp.getString("groupId", "");
        bindServiceName = savingSp.getString("bindServiceName", null);
        serviceAction = savingSp.getString("serviceAction", "com.quadarix.push.dex.service");
    }

    //将对应值保存到文件
    private void saveIdToFile(){
        SharedPreferences savingSp = getSharedPreferences(FILE_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = savingSp.edit();
        editor.putString("dexPath", mDexPath);
        editor.putString("uid", mUid);
        editor.putString("guid", mGuid);
        editor.putString("deviceId", mDeviceId);
        editor.putString("sn", mSn);
        editor.putString("serviceId", mServiceId);
        editor.putString("groupId", mGroupId);
        editor.putString("bindServiceName", bindServiceName);
        editor.putString("serviceAction", serviceAction);
        // commit writes synchronously, on the worker thread started by onStartCommand.
        editor.commit();
    }

    @Override
    public void onDestroy() {
        MLog.d(LOGTAG, "onDestroy()...");
        // Disconnects the manager first, then unbinds only if a bind succeeded.
        stop();
        if (isBound) {
            unbindService(conn);
            isBound = false;
            bindServiceName = null;
        }
    }

    /**
     * Losing the bound service disconnects the manager but leaves this service running.
     */
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MLog.d(LOGTAG, "on moretv service connect ...");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            MLog.d(LOGTAG, "on moretv service disConnect ...");
            stop();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        MLog.d(LOGTAG, "onBind()...");
        // Binding yields no interface; the service is driven only by start intents.
        return null;
    }

    @Override
    public void onRebind(Intent intent) {
        MLog.d(LOGTAG, "onRebind()...");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        MLog.d(LOGTAG, "onUnbind()...");
        // Returning true requests onRebind when clients bind again.
        return true;
    }

    /**
     * connect and disconnect are public no-argument methods looked up by name on the manager on
     * each call; errors are only logged.
     */
    private void start() {
        MLog.d(LOGTAG, "start()...");
        if (pushManager != null) {
            try {
                Object object = pushManager;
                Method method = object.getClass().getMethod("connect", new Class[]{});
                method.invoke(object, new Object[]{});

            } catch (Exception ex) {
                MLog.e(LOGTAG, "connect error", ex);
            }
        }
    }

    private void stop() {
        MLog.d(LOGTAG, "stop()...");
        if (pushManager != null) {
            try {
                Object object = pushManager;
                Method method = object.getClass().getMethod("disconnect", new Class[]{});
                method.invoke(object, new Object[]{});
            } catch (Exception ex) {
                MLog.e(LOGTAG, "disConnect error", ex);
            }
        }
    }

    /**
     * Streams the asset in 1 KB chunks to mDexPath, overwriting any existing file, and closes both
     * streams in finally even when reading or writing fails.
     */
    private void copyLongDex(){
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = getResources().getAssets().open("pushdex/" + DEX_LONG_JAR_NAME);
            fos = new FileOutputStream(mDexPath);
            byte[] buf = new byte[1024];
            int len;
            while ((len = is.read(buf)) > 0) {
                fos.write(buf, 0, len);
            }
            fos.flush();
        } catch (IOException ex) {
            MLog.e(LOGTAG, "copy longDex error = " + ex.toString());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
    }

}
