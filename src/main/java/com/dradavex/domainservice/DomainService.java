/*
 * Android Service that, on each start, reads a Class from the intent extra under PARAMS_KEY,
 * registers one broadcast receiver, and on a pool thread turns that class into AbsServerParams for
 * DomainServer.init before starting automatic detection. The last non-null class stays in spClass,
 * so a later start without the extra reuses it. Broadcasts with the action the receiver listens
 * for are forwarded by their "domainKey" extra to DomainServer.detectDomainByUser. Binding is not
 * supported, as onBind returns null.
 */
package com.dradavex.domainservice;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.dradavex.thread.DomainExecutor;
import com.dradavex.util.DomainLog;

/*
 * 域名监测管理器,开启自动监测和接收手动监测请求
 */
public class DomainService extends Service {
    public static final String PARAMS_KEY = "serverparams";
    private static final String TAG = "DomainService";
    private DetectReceiver mReceiver;
    private Class spClass;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DomainLog.d(TAG, "service onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Null when the intent carries no such extra; this local shadows the field until
        // initParams copies it.
        Class spClass = (Class) intent.getSerializableExtra(PARAMS_KEY);
        initReceiver();
        initParams(spClass);
        // If the process is killed, the system does not recreate the service until it is started
        // again explicitly.
        return START_NOT_STICKY;
    }

    private void initParams(Class spClass) {
        if (spClass != null) {
            this.spClass = spClass;//支持每次启动都更新serverparams类,以最新为准
        }
        // Only when neither this start nor an earlier one supplied a class is nothing submitted.
        if (this.spClass == null) {
            DomainLog.d(TAG, "has no serverparams,can only use default domain");
        } else {
            // Every start with a known class resubmits the runnable, so DomainServer.init and
            // startAutoDetect run again each time.
            DomainExecutor.getExecutor().submit(mInitRunnable);
        }
    }

    private void initReceiver() {
        // The null check keeps repeated starts from registering a second receiver.
        if (mReceiver == null) {
            mReceiver = new DetectReceiver();
            IntentFilter filter = new IntentFilter("com.domain.medusa.DomainService");
            // From API 33 a runtime receiver must declare whether it is exported;
            // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(mReceiver, filter);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    private class DetectReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Null when the sender omits the extra; it is passed on unchanged.
            String domainKey = intent.getStringExtra("domainKey");
            DomainServer.getInstance().detectDomainByUser(domainKey);
        }
    }

    private Runnable mInitRunnable = new Runnable() {
        @Override
        public void run() {
            DomainLog.d(TAG, "init domain params on thread");
            if (spClass == null) {
                DomainLog.d(TAG, "has no serverparams,can not init");
            } else {
                AbsServerParams params;
                try {
                    // Requires a public constructor taking Context, and the service itself is
                    // passed; any reflective failure or exception from init is logged and
                    // automatic detection is then skipped.
                    params = (AbsServerParams) spClass.getConstructor(Context.class).newInstance(DomainService.this);
                    DomainServer.init(params);
                } catch (Exception e) {
                    DomainLog.e(TAG, "domain params init error", e);
                    return;
                }
                //启动后立即开始自动监测
                DomainServer.getInstance().startAutoDetect(false);
            }
        }
    };
}
