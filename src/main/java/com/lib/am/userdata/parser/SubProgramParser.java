/*
 * Handles server responses for program reservations, with an operation code fixed at construction
 * that doTask maps to one of five parsers. Three of them only turn status 200 into true. The list
 * parser converts the data array into SubjectRecord objects and adds them through KidsDbManager
 * under programReservation. The update parser builds records carrying just sid and markCode and
 * passes them to updateData under the same key. All read the root JSON object from the base class,
 * and each reports any exception as false after logging it.
 */
package com.lib.am.userdata.parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.app.cache.KidsDbManager;
import com.app.kids.program.SubjectRecord;
import com.lib.service.Logger;

public class SubProgramParser extends BaseUserDataParser {
    private static final String TAG = "SubProgramParser";
    /**
     * 0 add, 1 delete, 2 delete all, 3 load all reservations, 4 update reservation marks; other
     * values are logged and yield false.
     */
    private int mType;

    public SubProgramParser(int type) {
        mType = type;
    }

    @Override
    public boolean doTask() {
        boolean res = false;
        switch (mType) {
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
                res = parseSubProgramData();
                break;
            case 4:
                res = parseSubProgramUpdate();
                break;
            default:
                Logger.getInstance().log(TAG, "type is wrong, type = " + mType);
                res = false;
                break;
        }
        return res;
    }

    // 解析添加预约的操作结果。
    private boolean parseAddResult() {
        boolean res = false;
        try {
            JSONObject jsonObj = getRootJsonObject();
            // A missing status reads as 0, so only an explicit 200 makes this true.
            int status = jsonObj.optInt("status");
            Logger.getInstance().log(TAG, "parseAddResult, status = " + status);
            if (200 == status) {
                res = true;
            }
        } catch (Exception e) {
            Logger.getInstance().log(TAG, "parseAddResult, exception: " + e.toString());
        }
        return res;
    }

    // 解析删除预约的操作结果。
    private boolean parseDelResult() {
        boolean res = false;
        try {
            JSONObject jsonObj = getRootJsonObject();
            int status = jsonObj.optInt("status");
            Logger.getInstance().log(TAG, "parseDelResult, status = " + status);
            if (200 == status) {
                res = true;
            }
        } catch (Exception e) {
            Logger.getInstance().log(TAG, "parseDelResult, exception: " + e.toString());
        }

        return res;
    }

    // 解析删除所有预约的操作结果。
    private boolean parseDelAllResult() {
        boolean res = false;
        try {
            JSONObject jsonObj = getRootJsonObject();
            int status = jsonObj.optInt("status");
            Logger.getInstance().log(TAG, "parseDelAllResult, status = " + status);
            // Status 200 is the only success value. A failure response and an unparseable body
            // both end in false, the latter through the catch.
            if (200 == status) {
                res = true;
            }
        } catch (Exception e) {
            Logger.getInstance().log(TAG, "parseDelAllResult, exception: " + e.toString());
        }
        return res;
    }

    // 获取所有预约的节目单查询响应。
    private boolean parseSubProgramData() {
        boolean res = false;
        try {
            JSONObject jsonObj = getRootJsonObject();
            int status = jsonObj.optInt("status");
            Logger.getInstance().log(TAG, "parserSubProgramData, status = " + status);
            // A negative status aborts. A 0 from a missing field still proceeds, so what matters
            // next is whether data is an array.
            if(status < 0){
                return res;
            }

            JSONArray jsonData = jsonObj.optJSONArray("data");
            if (jsonData == null) {
                // With no data array, res stays false even though the status check passed.
                Logger.getInstance().log(TAG, "parserSubProgramData, jsonData is null");
            } else {
                int count = jsonData.length();
                List<SubjectRecord> subjects = new ArrayList<SubjectRecord>();
                for (int i = 0; i < count; i++) {
                    SubjectRecord subject = new SubjectRecord();
                    // Entries are not filtered here, so an empty sid is still stored. A non-object
                    // entry makes the next line throw, and the whole load returns false.
                    JSONObject jsonSubject = jsonData.optJSONObject(i);
                    subject.sid = jsonSubject.optString("sid");
                    subject.contentType = jsonSubject.optString("contentType");
                    subject.icon = jsonSubject.optString("icon1");
                    subject.subscriptCode = jsonSubject.optString("subscriptCode");
                    subject.subscriptUrl = jsonSubject.optString("subscriptUrl");
                    // extraInfo is always reset to an empty string rather than read from the
                    // response.
                    subject.extraInfo = "";
                    subject.score = jsonSubject.optString("score");
                    subject.updateTime = jsonSubject.optString("updateTime");
                    subject.title = jsonSubject.optString("title");
                    subject.markCode = jsonSubject.optString("markCode");
                    subject.supplyType = jsonSubject.optString("supplyType");
                    subject.productCode = jsonSubject.optString("productCode");
                    subject.productName = jsonSubject.optString("productName");
                    // The text is handed to parseTime from the base class with this pattern, so
                    // the server's dateTime format must match it.
                    subject.dateTime = parseTime(jsonSubject.optString("dateTime"), "yyyy-MM-dd HH:mm:ss");
                    subject.parserName = getParserName();
                    subjects.add(subject);
                }
                if (subjects.size() > 0) {
                    // 通知数据库，添加获取到的预约节目单数据到数据库中。
                    KidsDbManager.getInstance().addData("programReservation", subjects, null);
                }
                
                // This is true once data is an array, even when the array was empty and nothing
                // was written.
                res = true;
            }
        } catch (Exception e) {
            Logger.getInstance().log(TAG, "parserSubProgramData, exception: " + e.toString());
        }
        return res;
    }

    // 更新预约信息。
    private boolean parseSubProgramUpdate() {
        boolean res = false;
        try {
            JSONObject jsonObj = getRootJsonObject();
            int status = jsonObj.optInt("status");
            Logger.getInstance().log(TAG, "parserSubProgramUpdate, status = " + status);
            if(status < 0){
                return res;
            }

            // getJSONArray throws when items is missing or not an array, so that case returns
            // false through the catch instead of sending an empty update.
            JSONArray jsonItems = jsonObj.getJSONArray("items");
            int count = jsonItems.length();
            List<SubjectRecord> subjects = new ArrayList<SubjectRecord>();
            for (int i = 0; i < count; i++) {
                SubjectRecord subject = new SubjectRecord();
                JSONObject jsonItem = jsonItems.optJSONObject(i);
                subject.sid = jsonItem.optString("sid");
                subject.markCode = jsonItem.optString("markCode");
                // Only sid and markCode are filled; the other fields keep their defaults in the
                // records passed to updateData.
                subjects.add(subject);
            }

            // This runs even with an empty list, unlike the load path, which writes only when it
            // has records.
            KidsDbManager.getInstance().updateData("programReservation", subjects, null);
            res = true;

        } catch (Exception e) {
            Logger.getInstance().log(TAG, "parserSubProgramUpdate, exception: " + e.toString());
        }
        return res;

    }

}
