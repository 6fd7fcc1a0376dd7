/*
 * Contract for account login, token checks and VIP charging, where every asynchronous call reports
 * through a listener interface declared in this same file. Two account models exist side by side:
 * AccountBaseInfo with camel-case fields, used by the first setAccountInfo, startLogin with
 * OnLoginStatusListener and getLoginUserBaseInfo, and AccountInfo with snake-case fields, used by
 * the other overloads and getAccountInfo. The nested classes are plain field holders, and most
 * listeners split success and failure into separate callbacks, with failures carrying only an int
 * code.
 */
package com.tencent.ktsdk.main.sdk_interface;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.Map;

public interface VipchargeInterface {
    /**
     * Overloaded with the AccountInfo form below, so a bare null argument is ambiguous at compile
     * time and callers must cast it to pick one.
     */
    boolean setAccountInfo(AccountBaseInfo accountInfo);
    /**
     * The two startLogin overloads differ in their listener: this one receives an AccountBaseInfo
     * on success, the other an AccountInfo.
     */
    void startLogin(Context context, boolean isFresh, OnLoginStatusListener listener);
    void startLogin(Context context, OnLoginListener loginListener);
    void Logout();
    /**
     * The month and scene come from the enums below, and results arrive through
     * OnChargeStatusListener.
     */
    void startCharge(Context context, CHARGE_MONTH month, CHARGE_SCENES Scene, int disCount, String cId, OnChargeStatusListener chargeStatusListener);
    AccountBaseInfo getLoginUserBaseInfo();
    void getOttVipInfo(OnOttVipInfoListener listener);
    void getOttIdByCid(String cid, OnVideoOttIdListener listener);
    void authRefreshToken(String openId, String token, OnAuthRefreshTokenListener listener);
    void isTokenExpired(String token, OnTokenExpiredListener listener);
    /**
     * Returns the view at once, while the QR code and login outcomes arrive later through the
     * event listener.
     */
    View createLoginQrcodeView(OnLoginViewEventListener loginViewEventListener);
    void destroyLoginQrcodeView();
    void startPlayerVipCharge(Context context, int ridtype, String rid, String vid, OnChargeStatusListener chargeStatusListener);
    void setLoginExpireListener(OnLoginExpireListener onLoginExpireListener);
    boolean setAccountInfo(AccountInfo accountInfo);
    AccountInfo getAccountInfo();
    void startWebActivity(Context context, String url, Map<String, String> extMap, OnWebActivityListener webActivityListener);
    void startVipCharge(Context context, int from, int vipBid, String cid, String vid, String pid, String mid, Map<String, String> extMap, OnVipChargeListener vipChargeListener);
    void getVipChargeInfo(OnVipChargeInfoListener vipChargeInfoListener);
    /**
     * OnGetDataListener has only onResponse, with no separate failure callback.
     */
    void getLoginInfo(String loginType, String appid, String authcode, Map<String, String> extMap, OnGetDataListener getDataListener);
    /**
     * The three query calls share OnGetInfoListener, which gives back either a response string or
     * an int error code.
     */
    void queryVoucherInfo(Map<String, String> extMap, OnGetInfoListener infoListener);
    void querySingleRecordInfo(Map<String, String> extMap, OnGetInfoListener infoListener);
    void queryCouponInfo(Map<String, String> extMap, OnGetInfoListener infoListener);

    enum CHARGE_MONTH { CHARGE_MONTH_ONE, CHARGE_MONTH_THREE }

    enum CHARGE_SCENES { CHARGE_FROM_CH }

    /**
     * isExpired is a String rather than a boolean, and every field stays null or 0 until filled.
     */
    class AccountBaseInfo {
        public String isExpired;
        public String openId;
        public String accessToken;
        public String nick;
        public String face;
        public String thirdAccountId;
        public String thirdAccountName;
        public long timestamp;
    }

    /**
     * A wider account record with snake-case names, holding its login flags as strings; nothing
     * here computes md5 from the other fields.
     */
    class AccountInfo {
        public String is_expired;
        public String is_login;
        public String open_id;
        public String access_token;
        public String nick;
        public String nick_encode;
        public String logo;
        public String thd_account_id;
        public String thd_account_name;
        public String kt_login;
        public String main_login;
        public String vuserid;
        public String vusession;
        public String kt_userid;
        public String md5;
        public long timestamp;
    }

    class ChargeOrder {
        public int orderMonth;
    }

    /**
     * isVip is an int rather than a boolean, and the start and end times are longs.
     */
    class OttVipInfo {
        public int vipBid;
        public int isVip;
        public long startTime;
        public long endTime;
    }

    interface OnLoginStatusListener {
        void OnLoginSuccess(AccountBaseInfo info);

        void OnLoginFail(int errCode);
    }

    interface OnLoginListener {
        void OnLoginSuccess(AccountInfo info);

        void OnLoginFail(int errCode);
    }

    /**
     * Only OnChargeSuccess carries data; the other three callbacks take no arguments.
     */
    interface OnChargeStatusListener {
        void OnLogin();

        void OnChargeSuccess(ChargeOrder order);

        void OnTry();

        void OnPlay();
    }

    interface OnOttVipInfoListener {
        void OnOttVipInfoGetSuccess(ArrayList<OttVipInfo> infos);

        void OnOttVipInfoGetFail(int errCode);
    }

    interface OnVideoOttIdListener {
        void OnVideoOttIdGetSuccess(int[] bids);

        void OnVideoOttIdGetFail(int errCode);
    }

    interface OnAuthRefreshTokenListener {
        void OnAuthRefreshTokenSuc(String token);

        void OnAuthRefreshTokenFail(int errCode);
    }

    /**
     * OnTokenExpiredSuc carries the answer in its boolean, so a successful check can still report
     * an expired token.
     */
    interface OnTokenExpiredListener {
        void OnTokenExpiredSuc(boolean expired);

        void OnTokenExpiredFail(int errCode);
    }

    interface OnLoginViewEventListener {
        void OnLoginViewGetQrcodeSuccess();

        void OnLoginViewGetQrcodeFail();

        void OnLoginViewLoginSuccess();

        void OnLoginViewLoginFail();
    }

    interface OnLoginExpireListener {
        void OnLoginExpire(int errCode, String message);
    }

    /**
     * OnWritePayInfo passes openId, a month count and a payInfo string; OnJumpAppPage passes a
     * page type and a parameter string.
     */
    interface OnWebActivityListener {
        void OnLogin();

        void OnClosePage(int type);

        void OnWritePayInfo(String openId, int month, String payInfo);

        void OnJumpAppPage(int pageType, String param);
    }

    interface OnVipChargeListener {
        void OnLogin();

        void onPay(String openId, int month, int vipBid);

        void OnTry();

        void OnPlay();

        void OnClosePage(int type);
    }

    interface OnVipChargeInfoListener {
        void OnVipInfoGetSuccess(String info);

        void OnVipInfoGetFail(int errCode);
    }

    interface OnGetDataListener {
        void onResponse(String data);
    }

    interface OnGetInfoListener {
        void OnGetInfoRsp(String rsp);

        void OnGetInfoErr(int errCode);
    }
}
