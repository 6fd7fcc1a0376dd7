/*
 * Turns the body of a consume-record response into a list of Record objects and keeps that list in
 * memory storage. doTask checks the status and the data array, then hands the array to
 * parseConsumeRecords. That method maps each JSON object to a Record and formats its price. The
 * boolean result tells the request layer whether the task succeeded.
 */
package com.app.ucenter.personalCenter.data;

import com.app.ucenter.common.PriceFormatter;
import com.lib.core.CoreInitializer;
import com.lib.app.model.MemberOrderInfo.Record;
import com.lib.request.BaseTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConsumeRecordParser extends BaseTask {

    /**
     * Success with data saves the records under key_member_consume_record; errors after parsing
     * starts are logged and return false.
     */
    @Override
    public boolean doTask() {
        try {
            // A missing or non-integer status makes getInt throw, which lands in the catch and
            // returns false.
            JSONObject dataJson = new JSONObject(requestParams.getBody());
            int status = dataJson.getInt("status");
            if (status != 200) { //接口未访问成功
                return false;
            }
            JSONArray array = dataJson.optJSONArray("data");
            // A missing or empty data array counts as failure, so this call saves nothing under
            // the key.
            if(array == null || array.length() <= 0){
                return false;
            }
            ArrayList<Record> recordList = parseConsumeRecords(array);
            CoreInitializer.getStorageManager().saveMemoryData("key_member_consume_record", recordList);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 数据结构
     //orderTitle  产品名称
     //orderCode 订单编号
     //price  实际支付
     //payMethodName  支付方式
     //memberName  所开通分类
     //memberCode 所开通分类编号
     //payStatus  支付状态
     //purchaseTime   订单时间
     * @param array
     * @return
     */
    private ArrayList<Record> parseConsumeRecords(JSONArray array){
        ArrayList<Record> consumeRecords = new ArrayList<>();
        if (array != null) {
            try {
                // Entries that are not JSON objects are skipped, so the list can be shorter than
                // the array; e.g. three entries with one null give two records.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = array.optJSONObject(i);
                    if (json != null) {
                        Record cr = new Record();
                        cr.orderTitle = json.optString("orderTitle");
                        cr.purchaseTime = json.optLong("purchaseTime");
                        cr.orderCode = json.optString("orderCode");
                        cr.memberName = json.optString("memberName");
                        cr.memberCode = json.optString("memberCode");
                        cr.payMethodName = json.optString("payMethodName");
                        cr.payStatus = json.optString("payStatus");
                        // Price is read as an int and is 0 when absent. A formatting failure
                        // leaves that record with an empty price instead of dropping it.
                        int price = json.optInt("price");
                        try {
                            cr.price = PriceFormatter.format(price);
                        } catch (Exception e) {
                            cr.price = "";
                        }
                        consumeRecords.add(cr);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return consumeRecords;
    }
}
