/*
 * Receives callbacks from the push long connection and mirrors them into LongConnectionManager. A
 * successful connect sets its flag, logs the current account into push and records the reported
 * IP. The fifteenth straight failure, a timeout while the flag is false, and a disconnect set it
 * false. Pushed messages go to the manager's dispatchMessage. Callers arm a six-second timeout
 * with startConnectTimeout, and a successful connect cancels it. Success, and failure before any
 * success, start a location request whose feedback uploads device info and starts OTA checks.
 */
package com.lib.util;

import android.text.TextUtils;

import com.hm.push.main.Push;
import com.lib.bilog.BiLogHelper;
import com.lib.app.model.DataConstants.UserAccount;
import com.lib.location.LocationRequest;
import com.lib.ota.OtaUpdateManager;
import com.lib.service.Logger;
import com.lib.trans.event.EventParams;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class LongConnectionHelper {
    private static final String TAG = "LongConnectionHelper";
    private static LongConnectionHelper instance;
    /**
     * Counts consecutive failed connect callbacks and is reset on success. The check is for
     * equality, so only the 15th straight failure calls onConnectFailed, and later ones just log
     * their count.
     */
    private int failureCount = 0;
    /**
     * Set by the first successful connect and not cleared here, so after that onConnectFailed no
     * longer starts the location request.
     */
    private boolean connected = false;

    private static final int MAX_FAILED_ATTEMPTS = 15;

    public static final String KEY_ACTION = "KEY_ACTION";
    public static final String KEY_PAGE_NAME = "KEY_PAGENAME";
    public static final String KEY_BEHAVIOR_STRATEGY = "KEY_BEHIVORSTRATEGY";

    private static final String MEMBER_TYPE_NON_MEMBER = "non-member";
    private static final String MEMBER_TYPE_BASIC = "basic";

    public static LongConnectionHelper getInstance() {
        if (instance == null) {
            instance = new LongConnectionHelper();
        }
        return instance;
    }

    /**
     * Does nothing without an account or with an empty access token. account_type is basic when
     * the user token is non-empty, else non-member.
     */
    public void login() {
        UserAccount account = UserManager.getInstance().getUserInfo();
        if (account != null && !TextUtils.isEmpty(account.accessToken)) {
            try {
                JSONObject object = new JSONObject();
                object.put("account_id", account.accessToken);
                object.put("nickname", account.refreshToken);
                object.put("phone", account.phoneNumber);
                String memberInfo = UserManager.getInstance().getToken();
                object.put("account_type", !TextUtils.isEmpty(memberInfo) ? MEMBER_TYPE_BASIC : MEMBER_TYPE_NON_MEMBER);
                object.put("member_info", UserManager.getInstance().getToken());
                String json = object.toString();
                Logger.getLogger().b(TAG, "login : " + json);
                Push.login(DeviceInfo.getAppContext(), json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void logout() {
        Push.logout(DeviceInfo.getAppContext());
    }

    public void disconnect() {
        Push.disconnect(DeviceInfo.getAppContext());
    }

    /*<Human-Machine Connection>  登录账号回调*/
    public void onAccountResponse(String resp) {
        Logger.getLogger().b(TAG, "onAccountResponse:" + resp);
    }

    /*<Device-Server Connection> 连接回调*/
    public void onConnectResult(int code, String msg, String deviceLoginResponse) {
        // A non-zero code and an empty login response are both failures. Each is logged as a
        // failed BI event with msg, then counted.
        if (code != 0 || TextUtils.isEmpty(deviceLoginResponse)) {
            Map<String, String> errorParams = BiLogHelper.getInstance().createParams();
            errorParams.put("error_info", msg);
            BiLogHelper.getInstance().logEvent("persistent_connection_service", false, errorParams);
            failureCount++;
            if (failureCount == MAX_FAILED_ATTEMPTS) {
                onConnectFailed();
                Logger.getLogger().b(TAG, "connect failed");
            } else {
                Logger.getLogger().b(TAG, "failed time:" + failureCount);
            }
            return;
        }

        // Cancels the pending timeout so it cannot run the failure path after this success.
        DeviceInfo.getMainHandler().removeCallbacks(connectTimeoutTask);
        login();
        failureCount = 0;
        connected = true;
        Logger.getLogger().b(TAG, "connect:" + code + ",msg:" + msg + ",deviceLoginResponse:" + deviceLoginResponse);

        // real_ip comes from the login response. If parsing fails or the value is blank, neither
        // store is written.
        String ip = "";
        try {
            JSONObject jsonObject = new JSONObject(deviceLoginResponse);
            ip = jsonObject.optString("real_ip");
            ip = ip.trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(ip)) {
            Logger.getLogger().b(TAG, "onConnected connect: ip:" + ip);
            StorageUtil.putPersistent("lastLongConnectionIP", ip);
            StorageUtil.putMemory("keyKeepAliveIp", ip);
        }
        onConnectedSetup();
        LongConnectionManager.getInstance().setVip(true);
        login();
    }

    /*<Device-Server Connection> 收到服务端连接失败回调*/
    private void onConnectFailed() {
        // Before any success, the failure path still runs the location request and its feedback.
        if (!connected) {
            onConnectedSetup();
        }

        LongConnectionManager.getInstance().setVip(false);
    }

    /*<Device-Server Connection> 收到服务端连接被断开回调*/
    public void onDisconnected(int code, String msg) {
        Logger.getLogger().b(TAG, "onDisconnected:" + code + ",msg:" + msg);
        LongConnectionManager.getInstance().setVip(false);
    }

    /*<Device-Server Connection> 收到服务端下发的Push消息*/
    public void onAcceptedMessage(String data) {
        Logger.getLogger().b(TAG, "onAcceptedMessage:" + data);
        if (TextUtils.isEmpty(data)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            String msgData = jsonObject.optString("msg_data"); //消息内容
            // Only non-empty msg_data goes on, and the manager parses it again as JSON.
            if (!TextUtils.isEmpty(msgData)) {
                LongConnectionManager.getInstance().dispatchMessage(msgData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on every outcome of the location request; errorCode and the result are ignored.
     */
    private EventParams.Feedback feedbackCallback = new EventParams.Feedback() {
        @Override
        public <T> void processFeedback(int errorCode, String errorMsg, boolean isNetError, T t) {
            BiLogHelper.getInstance().uploadDeviceInfo();
            OtaUpdateManager.getInstance().startAutoCheck();
        }
    };

    private void onConnectedSetup(){
        StorageUtil.putMemory("canSaveLocationInfo", true);
        LocationRequest.requestLocationInfo(feedbackCallback, 0);
    }

    /**
     * Turns a flat JSON object into one BI event. KEY_ACTION "0" gives type start and any other
     * value gives end, the page name and strategy form the name page_strategy, and every other key
     * becomes a string param. Example: {KEY_ACTION:"1", KEY_PAGENAME:"home",
     * KEY_BEHIVORSTRATEGY:"b", x:2} logs home_b, type end, params {x=2}. Absent keys stay empty,
     * so the name may be just "_". Invalid JSON logs nothing.
     */
    public void doBiMessage(String data) {
        try {
            Logger.getLogger().b(TAG, "do bi msg for dex");
            JSONObject btsObject = new JSONObject(data);
            Iterator<String> keys = btsObject.keys();
            String keyAction = "";
            String pageName = "";
            String behaviorStrategy = "";
            Map<String, String> parmas = new HashMap<>();
            while (keys.hasNext()) {
                String key = keys.next();
                if (KEY_ACTION.equals(key)) {
                    String value = btsObject.optString(key);
                    keyAction = "0".equals(value) ? "start" : "end";
                } else if (KEY_PAGE_NAME.equals(key)) {
                    pageName = btsObject.optString(key);
                } else if (KEY_BEHAVIOR_STRATEGY.equals(key)) {
                    behaviorStrategy = btsObject.optString(key);
                } else {
                    parmas.put(key, btsObject.optString(key));
                }
            }
            BiLogHelper.getInstance().logEventWithType(pageName + "_" + behaviorStrategy, keyAction, false, parmas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the failure path only if the manager flag is still false when it fires.
     */
    private Runnable connectTimeoutTask = new Runnable() {
        @Override
        public void run() {
            Logger.getLogger().b(TAG, "connect time out,will do connection failed first");
            if (!LongConnectionManager.getInstance().isVip()) {
                onConnectFailed();
            }
        }
    };

    public void startConnectTimeout() {
        // Removing first keeps a single pending timeout, so each call restarts the six-second
        // wait.
        DeviceInfo.getMainHandler().removeCallbacks(connectTimeoutTask);
        DeviceInfo.getMainHandler().postDelayed(connectTimeoutTask, 6000);
    }
}
