/*
 * Starts the push SDK and routes its callbacks. init first deletes a stored dex jar whose recorded
 * version fails the same 1.2.2 test that PushDexUpdater uses. It then sets this object as message
 * handler, initialises Push, passes an ID list, registers one broadcast receiver, starts the
 * long-connection timeout and finally starts Push. onMsg forwards each SDK action to
 * LongConnectionHelper, except dex-load results, which go to KeepAliveReporter.
 */
package com.lib.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.hm.push.defineout.PushDefine;
import com.hm.push.main.Push;
import com.hm.push.msginout.IMsgHandler;
import com.lib.service.Logger;
import com.lib.util.receiver.PushReceiver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PushManager implements IMsgHandler{

    private static final String logTag = "AppPush";
    private static PushManager instance = null;
    /**
     * Static, so only one receiver is registered per process, however often init runs.
     * unregisterPushReceiver clears it.
     */
    private static BroadcastReceiver receiver = null;

    public static PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void init(Context context) {
        checkDexVersion();
        Push.setMsgHandler(this);
        Push.init(context);
        initPushId(context);
        registerPushReceiver(context);
        LongConnectionHelper.getInstance().startConnectTimeout();
        Push.start(context.getApplicationContext(),null);
    }

    /**
     * Runs when the stored version is empty or VersionUtil.isNewer(dexVersion, "1.2.2") is true.
     * The version is rewritten to "1.2.2" only if a file was actually deleted. Any exception is
     * logged and start-up continues.
     */
    private void checkDexVersion() {
        try {
            String dexVersion = (String) StorageUtil.getPersistent("push_dex_version", (Object) "");
            if (TextUtils.isEmpty(dexVersion) || VersionUtil.isNewer(dexVersion, "1.2.2")) {
                Logger.getInstance().warn(logTag, "current dex version is : " + dexVersion + ", too low, remove");
                String dexPath = PushDexUpdater.getDexPath();
                File dexFile = new File(dexPath);
                if (dexFile.exists()) {
                    dexFile.delete();
                    StorageUtil.putPersistent("push_dex_version", "1.2.2");
                }
            }
        } catch (Exception e) {
            Logger.getInstance().debug(logTag, "check dex version error", e);
        }
    }

    private void registerPushReceiver(Context context) {
        if (receiver == null) {
            // Registered on the application context, so it outlives the passed-in context until
            // unregisterPushReceiver is called.
            IntentFilter filter = new IntentFilter(PushDefine.MSG_BOARDCAST_OUT);
            receiver = new PushReceiver();
            context.getApplicationContext().registerReceiver(receiver, filter);
        }
    }

    /**
     * Positional list for Push.initId: stored user id, Tencent GUID, device id, three empty slots,
     * the jar path matching PushDexUpdater's file name, then a service name string.
     */
    private void initPushId(Context context) {
        List<String> idList = new ArrayList<String>();
        idList.add(DeviceInfo.getStoredUserId());
        idList.add(DeviceInfo.getTencentGuid());
        idList.add(DeviceInfo.getDeviceId());
        idList.add("");
        idList.add("");
        idList.add("");
        idList.add(context.getFilesDir() + "/push.jar");
        idList.add("com.quadarix.push.dex.service");
        Push.initId(idList);
    }


    /**
     * Does nothing when no receiver is registered.
     */
    public void unregisterPushReceiver(Context context) {
        if (receiver != null) {
            context.getApplicationContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * Action values not listed here are ignored. For unAvailable, data2 is replaced with null.
     */
    @Override
    public void onMsg(int action, int what, String data1, String data2) {
        if (action == PushDefine.onDeviceLogin) {
            LongConnectionHelper.getInstance().onConnectResult(what, data1, data2);
        } else if (action == PushDefine.onUserLogin) {
            LongConnectionHelper.getInstance().onAccountResponse(data1);
        } else if (action == PushDefine.unAvailable) {
            LongConnectionHelper.getInstance().onConnectResult(what, data1, null);
        } else if (action == PushDefine.onMsgReceive) {
            LongConnectionHelper.getInstance().onAcceptedMessage(data1);
        } else if (action == PushDefine.disConnect) {
            LongConnectionHelper.getInstance().onDisconnected(what, data1);
        } else if (action == PushDefine.onBi) {
            LongConnectionHelper.getInstance().doBiMessage(data1);
        } else if (action == PushDefine.onDexLoad) {
           // A null data1 means the dex loaded successfully. Otherwise data1 carries the error
           // text.
           KeepAliveReporter.report("load",data1 == null, data1);
        }
    }
}
