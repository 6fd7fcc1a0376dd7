/*
 * Applies a refreshed token pair to the current user account and writes the account to the
 * database through KidsDbManager. A 200 status counts only when data holds a non-empty access
 * token and refresh token. Otherwise the code is forced to -1, so BaseParser.doTask reports
 * failure.
 */
package com.lib.am.account.parser;

import android.text.TextUtils;

import com.app.cache.KidsDbManager;
import com.lib.account.AccountManager;
import com.lib.member.util.AccountMemberLog;
import com.lib.app.model.DataConstants;
import com.lib.trans.event.http.EventResult;
import com.lib.trans.event.http.HttpTaskResult;

import org.json.JSONObject;

public class RefreshAccessTokenParser extends BaseParser {

    @Override
    public String getParserName() {
        return "RefreshAccessTokenParser";
    }

    @Override
    protected EventResult<?> parseResponse(HttpTaskResult result) {
        EventResult jsonResult = new EventResult();
        try{
            JSONObject jsonObject = new JSONObject(result.getMessage());
            int status = jsonObject.optInt("status");
            jsonResult.code = status;
            if(SUCCESS_CODE == jsonResult.code){
                JSONObject dataObject = jsonObject.optJSONObject("data");
                if(dataObject != null) {
                    String accessToken = dataObject.optString("accessToken");
                    String refreshToken = dataObject.optString("refreshToken");
                    long expireTime = dataObject.optLong("expireTime");
                    // Logs only whether the tokens are empty, never their values.
                    AccountMemberLog.logWarning(getParserName(), String.format("accessToken empty:%b, refreshToken empty:%b, expireTime:%d", TextUtils.isEmpty(accessToken), TextUtils.isEmpty(refreshToken), expireTime));
                    if(!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(refreshToken)) {
                        DataConstants.UserAccount userAccount = AccountManager.getInstance().getUserAccount();
                        // The stored account keeps the access token in name, the refresh token in
                        // icon and the expiry in lastLoginTime, the same layout LoginPollParser
                        // produces.
                        userAccount.name = accessToken;
                        userAccount.icon = refreshToken;
                        userAccount.lastLoginTime = expireTime;
                        KidsDbManager.getInstance().updateAccountInfo(userAccount, null);
                    }else{
                        jsonResult.code = -1;
                    }
                }else{
                    jsonResult.code = -1;
                }
            }
        }catch(Exception e){
            // Any failure, including a null current account, becomes -1.
            jsonResult.code = -1;
        }
        return jsonResult;
    }

}
