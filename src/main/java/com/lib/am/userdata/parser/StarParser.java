/*
 * Turns server responses about followed stars into a success flag and, for the full list, into
 * database rows. The constructor fixes an operation code, and doTask uses it to pick one of four
 * parsers, each reading the root JSON object supplied by the base class. The add, delete and
 * delete-all parsers only check for status 200. The full-list parser builds FavoriteItem records
 * and hands them to KidsDbManager under the starAttention key. Every parser catches its own
 * exceptions, logs them and returns false.
 */
package com.lib.am.userdata.parser;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.app.cache.KidsDbManager;
import com.app.kids.program.RecordDb.FavoriteItem;
import com.lib.service.Logger;

public class StarParser extends BaseUserDataParser {
    private static final String TAG = "StarParser";
    /**
     * Operation code chosen by the caller: 0 add, 1 delete, 2 delete all, 3 fetch the whole list;
     * any other value makes doTask log and return false.
     */
    private int type;


    public StarParser(int type) {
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
                Logger.getInstance().log("StarParser", "type is wrong, type = " + type);
                res = false;
                break;
        }
        return res;
    }

    // 解析添加收藏的操作结果。
    private boolean parseAddResult() {
        boolean res = false;
        try {
            JSONObject jsonObj = getRootJsonObject();
            // optInt yields 0 when status is absent or not numeric, so a response without status
            // counts as failure; only exactly 200 succeeds.
            int status = jsonObj.optInt("status");
            Logger.getInstance().log("StarParser", "parseAddResult, status = " + status);
            if (200 == status) {
                res = true;
            }
        } catch (Exception e) {
            Logger.getInstance().log("StarParser", "parseAddResult, exception: " + e.toString());
        }
        return res;
    }

    // 解析删除收藏的操作结果。
    private boolean parseDelResult() {
        boolean res = false;
        try {
            JSONObject jsonObj = getRootJsonObject();
            int status = jsonObj.optInt("status");
            Logger.getInstance().log("StarParser", "parseDelResult, status = " + status);
            // Same rule as the add result: any status other than 200, including a missing field,
            // returns false.
            if (200 == status) {
                res = true;
            }
        } catch (Exception e) {
            Logger.getInstance().log("StarParser", "parseDelResult, exception: " + e.toString());
        }
        return res;
    }

    // 解析删除所有收藏的清求操作结果。
    private boolean parseDelAllResult() {
        boolean res = false;
        try {
            JSONObject jsonObj = getRootJsonObject();
            int status = jsonObj.optInt("status");
            Logger.getInstance().log("StarParser", "parseDelAllResult, status = " + status);
            // An unreadable body ends in the catch, so it also yields false rather than an
            // exception to the caller.
            if (200 == status) {
                res = true;
            }
        } catch (Exception e) {
            Logger.getInstance().log("StarParser", "parseDelAllResult, exception: " + e.toString());
        }
        return res;
    }

    // 解析所有收藏数据。
    private boolean parseGetAll() {
        boolean res = false;
        try {
            JSONObject jsonObj = getRootJsonObject();
            int status = jsonObj.optInt("status");
            Logger.getInstance().log("StarParser", "parseGetAll, status = " + status);
            // Only a negative status stops parsing here. A missing status reads as 0 and goes on
            // to the data array just as 200 does, so success is decided by data being an array.
            if(status < 0){
                return res;
            }

            JSONArray jsonData = jsonObj.optJSONArray("data");
            if (jsonData == null) {
                Logger.getInstance().log("StarParser", "parseGetAll, data is null.");
            } else {
                int count = jsonData.length();
                List<FavoriteItem> items = new ArrayList<FavoriteItem>();
                for (int i = 0; i < count; ++i) {
                    // An entry that is not a JSON object gives null here, and the next call
                    // throws; that ends the whole parse in the catch with false.
                    JSONObject jsonElement = jsonData.optJSONObject(i);
                    String subjectId = jsonElement.optString("sid");
                    // Entries with an empty sid are dropped rather than stored with a blank key.
                    if (TextUtils.isEmpty(subjectId)) {
                        continue;
                    }
                    FavoriteItem item = new FavoriteItem();
                    // icon2 is preferred; icon is used only when icon2 is absent or empty.
                    item.imageUrl = jsonElement.optString("icon2");
                    if(TextUtils.isEmpty(item.imageUrl)){
                        item.imageUrl = jsonElement.optString("icon");
                    }
                    // The star page sends a follow with its sid as "name" and its title (the star's
                    // name, which keys the star table) as "sid", so they are read back that way.
                    item.title = subjectId;
                    item.sid = jsonElement.optString("name");
                    // optLong gives 0 when times is missing.
                    item.time = jsonElement.optLong("times");
                    item.parserName = getParserName();
                    items.add(item);
                }
                // An empty list writes nothing; true even when every entry was skipped, as long as
                // data was an array.
                if (items.size() > 0) {
                    KidsDbManager.getInstance().addData("starAttention", items, null);
                }
                res = true;
            }
        } catch (Exception e) {
            Logger.getInstance().log("StarParser", "parseGetAll, Exception: " + e.toString());
        }
        return res;
    }

}
