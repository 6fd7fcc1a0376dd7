/*
 * A lazily created singleton that talks to TvTencentSdk. It sends a home_page_enter report
 * whenever the account becomes ready, and sets the channel value in the SDK once both the account
 * and the channel are ready. The three boolean flags are instance state, so onAccountReady and
 * onChannelReady may come in either order. Whichever call completes the pair triggers the single
 * push.
 */
package com.lib.member.util;

import android.text.TextUtils;

import com.lib.service.Logger;
import com.lib.util.CryptUtil;
import com.lib.util.DeviceInfo;
import com.tencent.ktsdk.main.TvTencentSdk;

import org.json.JSONObject;

public class TencentVipHelper {
    private boolean accountReady;
    private boolean channelReady;
    private static String TAG = "TencentVipHelper";
    private boolean channelPushed;
    private static TencentVipHelper instance;

    /**
     * Creates the instance on first use and takes the class lock only while it is still null.
     */
    public static TencentVipHelper getInstance() {
        if (instance == null) {
            synchronized (TencentVipHelper.class) {
                if (instance == null) {
                    instance = new TencentVipHelper();
                }
            }
        }

        return instance;
    }

    /**
     * Unlike the channel push, the report is sent on every call, not just the first.
     */
    public void onAccountReady() {
        accountReady = true;
        reportDauToTencent();
        pushChannelToSdk();
    }

    public void onChannelReady() {
        channelReady = true;
        pushChannelToSdk();
    }

    /**
     * Runs its body at most once, since channelPushed is set before any work. Empty user ids and
     * channel numbers fall back to fixed values. The string "userId,channelNo" is converted by
     * CryptUtil.convert and stored in the SDK under "SMARKET".
     */
    private void pushChannelToSdk() {
        if (!channelPushed && accountReady && channelReady) {
            channelPushed = true;
            String userId = DeviceInfo.getStoredUserId();
            if (TextUtils.isEmpty(userId)) {
                userId = "99999999999999999999999999999999";
            }
            String channelNo = DeviceInfo.getChannelNo();
            if (TextUtils.isEmpty(channelNo)) {
                channelNo = "general";
            }
            String channelEncrypt = userId + "," + channelNo;
            Logger.getInstance().warn(TAG, "channelEncrypt = " + channelEncrypt);
            String channelDecrypt = CryptUtil.convert(channelEncrypt);
            Logger.getInstance().warn(TAG, "channelDecrypt = " + channelDecrypt);
            TvTencentSdk.getmInstance().setValue2Sdk("SMARKET", channelDecrypt);
        }
    }

    public void reportDauToTencent() {
        Logger.getInstance().warn(TAG, "uploadDAUtoTencent");
        JSONObject jsonObject = new JSONObject();
        // If a put fails, the exception is only printed, and the report below is still sent with
        // whatever fields were added.
        try {
            jsonObject.put("event_id", "home_page_enter");
            jsonObject.put("event_type", 3);
            jsonObject.put("pr","VIDEO");
            jsonObject.put("data", new JSONObject());
        } catch (Exception e) {
            e.printStackTrace();
        }
        TvTencentSdk.getmInstance().getReportObj().mtaReport(jsonObject.toString());
    }
}
