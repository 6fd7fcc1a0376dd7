/*
 * Parses the response to a baby-learn account info change into an AccountInfo when the status is
 * 200. It stores can_merge_course in randKey, the nickname in accessToken and babyId in userId, so
 * readers of the result must use that mapping.
 */
package com.lib.am.account.parser;

import com.lib.member.util.AccountMemberLog;
import com.lib.app.model.DataConstants;
import com.lib.trans.event.http.EventResult;
import com.lib.trans.event.http.HttpTaskResult;

import org.json.JSONObject;

public class BabyLearnAccountInfoChangeParser extends BaseParser {

    @Override
    public String getParserName() {
        return "BabyLearnAccountInfoChangeParser";
    }

    @Override
    protected EventResult<?> parseResponse(HttpTaskResult result) {
        EventResult<DataConstants.AccountInfo> jsonResult = new EventResult<>();
        try{
            // Reads the body from the inherited mHttpTaskResult, the same object BaseParser.doTask
            // passes in as result.
            JSONObject jsonObject = new JSONObject(mHttpTaskResult.getMessage());
            jsonResult.code = jsonObject.optInt("status");
            if(SUCCESS_CODE == jsonResult.code){
                DataConstants.AccountInfo account = new DataConstants.AccountInfo();
                account.randKey = jsonObject.optInt("can_merge_course");
                JSONObject userObject = jsonObject.optJSONObject("data");
                // Without a data object the account is still returned, with only randKey set.
                if(userObject != null) {
                    account.accessToken = userObject.optString("nickname");
                    account.userId = userObject.optString("babyId");
                }
                jsonResult.data = account;
                AccountMemberLog.logWarning(getParserName(), "baby learn account info change success!!!");
            }
        }catch(Exception e){
            // Errors are only printed: a bad body leaves the code unassigned and data null.
            e.printStackTrace();
        }
        return jsonResult;
    }
}
