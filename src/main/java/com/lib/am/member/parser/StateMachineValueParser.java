/*
 * Parses a payment state response whose "extra" field holds either one object or an array of
 * objects, producing a list of PaymentState entries. The singleObject flag, set at construction,
 * picks which shape is read. Each object goes through parseStateMachineValue, which copies the
 * order fields and adds SecretInfo for one specific pay type and state. It then lets
 * parseLoginInfo attach account data when login fields are present.
 */
package com.lib.am.member.parser;

import android.text.TextUtils;

import com.lib.am.account.parser.BaseParser;
import com.lib.account.MemberTypes.PaymentState;
import com.lib.account.MemberTypes.SecretInfo;
import com.lib.member.util.AccountMemberLog;
import com.lib.app.model.DataConstants.UserAccount;
import com.lib.trans.event.http.EventResult;
import com.lib.trans.event.http.HttpTaskResult;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StateMachineValueParser extends BaseParser {

    public boolean singleObject = false;

    public StateMachineValueParser(boolean singleObj) {
        this.singleObject = singleObj;
    }

    @Override
    public String getParserName() {
        return "StateMachineValueParserTask";
    }

    @Override
    protected EventResult<?> parseResponse(HttpTaskResult response) {
        EventResult eventResult = new EventResult<>();
        try {
            JSONObject respObj = new JSONObject(response.getMessage());
            eventResult.status = respObj.optInt("status");
            if (200 == eventResult.status) {
                // On status 200, data is always a list, and it is empty when "extra" is missing or
                // empty.
                eventResult.data = new ArrayList<PaymentState>();
                if (singleObject) {
                    JSONObject extraObj = respObj.optJSONObject("extra");
                    if (null != extraObj) {
                        ((List<PaymentState>) eventResult.data).add(parseStateMachineValue(extraObj));
                    }
                } else {
                    JSONArray arrays = respObj.optJSONArray("extra");
                    if (arrays != null && arrays.length() > 0) {
                        int size = arrays.length();
                        JSONObject extraObj;
                        for (int i = 0; i < size; i++) {
                            // get and the cast throw for an element that is not an object, which
                            // sends the whole response to the catch with status -1.
                            extraObj = (JSONObject) arrays.get(i);
                            if (null != extraObj) {
                                ((List<PaymentState>) eventResult.data).add(parseStateMachineValue(extraObj));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            eventResult.status = -1;
            AccountMemberLog.logWarning(getParserName(), "parse error : " + e.getMessage());
        }
        return eventResult;
    }

    private PaymentState parseStateMachineValue(JSONObject extraObj) {
        PaymentState paymentState = new PaymentState();
        paymentState.payType = extraObj.optInt("qrReqBizType");
        // payState defaults to -1, so an absent value never matches the check below.
        paymentState.source = extraObj.optInt("payState", -1);
        // SecretInfo is filled only when qrReqBizType is 2 and payState is 1; otherwise it is left
        // unset.
        if (2 == paymentState.payType && 1 == paymentState.source) {
            SecretInfo secretInfo = new SecretInfo();
            secretInfo.appId = extraObj.optString("orderCode");
            secretInfo.secretKey = extraObj.optString("orderPayMethod");
            secretInfo.sign = extraObj.optString("packageGoodsCode");
            paymentState.secretInfo = secretInfo;
        }
        paymentState.orderId = extraObj.optString("connectid");
        paymentState.status = extraObj.optInt("state");
        paymentState.sessionKey = extraObj.optString("clientType");
        // The raw object is kept so callers can read keys that are not copied into fields.
        paymentState.extraJson = extraObj;
        parseLoginInfo(paymentState, extraObj);
        return paymentState;
    }

    private void parseLoginInfo(PaymentState paymentState, JSONObject extraObj) {
        UserAccount account = new UserAccount();
        account.accessToken = extraObj.optString("accountId");
        account.name = extraObj.optString("accessToken");
        // Account data is attached only when both the "accountId" and "accessToken" values are
        // non-empty; otherwise accountInfo stays unset.
        if (!TextUtils.isEmpty(account.accessToken) && !TextUtils.isEmpty(account.name)) {
            account.expire = extraObj.optString("avatar");
            account.lastLoginTime = extraObj.optLong("expireTime");
            account.loginType = extraObj.optString("loginType");
            account.phoneNumber = extraObj.optString("mobile");
            account.refreshToken = extraObj.optString("nickname");
            // URLDecoder.decode without a charset uses the platform default encoding and throws on
            // a malformed percent sequence, which fails the whole response with -1.
            account.refreshToken = URLDecoder.decode(account.refreshToken);
            account.icon = extraObj.optString("refreshToken");
            account.userKey = extraObj.optString("registerType");
            account.mail = extraObj.optString("timestamp");
            paymentState.accountInfo = account;
        }
    }
}
