/*
 * Parses server responses for the user's collected subjects. The type given to the constructor
 * decides which parser doTask runs. Add, delete and delete-all only report whether status equals
 * 200. The full-list parser maps each entry of the data array to a HistoryRecord tagged as a
 * subject, stores the list through KidsDbManager under collectRecord, and then saves key_subject
 * as true in shared preferences. Each parser logs and swallows its exceptions, returning false.
 */
package com.lib.am.userdata.parser;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.app.cache.KidsDbManager;
import com.app.kids.program.RecordDb.HistoryRecord;
import com.lib.service.Logger;
import com.lib.storage.SharedPreferenceStorage;
import com.lib.util.DeviceInfo;

public class SubjectParser extends BaseUserDataParser {
    private static final String TAG = "SubjectParser";
    /**
     * 0 add, 1 delete, 2 delete all, 3 fetch all; anything else is logged and returns false.
     */
    private int type;

    public SubjectParser(int type) {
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
                Logger.getInstance().log("SubjectParser", "type is wrong, type = " + type);
                res = false;
                break;
        }
        return res;
    }

    // 解析添加专题的操作结果。
    private boolean parseAddResult() {
        boolean res = false;
        try {
            JSONObject jsonObj = getRootJsonObject();
            // optInt returns 0 for a missing status, which fails the 200 test.
            int status = jsonObj.optInt("status");
            Logger.getInstance().log("SubjectParser", "parseAddResult, status = " + status);
            if (200 == status) {
                res = true;
            }
        } catch (Exception e) {
            Logger.getInstance().log("SubjectParser", "parseAddResult, exception: " + e.toString());
        }
        return res;
    }

    // 解析删除专题的操作结果。
    private boolean parseDelResult() {
        boolean res = false;
        try {
            JSONObject jsonObj = getRootJsonObject();
            int status = jsonObj.optInt("status");
            Logger.getInstance().log("SubjectParser", "parseDelResult, status = " + status);
            if (200 == status) {
                res = true;
            }
        } catch (Exception e) {
            Logger.getInstance().log("SubjectParser", "parseDelResult, exception: " + e.toString());
        }
        return res;
    }

    // 解析删除所有专题的操作结果。
    private boolean parseDelAllResult() {
        boolean res = false;
        try {
            JSONObject jsonObj = getRootJsonObject();
            int status = jsonObj.optInt("status");
            Logger.getInstance().log("SubjectParser", "parseDelAllResult, status = " + status);
            // As with add and delete, only 200 counts, and an exception from the root object lands
            // in the catch as false.
            if (200 == status) {
                res = true;
            }
        } catch (Exception e) {
            Logger.getInstance().log("SubjectParser", "parseDelAllResult, exception: " + e.toString());
        }
        return res;
    }

    // 解析所有专题数据。
    private boolean parseGetAll() {
        boolean res = false;
        try {
            JSONObject jsonObj = getRootJsonObject();
            int status = jsonObj.optInt("status");
            Logger.getInstance().log("SubjectParser", "parseGetAll, status = " + status);
            // Only a negative status stops here; a missing status reads as 0 and continues.
            if(status < 0){
                return res;
            }

            JSONArray jsonData = jsonObj.optJSONArray("data");
            if (jsonData == null) {
                // No data array leaves res false and skips the preference flag.
                Logger.getInstance().log("SubjectParser", "parseGetAll, data is null.");
            } else {
                List<HistoryRecord> items = new ArrayList<HistoryRecord>();
                int count = jsonData.length();
                for (int i = 0; i < count; i++) {
                    HistoryRecord record = new HistoryRecord();
                    // A non-object entry yields null, and the next call throws, ending the parse
                    // with false and without saving key_subject.
                    JSONObject jsonItem = jsonData.optJSONObject(i);
                    record.linkData = jsonItem.optString("link_data");
                    record.second = jsonItem.optInt("second");
                    record.historyEpisode = jsonItem.optString("historyEpisode");
                    record.extraInfo = "";
                    record.sid = jsonItem.optString("sid");
                    record.dateTime = parseTime(jsonItem.optString("dateTime"), "yyyy-MM-dd HH:mm:ss");
                    record.score = jsonItem.optString("score");
                    record.title = jsonItem.optString("title");
                    record.episodeCount = jsonItem.optString("episodeCount");
                    record.episode = jsonItem.optString("episode");
                    record.isHd = jsonItem.optInt("isHd");

                    record.subscriptCode = jsonItem.optString("subscriptCode");
                    record.subscriptUrl = jsonItem.optString("subscriptUrl");
                    record.icon1 = jsonItem.optString("icon1");
                    record.icon2 = jsonItem.optString("icon2");

                    // optBoolean is false when playOver is missing.
                    record.playOver = jsonItem.optBoolean("playOver");
                    record.duration = jsonItem.optInt("duration");
                    // recordType is fixed to subject for every record from this parser, whatever
                    // the response says.
                    record.recordType = "subject";
                    record.contentType = jsonItem.optString("contentType");
                    record.programUpdateTime = jsonItem.optLong("programUpdateTime");
                    record.clickTime = jsonItem.optLong("clickTime");
                    record.dataSource = jsonItem.optInt("dataSource");
                    // Only positive values are scaled, so 45 becomes 2700000; 0 or a negative
                    // value stays as read.
                    if (record.duration > 0) {
                        // 时长由分钟转换为毫秒。
                        record.duration *= 60 * 1000;
                    }
                    // browseEpisode is set only when the key is present; otherwise the
                    // HistoryRecord default is kept.
                    if(jsonItem.has("browseEpisode")){
                        record.browseEpisode = jsonItem.optString("browseEpisode");
                    }
                    // code stands in for sid when sid is empty, so an entry with code "abc" and no
                    // sid ends up with sid "abc".
                    if (jsonItem.has("code")) {
                        record.code = jsonItem.optString("code");
                        if (TextUtils.isEmpty(record.sid)) {
                            record.sid = record.code;
                        }
                    }
                    record.flag = jsonItem.optInt("flag");
                    record.parserName = getParserName();
                    items.add(record);
                }
                // An empty list writes nothing to the database.
                if(items.size() > 0) {
                    KidsDbManager.getInstance().addData("collectRecord", items, null);
                }
                // This is saved after every pass over a data array, including one with no usable
                // entries, so it is set even when nothing was written.
                SharedPreferenceStorage.getInstance(DeviceInfo.getAppContext()).save("key_subject", true);
                res = true;
            }
        } catch (Exception e) {
            Logger.getInstance().log("SubjectParser", "parseGetAll, Exception: " + e.toString());
        }
        return res;
    }
    
}
