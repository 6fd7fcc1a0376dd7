/*
 * Reads the default baby profile from a successful response and saves it, in memory and
 * persistently, as one semicolon-joined string under key_default_baby_account_info. The age goes
 * into mail, the birthday into name, and timestamp is fixed at 1.
 */
package com.lib.am.account.parser;

import com.lib.app.model.DataConstants;
import com.lib.service.Logger;
import com.lib.trans.event.http.EventResult;
import com.lib.trans.event.http.HttpTaskResult;
import com.lib.util.StorageUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultBabyLearnAccountInfoParser extends BaseParser {

    @Override
    public String getParserName() {
        return "DefaultBabyLearnAccountInfoParser";
    }

    @Override
    protected EventResult<?> parseResponse(HttpTaskResult result) {
        EventResult<DataConstants.AccountInfo> jsonResult = new EventResult<>();
        try{
            JSONObject jsonObject = new JSONObject(mHttpTaskResult.getMessage());
            jsonResult.code = jsonObject.optInt("status");
            JSONObject userObject = jsonObject.optJSONObject("data");
            // Both a 200 status and a data object are needed before anything is stored; otherwise
            // only the code is returned.
            if(SUCCESS_CODE == jsonResult.code && userObject != null){
                DataConstants.AccountInfo account = new DataConstants.AccountInfo();
                account.mail = userObject.optString("age");
                account.name = userObject.optString("birthday");
                account.timestamp = 1;
                Logger.getInstance().log("defaultInfo","age:" + account.mail + ",birthday:" + account.name);
                // For example, age "3" and birthday "x" give "3;x;1".
                String defaultStr = account.mail + ";" + account.name + ";" + account.timestamp;
                StorageUtil.putMemory("key_default_baby_account_info", defaultStr);
                StorageUtil.putPersistent("key_default_baby_account_info", defaultStr);
            }
        }catch(JSONException e){
            e.printStackTrace();
        }
        return jsonResult;
    }
}
