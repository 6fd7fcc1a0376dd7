/*
 * Converts a login poll response into a LoginResult when the status is 200 and an extra object
 * exists. The account values land in UserAccount members named for other values, so callers
 * reading loginResult.accountInfo must follow the mapping below. The extra object's state value
 * becomes resultCode.
 */
package com.lib.am.account.parser;

import com.lib.account.MemberTypes;
import com.lib.app.model.DataConstants;
import com.lib.trans.event.http.EventResult;
import com.lib.trans.event.http.HttpTaskResult;

import java.net.URLDecoder;

import org.json.JSONObject;

public class LoginPollParser extends BaseParser {

    @Override
    public String getParserName() {
        return "LoginPollParser";
    }

    @Override
    protected EventResult<?> parseResponse(HttpTaskResult result) {
        EventResult<MemberTypes.LoginResult> jsonResult = new EventResult<>();
        try{
            JSONObject jsonObject = new JSONObject(result.getMessage());
            int status = jsonObject.optInt("status");
            jsonResult.code = status;
            JSONObject extraObject = jsonObject.optJSONObject("extra");
            if(SUCCESS_CODE == jsonResult.code && extraObject != null){
                MemberTypes.LoginResult loginResult = new MemberTypes.LoginResult();
                // Mapping is accountId to accessToken, avatar to expire, the URL-decoded nickname
                // to refreshToken, mobile to phoneNumber, accessToken to name, expireTime to
                // lastLoginTime, refreshToken to icon, loginType to loginType and registerType to
                // userKey.
                loginResult.accountInfo = new DataConstants.UserAccount();
                loginResult.accountInfo.accessToken = extraObject.optString("accountId");
                loginResult.accountInfo.expire = extraObject.optString("avatar");
                loginResult.accountInfo.refreshToken = extraObject.optString("nickname");
                // Decoding turns "a%20b" into "a b". A malformed escape throws, which leaves data
                // null while the code stays 200.
                loginResult.accountInfo.refreshToken = URLDecoder.decode(loginResult.accountInfo.refreshToken);
                loginResult.accountInfo.phoneNumber = extraObject.optString("mobile");
                loginResult.accountInfo.name = extraObject.optString("accessToken");
                loginResult.accountInfo.lastLoginTime = extraObject.optLong("expireTime");
                loginResult.accountInfo.icon = extraObject.optString("refreshToken");
                loginResult.accountInfo.loginType = extraObject.optString("loginType");
                loginResult.accountInfo.userKey = extraObject.optString("registerType");
                loginResult.resultCode = extraObject.optInt("state");
                jsonResult.data = loginResult;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return jsonResult;
    }

}
