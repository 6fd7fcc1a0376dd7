/*
 * Parses server responses for reservation tags. doTask picks one of four parsers by the
 * constructor's type. Three of them reduce the response to whether status is 200. The full-list
 * parser turns the data array into MessageItem objects, walking it from the end, and adds them via
 * KidsDbManager under myReserveTag. Exceptions are logged and reported as false.
 */
package com.lib.am.userdata.parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.app.cache.KidsDbManager;
import com.app.kids.program.RecordDb.MessageItem;
import com.lib.service.Logger;

public class TagParser extends BaseUserDataParser {
    private static final String TAG = "TagParser";
    /**
     * 0 add, 1 delete, 2 delete all, 3 fetch all; other values log and return false.
     */
    private int type;

    public TagParser(int type) {
        this.type = type;
    }

    @Override
    public boolean doTask() {
        boolean res = false;
        switch (type) {
            case 0:
                res = parseAddResult();
                break;
            case 1:
                res = parseDelResult();
                break;
            case 2:
                res = parseDelAllResult();
                break;
            case 3:
                res = parseGetAll();
                break;
            default:
                Logger.getInstance().log("TagParser", "type is wrong, type = " + type);
                res = false;
                break;
        }
        return res;
    }

    // 解析添加掌上预约的操作结果。
    private boolean parseAddResult() {
        boolean res = false;
        try {
            JSONObject jsonObj = getRootJsonObject();
            // A missing status reads as 0, so only an explicit 200 succeeds.
            int status = jsonObj.optInt("status");
            Logger.getInstance().log("TagParser", "parseAddResult, status = " + status);
            if (200 == status) {
                res = true;
            }
        } catch (Exception e) {
            Logger.getInstance().log("TagParser", "parseAddResult, exception: " + e.toString());
        }
        return res;
    }

    // 解析删除掌上预约的操作结果。
    private boolean parseDelResult() {
        boolean res = false;
        try {
            JSONObject jsonObj = getRootJsonObject();
            int status = jsonObj.optInt("status");
            Logger.getInstance().log("TagParser", "parseDelResult, status = " + status);
            // Same 200-only rule as the add result; an exception from the root object is caught
            // and returns false.
            if (200 == status) {
                res = true;
            }
        } catch (Exception e) {
            Logger.getInstance().log("TagParser", "parseDelResult, exception: " + e.toString());
        }
        return res;
    }

    // 解析删除所有掌上预约的操作结果。
    private boolean parseDelAllResult() {
        boolean res = false;
        try {
            JSONObject jsonObj = getRootJsonObject();
            int status = jsonObj.optInt("status");
            Logger.getInstance().log("TagParser", "parseDelAllResult, status = " + status);
            if (200 == status) {
                res = true;
            }
        } catch (Exception e) {
            Logger.getInstance().log("TagParser", "parseDelAllResult, exception: " + e.toString());
        }
        return res;
    }

    // 解析所有掌上预约的数据。
    private boolean parseGetAll() {
        // This starts true, unlike the other list parsers, so success is the default and only the
        // early return and the catch turn it false.
        boolean res = true;
        try {
            JSONObject jsonObj = getRootJsonObject();
            int status = jsonObj.optInt("status");
            Logger.getInstance().log("TagParser", "parseGetAll, status = " + status);
            if(status < 0){
                return false;
            }

            // data 数组中每项包含 tag、updateTime、updateState 字段，倒序遍历。
            JSONArray jsonData = jsonObj.optJSONArray("data");
            // If data is missing, jsonData is null and the loop start throws; the catch then sets
            // res to false.
            List<MessageItem> items = new ArrayList< MessageItem>();
            // For data [A, B, C] the list becomes [C, B, A], so the last array entry comes first
            // in what is passed to the database.
            for(int i = jsonData.length()-1; i >= 0; --i){
                MessageItem item = new MessageItem();
                JSONObject jsonItem = jsonData.optJSONObject(i);
                item.tag = jsonItem.optString("tag");
                item.updateTime = jsonItem.optString("updateTime");
                // Only updateState 1 marks an item updated; 0, 2 or a missing field give false.
                item.updated = jsonItem.optInt("updateState")==1? true : false;
                item.parserName = getParserName();
                items.add(item);
            }

            // An empty array writes nothing but still returns true.
            if(items.size() > 0){
                KidsDbManager.getInstance().addData("myReserveTag", items,  null);
            }
        } catch (Exception e) {
            Logger.getInstance().log("TagParser", "parseGetAll, Exception: " + e.toString());
            res = false;
        }

        return res;
    }
}
