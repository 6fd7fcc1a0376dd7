/*
 * Turns the reply to a baby default-data merge request into an EventResult: the JSON "status"
 * becomes the status code, and only a status of 200 adds the message "success" and a warning-level
 * log entry.
 */
package com.app.ucenter.parser;

import com.lib.am.account.parser.BaseParser;
import com.lib.member.util.AccountMemberLog;
import com.lib.trans.event.http.EventResult;
import com.lib.trans.event.http.HttpTaskResult;

import org.json.JSONObject;

/**
 * describe：小孩默认数据合并
 */

public class BabyDefaultDataMergeParser extends BaseParser {

    @Override
    public String getParserName() {
        return "BabyDefaultDataMergeParser";
    }

    @Override
    protected EventResult<?> parseResponse(HttpTaskResult httpTaskResult) {
        EventResult eventResult = new EventResult();
        try {
            JSONObject jsonObject = new JSONObject(mHttpTaskResult.getMessage());
            // optInt gives 0 when "status" is absent or not numeric, so such replies leave the
            // message unset.
            eventResult.statusCode = jsonObject.optInt("status");

            if (200 == eventResult.statusCode) {
                eventResult.message = "success";
                AccountMemberLog.logWarning(getParserName(), "baby default data merge success!!!");
            }
        } catch (Exception e) {
            // A reply that is not valid JSON is swallowed here, and the result is returned without
            // a status copied.
            e.printStackTrace();
        }
        return eventResult;
    }
}
