/*
 * Turns an HTTP response body into an EventResult holding a list of order records. The JSON status
 * is copied into the result. Only when it is 200 is the data array mapped, item by item, into
 * Record objects, and the resulting list is also saved in the storage manager's memory cache. Any
 * exception during parsing is logged, and the status becomes -1.
 */
package com.app.ucenter.consumeRecord.parser;

import com.app.ucenter.common.PriceFormatter;
import com.lib.am.account.parser.BaseParser;
import com.lib.member.util.AccountMemberLog;
import com.lib.app.model.MemberOrderInfo.Record;
import com.lib.core.CoreInitializer;
import com.lib.service.Logger;
import com.lib.trans.event.http.EventResult;
import com.lib.trans.event.http.HttpTaskResult;
import com.lib.util.CollectionUtils;
import com.lib.util.CollectionUtils.Mapper;

import org.json.JSONObject;

public class MemberGoodsOrdersListParser extends BaseParser {

    @Override
    public String getParserName() {
        return "MemberGoodsOrdersListParser";
    }

    @Override
    protected EventResult<?> parseResponse(HttpTaskResult r) {
        EventResult result = new EventResult<>();
        try {
            JSONObject o = new JSONObject(r.getMessage());
            result.status = o.optInt("status");
            if (200 == result.status) {
                // Missing fields fall back to the optLong, optString and optInt defaults, 0 or an
                // empty string, instead of throwing.
                Mapper<JSONObject, Record> mapper = new Mapper<JSONObject, Record>() {

                    @Override
                    public Record map(JSONObject item) {
                        Record record = new Record();
                        record.purchaseTime = item.optLong("purchaseTime");
                        record.orderCode = item.optString("orderCode");
                        record.orderTitle = item.optString("orderTitle");
                        record.memberName = item.optString("memberName");
                        record.memberCode = item.optString("memberCode");
                        record.payMethodCode = item.optString("payMethodCode");
                        record.payMethodName = item.optString("payMethodName");
                        int tmpPrice = item.optInt("price");
                        Logger.getInstance().info("MemberGoodsOrdersListParser", "tmpPrice : " + tmpPrice);
                        // If PriceFormatter fails, the price is left as an empty string. This
                        // keeps the exception from reaching the outer catch and failing the whole
                        // parse.
                        try
                        {
                            record.price = PriceFormatter.format(tmpPrice);
                        }
                        catch (Exception e)
                        {
                            record.price = "";
                        }
                        record.payStatus = item.optString("payStatus");

                        return record;
                    }

                };

                // Each element of the data array goes through the mapper above.
                result.data = CollectionUtils.parseObjects(o.optJSONArray("data"), mapper);

                // save the records.
                CoreInitializer.getStorageManager().saveMemoryData("KEY_MEMBER_GOODS_ORDERS_LIST",
                        result.data);
            }
        } catch (Exception e) {
            AccountMemberLog.logWarning(getParserName(), "parse member goods list error: " + e);
            // Status -1 marks a parse failure, including a body that is not valid JSON.
            result.status = -1;
        }
        return result;
    }

}
