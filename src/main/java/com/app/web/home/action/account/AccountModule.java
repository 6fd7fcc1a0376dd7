/*
 * Answers account and device queries for the page and, for account events, pushes a JSON snapshot
 * of the member to the page script. dispatch and query id 20 share buildMemberInfo, which reads
 * the current account from AccountManager and device values from DeviceInfo.
 */
package com.app.web.home.action.account;

import android.text.TextUtils;

import com.app.web.home.action.ActionHandler;
import com.app.web.home.manager.WebViewManager;
import com.lib.account.AccountManager;
import com.lib.app.model.DataConstants;
import com.lib.service.Logger;
import com.lib.util.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理状态信息类的，比如登录切换、支付等
 */
public class AccountModule extends ActionHandler {

    private static final String TAG = "AccountWebViewModule";
    private WebViewManager webViewManager;

    public AccountModule(WebViewManager webViewManager) {
        this.webViewManager = webViewManager;
    }

    @Override
    public void dispatch(int eventId, String info) {
        // 1001, 1004 and 1005 all fall through to one call; for 1001 the script run is
        // javascript:execCommonEvent(1001,{...}), with the JSON inserted unquoted as a script
        // literal. Other ids do nothing.
        switch (eventId) {
            case 1001: // 登录、切换账户
            case 1004: // 支付

            case 1005:
                String accountInfo = buildMemberInfo();
                webViewManager.getWebView().loadUrl("javascript:execCommonEvent(" + eventId + "," + accountInfo + ")");
                break;
        }
    }

    @Override
    public String getPayload(int id) {
        // Ids not listed leave res as "". Id 21 gives "true" when the area code is non-empty and
        // "false" otherwise, including for null, since TextUtils.isEmpty treats null as empty.
        String res = "";
        switch (id) {
            case 2: { // 获取用户信息
                res = DeviceInfo.getUserInfo();
            }
            break;
            case 6:// 获取精确到房间的区域编码
                res = DeviceInfo.getAreaCode();
                break;
            case 20: { // 获取用户信息
                res = buildMemberInfo();
            }
            break;
            case 21: { // 是否已经登录
                res = TextUtils.isEmpty(DeviceInfo.getAreaCode()) ? "false" : "true";
            }
            break;
        }

        return res;
    }

    private String buildMemberInfo() {
        DataConstants.UserAccount userAccount = AccountManager.getInstance().getUserAccount();
        // With no account, accountId, userAvatar, nikeName, loginType and phoneNum are all "". The
        // sources as written are accessToken for accountId, expire for userAvatar and refreshToken
        // for nikeName.
        String accountId = userAccount == null ? "" : userAccount.accessToken; // 会员中心用户id（ucAccount）
        String deviceId = DeviceInfo.getDeviceId();// 设备号
        String userId = DeviceInfo.getUserId();// 用户id
        String userAvatar = userAccount == null ? "" : userAccount.expire; // 头像
        String nikeName = userAccount == null ? "" : userAccount.refreshToken; // 昵称
        String loginType = userAccount == null ? "" : userAccount.loginType; // 登录类型
        String moretvToken = DeviceInfo.getToken(); // 用户token

        String guid = DeviceInfo.getGuid();
        String phoneNum = "";
        // phoneNum is filled only when the login type is exactly "phone"; a null login type fails
        // the equals test.
        if("phone".equals(loginType)){
            phoneNum = userAccount == null ? "" : userAccount.phoneNumber;; // 手机号
        }

        JSONObject json = new JSONObject();

        // openId, memberToken, memberInfo, vUserId and vUSession are always empty strings, and
        // status is the string "200", not a number. If a put throws, the keys put so far are still
        // returned.
        try {
            json.put("status", "200");
            json.put("accountId", accountId);
            json.put("deviceId", deviceId);
            json.put("userId", userId);
            json.put("userAvatar", userAvatar);
            json.put("nikeName", nikeName);
            json.put("phoneNum", phoneNum); // 手机号
            json.put("openId", ""); // wexin openID
            json.put("loginType", loginType); // 登录类型
            json.put("memberToken", "");
            json.put("memberInfo", "");
            json.put("moretvToken", moretvToken);
            json.put("vUserId", "");
            json.put("vUSession", "");
            json.put("guid", guid);

            // 不记录token和手机号
            Logger.getInstance().info(TAG, "member info: accountId=" + accountId + ", loginType=" + loginType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

}
