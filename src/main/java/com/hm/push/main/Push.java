/*
 * Starts, stops and messages a push service that runs a dynamically loaded module. Callers call
 * init to derive per-package broadcast actions, initId to store identifiers, then start, which
 * sends those identifiers to PushService in an intent and two seconds later checks a flag file in
 * the cache directory to decide whether the module came up. Messages reach the module through a
 * reflected method once one is registered, falling back to broadcasts. Failures reach listeners as
 * a disConnect broadcast, and load results as onDexLoad through the handler or a broadcast.
 */
package com.hm.push.main;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.hm.push.defineout.PushDefine;
import com.hm.push.msginout.IMsgHandler;
import com.hm.push.util.MLog;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

public class Push {

    private final static String LOGTAG = "push";

    /**
     * When set, receives onDexLoad directly; otherwise notifyDexLoad falls back to a broadcast.
     */
    private static IMsgHandler mMsgHandler = null;

    /**
     * Action of the service started and stopped here; initId can replace it, and start also passes
     * it along as the serviceAction extra.
     */
    public static String SERVICE_ACTION = "com.quadarix.push.dex.service";

    private static String mUid;
    private static String mGuid;
    private static String mDeviceId;
    private static String mSn;
    private static String mServiceId;
    private static String mGroupId;
    private static String mDexPath;

    /**
     * Registered by PushService after loading the module; while it is null every message goes by
     * broadcast.
     */
    private static Method dexMethod = null;

    /**
     * Must run before start or any send, since every broadcast here uses these actions; for a
     * package named a.b they become a.b.push.outmsg and a.b.push.inmsg.
     */
    public static void init(Context context) {
        PushDefine.MSG_BOARDCAST_OUT = context.getPackageName()+".push.outmsg";
        PushDefine.MSG_BOARDCAST_IN = context.getPackageName()+".push.inmsg";
    }

    /**
     * @param valueList 此处的顺序一定有讲究:
     *                  valueList.add(mUid);
     *                  valueList.add(mGuid);
     *                  valueList.add(mDeviceId);
     *                  valueList.add(mSn);
     *                  valueList.add(mServiceId);
     *                  valueList.add(mGroupId);
     *                  valueList.add(mDexPath);
     *                  valueList.add(SERVICE_ACTION);
     */
    public static void initId(List<String> valueList) {
        // Positions are fixed, and a shorter list sets only the leading fields, leaving the rest
        // at their previous values; a 3-item list sets uid, guid and deviceId only. A null list
        // changes nothing.
        if (valueList != null) {
            if (valueList.size() > 0)
                mUid = valueList.get(0);
            if (valueList.size() > 1)
                mGuid = valueList.get(1);
            if (valueList.size() > 2)
                mDeviceId = valueList.get(2);
             if (valueList.size() > 3)
                mSn = valueList.get(3);
            if (valueList.size() > 4)
                mServiceId = valueList.get(4);
            if (valueList.size() > 5)
                mGroupId = valueList.get(5);
            if (valueList.size() > 6)
                mDexPath = valueList.get(6);
            if (valueList.size() > 7)
                SERVICE_ACTION = valueList.get(7);
        }
    }

