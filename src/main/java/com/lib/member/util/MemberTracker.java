/*
 * Turns member and account actions into string maps and sends them with BiLogHelper.logEvent under
 * four event names: login_page, account, own_vipentrance_click and purchase_page. putIfNotEmpty
 * keeps null or empty values out, so optional fields are left out rather than sent blank. Every
 * purchase-page report passes through sendPurchaseReport, which adds the flow id and member code
 * from ChargeParams.
 */
package com.lib.member.util;

import android.net.Uri;
import android.text.TextUtils;

import com.lib.account.MemberTypes.ChargeParams;
import com.lib.account.MemberTypes.SecretInfo;
import com.lib.bilog.BiLogHelper;
import com.lib.router.AppRouterUtil;
import com.lib.util.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * MemberTracker is responsible for member related data report
 */
public class MemberTracker {
    private static final String LOGIN_PAGE = "login_page";
    private static final String PURCHASE_PAGE = "purchase_page";
    private static final String ACCOUNT_PAGE = "account";
    private static final String VIP_ENTRANCE_CLICK_EVENT = "own_vipentrance_click";

    public static void reportLoginPageView(){
        HashMap<String, String> map = new HashMap<>();
        map.put("event","view");
        BiLogHelper.getInstance().logEvent(LOGIN_PAGE, false, map);
    }

    /**
     * Starts from BiLogHelper.createParams rather than an empty map. "event" is put without the
     * emptiness check, and the account id is read from DeviceInfo.
     */
    public static void reportAccountEvent(String event, String process, String type){
        Map<String,String> map = BiLogHelper.getInstance().createParams();
        map.put("event",event);
        putIfNotEmpty(map, "process", process);
        putIfNotEmpty(map, "login_type", type);
        putIfNotEmpty(map,"account_id",DeviceInfo.getLoginAccount());
        BiLogHelper.getInstance().logEvent(ACCOUNT_PAGE,false,map);
    }

    /**
     * chargeParams must be non-null because its fields are read directly. A non-empty authStatus
     * overwrites chargeParams.entrance with "authentication", so the caller's object is changed
     * and the map carries that value. This is the only event here sent with true as the second
     * logEvent argument.
     */
    public static void reportVipEntranceClick(ChargeParams chargeParams)
    {
        HashMap<String,String> map = new HashMap<>();

        map.put("landing_page", "purchase");

        // alg and biz come from the current page route and are skipped when that URI is null.
        Uri uri= AppRouterUtil.getCurrPageRouteUri();
        if (uri!=null){
            String alg = uri.getQueryParameter("alg");
            putIfNotEmpty(map,"alg",alg);
            String biz = uri.getQueryParameter("biz");
            putIfNotEmpty(map,"biz",biz);
        }
        putIfNotEmpty(map,"authentication_status", chargeParams.authStatus);
        if (!TextUtils.isEmpty(chargeParams.authStatus)) {
            // an authentication status marks the entrance as "authentication"
            chargeParams.entrance = "authentication";
        }
        putIfNotEmpty(map,"flow_id", chargeParams.sessionId);
        putIfNotEmpty(map,"member_code", chargeParams.memberCode);
        putIfNotEmpty(map,"sid", chargeParams.sid);
        putIfNotEmpty(map,"sid_title", chargeParams.sidTitle);
        putIfNotEmpty(map,"entrance", chargeParams.entrance);
        BiLogHelper.getInstance().logEvent(VIP_ENTRANCE_CLICK_EVENT,true, map);
    }

    public static void reportPurchasePageView(ChargeParams chargeParams){
        HashMap<String, String> map = new HashMap<>();
        putIfNotEmpty(map, "event", "view");
        sendPurchaseReport(chargeParams, map);
    }

    public static void reportGoodsEvent(ChargeParams chargeParams, String productCode, String event){
        HashMap<String, String> map = new HashMap<>();
        putIfNotEmpty(map, "goods_code", productCode);
        putIfNotEmpty(map, "event", event);
        sendPurchaseReport(chargeParams, map);

    }


    public static void reportGoodsScan(ChargeParams chargeParams, String productCode){
        HashMap<String, String> map = new HashMap<>();
        putIfNotEmpty(map, "goods_code", productCode);
        putIfNotEmpty(map, "event", "scan");
        sendPurchaseReport(chargeParams, map);
    }

    /**
     * The sign, secretKey and appId fields of SecretInfo go into goods_code, pay_type and
     * order_code. A null secretInfo sends only the event and the charge fields.
     */
    public static void reportPaySuccess(ChargeParams chargeParams, SecretInfo secretInfo){
        HashMap<String, String> map = new HashMap<>();
        if (null != secretInfo) {
            putIfNotEmpty(map, "goods_code", secretInfo.sign);
            putIfNotEmpty(map, "pay_type", secretInfo.secretKey);
            putIfNotEmpty(map, "order_code", secretInfo.appId);
        }
        putIfNotEmpty(map, "event", "pay_success");
        sendPurchaseReport(chargeParams, map);
    }

    /**
     * A null map is replaced with an empty one, and a null chargeParams just skips flow_id and
     * member_code.
     */
    private static void sendPurchaseReport(ChargeParams chargeParams, Map<String, String> map){
        if (null == map) {
            map = new HashMap<>();
        }

        if (null != chargeParams) {
            putIfNotEmpty(map, "flow_id", chargeParams.sessionId);
            putIfNotEmpty(map, "member_code", chargeParams.memberCode);
        }

        BiLogHelper.getInstance().logEvent(PURCHASE_PAGE, false, map);
    }

    private static void putIfNotEmpty(Map<String, String> m, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            m.put(key, value);
        }
    }
}
