/*
 * Copies the "status" field of a merge response into the result's data as a string and leaves the
 * code untouched. The default code of a new EventResult and syncCodes therefore decide what
 * BaseParser.doTask returns.
 */
package com.lib.am.account.parser;

import com.lib.trans.event.http.EventResult;
import com.lib.trans.event.http.HttpTaskResult;

import org.json.JSONObject;

public class AccountMacDataMergeParser extends BaseParser {

    @Override
    public String getParserName() {
        return "AccountMacDataMergeParser";
    }

    @Override
    protected EventResult<?> parseResponse(HttpTaskResult result) {
        EventResult jsonResult = new EventResult();
        try{
            JSONObject jsonObject = new JSONObject(result.getMessage());
            String status = jsonObject.optString("status");
            jsonResult.data = status;
        }catch(Exception e){
        }
        return jsonResult;
    }

}
