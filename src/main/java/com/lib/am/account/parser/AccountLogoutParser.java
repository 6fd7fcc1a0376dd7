/*
 * Turns a logout response body into an EventResult whose code is the JSON "status" field, which
 * BaseParser.doTask then compares with 200.
 */
package com.lib.am.account.parser;

import com.lib.trans.event.http.EventResult;
import com.lib.trans.event.http.HttpTaskResult;

import org.json.JSONObject;

public class AccountLogoutParser extends BaseParser {

    @Override
    public String getParserName() {
        return "AccountLogoutParser";
    }

    @Override
    protected EventResult<?> parseResponse(HttpTaskResult result) {
        EventResult jsonResult = new EventResult();
        try{
            JSONObject jsonObject = new JSONObject(result.getMessage());
            // A missing status reads as 0, which counts as failure.
            int status = jsonObject.optInt("status");
            jsonResult.code = status;
        }catch(Exception e){
            // A body that is not a JSON object sets -1, so the task reports failure.
            jsonResult.code = ERROR_CODE;
        }
        return jsonResult;
    }

}
