/*
 * Parses the member-rights response into a list of MemberRight entries and publishes that list in
 * memory storage under a fixed key. Only on status 200 is the "member" array inside "data" mapped,
 * giving one MemberRight per element flagged as VIP.
 */
package com.lib.am.member.parser;

import com.lib.am.account.parser.BaseParser;
import com.lib.account.MemberTypes.MemberRight;
import com.lib.trans.event.http.EventResult;
import com.lib.trans.event.http.HttpTaskResult;
import com.lib.util.CollectionUtils;
import com.lib.util.StorageUtil;

import org.json.JSONObject;

public class MemberRightsParser extends BaseParser {

    public MemberRightsParser() {
    }

    @Override
    public String getParserName() {
        return "MemberRightsParserTask";
    }

    @Override
    protected EventResult<?> parseResponse(HttpTaskResult res) {
        EventResult eventResult = new EventResult<>();
        try {
            JSONObject respObj = new JSONObject(res.getMessage());
            eventResult.status = respObj.optInt("status");
            if (200 == eventResult.status) {
                // If "data" is absent, the next call on dataObj throws and the catch sets status
                // -1, so nothing reaches storage.
                JSONObject dataObj = respObj.optJSONObject("data");

                CollectionUtils.Mapper<JSONObject, MemberRight> mapper = new CollectionUtils.Mapper<JSONObject, MemberRight>() {
                    @Override
                    public MemberRight map(JSONObject json) {
                        MemberRight rights = null;
                        // Elements whose "isVip" is not the string "1" map to null instead of an
                        // entry.
                        if ("1".equals(json.optString("isVip"))) {
                            rights = new MemberRight();
                            rights.sourceId = json.optString("channel");
                            rights.code = json.optString("code");
                            rights.copyrightCodes = CollectionUtils.toStringList(json.optJSONArray("copyrightCode"));
                            rights.excludedCodes = CollectionUtils.toStringList(json.optJSONArray("containCodes"));
                            // An item with no "containCodes" still gets one code, its own "code"
                            // value.
                            if (rights.excludedCodes.size() == 0) {
                                rights.excludedCodes.add(rights.code);
                            }
                            rights.name = json.optString("name");
                            rights.expireTime = json.optLong("effTime");
                            rights.type = json.optString("type");
                        }
                        return rights;
                    }
                };
                eventResult.data = CollectionUtils.parseObjects(dataObj.optJSONArray("member"), mapper);
                // The list is stored after mapping, so readers of this key see the latest
                // successful parse.
                StorageUtil.putMemory("key_member_rights_moretv", eventResult.data);
            }
        } catch (Exception e) {
            eventResult.status = -1;
        }
        return eventResult;
    }
}
