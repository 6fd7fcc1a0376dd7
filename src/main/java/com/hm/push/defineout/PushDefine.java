/*
 * Holds the shared extra keys, broadcast actions and integer message codes that the push client
 * and its service use to exchange messages with the loaded push module. The broadcast actions and
 * isCallStartFlag are mutable statics: Push.init rewrites the actions per package, and Push and
 * PushService set and read the flag.
 */
package com.hm.push.defineout;

public class PushDefine {
    public static final boolean ENABLE = true;
    public static final String SHARED_PREF_INFO = "sharePreferenceInfo";
    public static final String MSGTYPE = "msgType";
    public static final String MSG = "msg";

    public static final String ErrorCode = "ErrorCode";
    public static final String DEVICELOGINRESPONSE = "deviceLoginResponse";

    public static final String DEX_ENABLE_FLAG = "dexhasenable";


    public static String MSG_BOARDCAST_IN = "com.quadarix.push.senddexmsg.receive";
    public static String MSG_BOARDCAST_OUT = "com.quadarix.push.dexmsg.receive";

    /**
     * Set true only by Push.start and cleared by stop and onDisconnect; PushService.onStartCommand
     * connects only while it is true.
     */
    public static boolean isCallStartFlag = false;

    //send msg consts
    public static int userLogin = 0;
    /**
     * These are the type values Push.login, logout and disconnect pass through sendMsgToDex.
     */
    public static int userLogout = 1;
    public static int stop = 2;


    //receive msg consts
    public static int onDeviceLogin = 1;
    /**
     * Incoming codes are not in numeric order; disConnect is what onDisconnect broadcasts and
     * onDexLoad is what notifyDexLoad reports.
     */
    public static int onMsgReceive = 4;
    public static int onUserLogin = 2;
    public static int unAvailable = 3;
    public static int disConnect = 5;
    public static int onBi = 0;
    public static int onDexLoad = 6;
}
