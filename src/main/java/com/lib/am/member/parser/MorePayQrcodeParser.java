package com.lib.am.member.parser;

import com.lib.am.account.parser.BaseParser;
import com.lib.account.MemberTypes.CopyrightGroup;
import com.lib.account.MemberTypes.NamedCode;
import com.lib.member.util.AccountMemberLog;
import com.lib.trans.event.http.EventResult;
import com.lib.trans.event.http.HttpTaskResult;
import com.lib.util.CollectionUtils;

import org.json.JSONObject;

public class MorePayQrcodeParser extends BaseParser {

    public MorePayQrcodeParser() {
    }

    @Override
    public String getParserName() {
        return "MorePayQrcodeParser";
    }

    @Override
    protected EventResult<?> parseResponse(HttpTaskResult response) {
        EventResult eventResult = new EventResult<>();
        try {
            // A body that is not valid JSON throws here and lands in the catch.
            JSONObject respObj = new JSONObject(response.getMessage());
            // A missing "status" reads as 0, so such a response returns with no data and without
            // the -1 error status.
            eventResult.status = respObj.optInt("status");
            if (200 == eventResult.status) {
                // Data is set only on a 200 status; other statuses and parse errors leave it null,
                // and errors also set status to -1.
                eventResult.data = new CopyrightGroup();
                ((CopyrightGroup) eventResult.data).groupId = respObj.optInt("availableTime");
                CollectionUtils.Mapper<JSONObject, NamedCode> mapper = new CollectionUtils.Mapper<JSONObject, NamedCode>() {
                    @Override
                    public NamedCode map(JSONObject json) {
                        NamedCode rights = new NamedCode();
                        // "connectid" fills code and "normalurl" fills name.
                        rights.code = json.optString("connectid");
                        rights.name = json.optString("normalurl");
                        return rights;
                    }
                };
                ((CopyrightGroup) eventResult.data).items = CollectionUtils.parseObjects(respObj.optJSONArray("data"), mapper);
            }
        } catch (Exception e) {
            eventResult.status = -1;
            // Only the exception message is logged, not the response body.
            AccountMemberLog.logWarning(getParserName(), "parse error : " + e.getMessage());
        }
        return eventResult;
    }
}