    /**
     * @param context  Context对象
     * @param bindClass 需要绑定的service名称  一般绑定moretv service
     */
    public static void start(final Context context,String bindClass) {
        try {
            // With PushDefine.ENABLE fixed at true, this branch is always taken.
            if (isDexEnable()) {
                // Deleting any leftover flag first makes the check two seconds later reflect only
                // this start attempt.
                File flag = new File(context.getCacheDir(), PushDefine.DEX_ENABLE_FLAG);
                if(flag.exists()){
                    flag.delete();
                }
                // Set before startService so PushService.onStartCommand begins connecting instead
                // of stopping itself.
                PushDefine.isCallStartFlag = true;
                MLog.d(LOGTAG, "call start()..."+mUid+","+mGuid+","+mDeviceId);
                Intent intent = new Intent(SERVICE_ACTION);
                intent.putExtra("uid", mUid);
                intent.putExtra("guid", mGuid);
                intent.putExtra("deviceId", mDeviceId);
                intent.putExtra("sn", mSn);
                intent.putExtra("serviceId", mServiceId);
                intent.putExtra("groupId", mGroupId);
                intent.putExtra("bindServiceName",bindClass);
                intent.putExtra("dexPath", mDexPath);
                intent.putExtra("serviceAction", SERVICE_ACTION);
                // Limiting the intent to this package keeps the start within the app's own
                // service.
                intent.setPackage(context.getPackageName());
                context.startService(intent);
                MLog.d(LOGTAG, "end start()...");
                //延时2s检查dex是否已启动，未启动则停服务
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread after 2 seconds. A missing flag means the module
                        // did not come up, so listeners get a disConnect broadcast and the service
                        // is stopped; otherwise onDexLoad is reported with a null error.
                        File flag = new File(context.getCacheDir(), PushDefine.DEX_ENABLE_FLAG);
                        if(!flag.exists()){
                            MLog.e(LOGTAG,"dex has not enable,back to mars and stop service");
                            onDisconnect(context);
                            stop(context);
                        }else{
                            MLog.e(LOGTAG,"dex has start work");
                            Push.notifyDexLoad(context,null);
                        }
                    }
                }, 2 * 1000);


            } else {
                onDisconnect(context);
            }
        } catch (Exception ex) {
            // Any failure, such as startService throwing, is reported to listeners as a disconnect
            // instead of propagating to the caller.
            MLog.e(LOGTAG, "start...", ex);
            onDisconnect(context);
        }
    }

    public static void stop(Context context) {
        try {
            MLog.d(LOGTAG, "call stop()...");
            Intent intent = new Intent(SERVICE_ACTION);
            intent.setPackage(context.getPackageName());
            context.stopService(intent);
            // Clearing the flag makes a later onStartCommand stop the service instead of
            // reconnecting.
            PushDefine.isCallStartFlag = false;
            MLog.d(LOGTAG, "end stop()...");
        } catch (Exception ex) {
            MLog.e(LOGTAG, "stop...", ex);
        }
    }

    /**
     * Broadcasts disConnect on the outgoing action, with empty strings in the error code, message
     * and login-response extras.
     */
    private static void onDisconnect(Context context) {
        try {
            PushDefine.isCallStartFlag = false;
            MLog.d(LOGTAG,"dex disable , return to mars");
            Intent intent = new Intent(PushDefine.MSG_BOARDCAST_OUT);
            intent.putExtra(PushDefine.MSGTYPE, PushDefine.disConnect);
            intent.putExtra(PushDefine.ErrorCode, "");
            intent.putExtra(PushDefine.MSG, "");
            intent.putExtra(PushDefine.DEVICELOGINRESPONSE, "");
            context.sendBroadcast(intent);
        } catch (Exception ex) {
            MLog.e(LOGTAG, "onDisconnect...", ex);
        }
    }


    public static void login(Context context, String accountId) {
        sendMsgToDex(context,PushDefine.userLogin,accountId);
    }

    public static void logout(Context context) {
        sendMsgToDex(context,PushDefine.userLogout,null);

    }

    public static void disconnect(Context context) {
        sendMsgToDex(context,PushDefine.stop,null);
    }

    /**
     * Tries the registered method first, invoked as static with the boxed type and the message;
     * only a Boolean true result counts as delivered. A false or non-Boolean result, or any
     * exception, falls through to a broadcast on the incoming action carrying the same type and
     * message.
     */
    private static void sendMsgToDex(Context context,int type,String msg){
        try {

            //dex方法可用时直接调用，失败再发广播
            if(dexMethod!=null){
                Object result = dexMethod.invoke(null, type,msg);
                MLog.i(LOGTAG,"send msg by method");
                if (result instanceof Boolean && ((Boolean) result).booleanValue()){
                    return ;
                }
                MLog.i(LOGTAG,"send msg by method,failed..");
            }
        }catch (Exception ex){
            MLog.e(LOGTAG,"msg invoke error",ex);
        }

        Intent intent = new Intent(PushDefine.MSG_BOARDCAST_IN);
        intent.putExtra(PushDefine.MSGTYPE, type);
        intent.putExtra(PushDefine.MSG, msg);
        context.sendBroadcast(intent);
    }


    /**
     * A null errorMsg signals success from start's delayed check, while PushService passes the
     * exception message and step code when loading fails. The handler receives 0 and an empty
     * string as its remaining arguments.
     */
    public static void notifyDexLoad(Context context,String errorMsg){
        if (Push.getMsgHandler() != null) {
            Push.getMsgHandler().onMsg(PushDefine.onDexLoad, 0, errorMsg,"");
        } else {
            // Without a handler, the notice is broadcast on the incoming action, the same one
            // sendMsgToDex uses.
            Intent intent = new Intent(PushDefine.MSG_BOARDCAST_IN);
            intent.putExtra(PushDefine.MSGTYPE, PushDefine.onDexLoad);
            intent.putExtra(PushDefine.MSG, errorMsg);
            context.sendBroadcast(intent);
        }
    }

    private static boolean isDexEnable() {
        return PushDefine.ENABLE;
    }

    public static IMsgHandler getMsgHandler() {
        return mMsgHandler;
    }

    public static void setMsgHandler(IMsgHandler handler) {
        mMsgHandler = handler;
    }


    /**
     * PushService passes DexMsgHandler.onMsg(Integer, String) here, and sendMsgToDex invokes it as
     * a static method with that signature.
     */
    public static void setDexMsgMethod(Method dexMethod) {
        Push.dexMethod = dexMethod;
    }

}
