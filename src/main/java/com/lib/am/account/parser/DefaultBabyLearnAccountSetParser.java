/*
 * Checks the response to setting the default baby profile. The code is the JSON status, and on 200
 * the data becomes the string "success".
 */
package com.lib.am.account.parser;

import com.lib.trans.event.http.EventResult;
import com.lib.trans.event.http.HttpTaskResult;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultBabyLearnAccountSetParser extends BaseParser {

    @Override
    public String getParserName() {
        return "DefaultBabyLearnAccountSetParser";
    }

    @Override
    protected EventResult<?> parseResponse(HttpTaskResult result) {
        EventResult jsonResult = new EventResult();
        try{
            JSONObject jsonObject = new JSONObject(mHttpTaskResult.getMessage());
            jsonResult.code = jsonObject.optInt("status");
            if(SUCCESS_CODE == jsonResult.code){
                jsonResult.data = "success";
            }
        }catch(JSONException e){
            e.printStackTrace();
        }
        return jsonResult;
    }
}
