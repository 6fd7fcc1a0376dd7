/*
 * Parses the list of member support items and keeps it both as a timed stored string and in memory
 * under a fixed key; it can also restore the list from that stored string. parseResponse saves the
 * raw "data" array only when it maps to a non-empty list, then sets the shared cacheLoaded flag.
 * loadCache reads the stored string back through the same parseSupportList. It publishes to memory
 * only while cacheLoaded is false, so a cached list never replaces one that a network response has
 * already put there in this process.
 */
package com.lib.am.member.parser;

import android.text.TextUtils;

import com.lib.am.account.parser.BaseParser;
import com.lib.account.MemberTypes.SupportItem;
import com.lib.member.util.AccountMemberLog;
import com.lib.trans.event.http.EventResult;
import com.lib.trans.event.http.HttpTaskResult;
import com.lib.util.CollectionUtils;
import com.lib.util.StorageUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberSupportListParser extends BaseParser {
    /**
     * Static, so it is shared by every instance: once any instance publishes a network result,
     * loadCache on all instances stops publishing.
     */
    private static boolean cacheLoaded = false;
    private final String cacheKey = "member_support_cache";

    public MemberSupportListParser() {
    }

    @Override
    public String getParserName() {
        return "MemberSupportListParser";
    }

    public void loadCache() {
        AccountMemberLog.logWarning(getParserName(), "loadMemberSupportCache");
        String cacheValue = StorageUtil.getTimedValue(cacheKey);
        if (!TextUtils.isEmpty(cacheValue)) {
            try {
                // A stored string that is not a JSON array, or any mapping error, is swallowed and
                // memory is left as it was.
                JSONArray respArr = new JSONArray(cacheValue);
                List<SupportItem> supports = parseSupportList(respArr);
                if (!cacheLoaded && !CollectionUtils.isEmpty(supports)) {
                    AccountMemberLog.logWarning(getParserName(), "loadMemberSupportCache success");
                    StorageUtil.putMemory("key_member_support_list", supports);
                }
            } catch (Exception ignore) {
            }
        }
    }

    @Override
    protected EventResult<?> parseResponse(HttpTaskResult res) {
        EventResult eventResult = new EventResult<>();
        try {
            JSONObject respObj = new JSONObject(res.getMessage());
            eventResult.status = respObj.optInt("status");
            if (200 == eventResult.status) {
                JSONArray arrays = respObj.optJSONArray("data");
                eventResult.data = parseSupportList(arrays);

                if (null != eventResult.data && !((List<?>) eventResult.data).isEmpty()) {
                    // The raw array text is stored rather than the mapped objects, so loadCache
                    // can rebuild the list through parseSupportList.
                    StorageUtil.putTimedValue(cacheKey, arrays.toString());
                    StorageUtil.putMemory("key_member_support_list", eventResult.data);
                    cacheLoaded = true;
                }
            }
        } catch (Exception e) {
            // Logs the raw response with step code 2001 before marking the result -1.
            AccountMemberLog.logEndStep(getParserName(), 2001, "parse error: " + res.getMessage());
            eventResult.status = -1;
        }
        return eventResult;
    }

    private List<SupportItem> parseSupportList(JSONArray arrays) {
        CollectionUtils.Mapper<JSONObject, SupportItem> mapper = new CollectionUtils.Mapper<JSONObject, SupportItem>() {
            @Override
            public SupportItem map(JSONObject json) {
                SupportItem support = new SupportItem();
                support.productId = json.optString("name");
                support.code = json.optString("code");
                support.desc = json.optString("channel");
                support.title = json.optString("payType");
                JSONArray childrens = json.optJSONArray("copyrightCode");
                support.supportedCodes = new ArrayList<>();
                if (childrens != null && childrens.length() > 0) {
                    int size = childrens.length();
                    for (int i = 0; i < size; i++) {
                        support.supportedCodes.add(childrens.optString(i));
                    }
                }
                AccountMemberLog.logWarning(getParserName(), support.productId + " : " + support.code + " : " + String.valueOf(childrens));
                return support;
            }
        };
        return CollectionUtils.parseObjects(arrays, mapper);
    }
}
