/*
 * Extracts the VIP recommendation programs for one program code. It finds the first data entry
 * whose code equals programCode, flattens the contents of every signGroup in it into RouterInfo
 * items, and keeps at most MAX_PROGRAMS of them. The list is then cached in a memory map keyed by
 * programCode under VIP_DATA_KEY. A non-200 status or any exception gives code -1 with null data
 * and no cache write.
 */
package com.app.kids.learncourse.parser;

import android.text.TextUtils;

import com.app.kids.learncourse.model.LearnParkModels;
import com.lib.core.CoreInitializer;
import com.lib.app.model.AppConstants.RouterInfo;
import com.lib.request.JsonResponseTask;
import com.lib.service.Logger;
import com.lib.trans.event.http.EventResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: VIP推荐数据解析类
 **/
public class LearnParkVipParser extends JsonResponseTask {
    /**
     * This caps the number of returned items; extra items are cut from the end, so the first six
     * in signGroup order remain.
     */
    private static final int MAX_PROGRAMS = 6;
    private static final String TAG = "NewLearnParkVipRecParser";

    /**
     * This code picks which data entry to read and also serves as the key in the VIP cache map.
     */
    private String programCode;

    public LearnParkVipParser(String programCode) {
        this.programCode = programCode;
    }

    @Override
    protected EventResult<?> handResponse(JSONObject jsonObject) {
        EventResult eventResult = new EventResult<>();
        try {
            if (jsonObject.getInt("status") == 200) {
                JSONArray items = jsonObject.getJSONArray("data");
                JSONArray programsArray = null;
                JSONObject objectProg = null;
                // The search stops at the first matching entry. If nothing matches, programsArray
                // stays null, and an empty list is returned with code 200 and cached.
                for (int i = 0; i < items.length(); i++) {
                    objectProg = items.getJSONObject(i);
                    if (TextUtils.equals(programCode, objectProg.optString("code"))) {
                        // getJSONArray is used here, so a matching entry without signGroups
                        // throws, and the catch below sets code -1.
                        programsArray = objectProg.getJSONArray("signGroups");
                        break;
                    }
                }

                ArrayList<RouterInfo> parkDatas = new ArrayList<>();
                if (programsArray != null) {
                    for (int i = 0; i < programsArray.length(); i++) {
                        JSONObject contents = programsArray.getJSONObject(i);
                        // Every group must have a contents array; a group without one fails the
                        // whole response instead of being skipped.
                        JSONArray cinfos = contents.getJSONArray("contents");
                        parkDatas.addAll(parsePrograms(cinfos));
                    }
                }
                //最多保留6个
                if (parkDatas.size() > MAX_PROGRAMS) {
                    // The size is captured before the loop because each removal shrinks parkDatas,
                    // and re-reading the size in the loop bound would stop too early.
                    int size = parkDatas.size();
                    Logger.getInstance().log(TAG, "programInfoList size=" + size);
                    // Removes from the tail size - 6 times; for size = 8 the last 2 go.
                    for (int i = 0; i < size - MAX_PROGRAMS; i++) {
                        parkDatas.remove(parkDatas.size() - 1);
                    }
                }
                eventResult.data = parkDatas;
                eventResult.code = 200;

                Map<String, ArrayList<RouterInfo>> datas = (Map<String, ArrayList<RouterInfo>>) CoreInitializer.getStorageManager().getMemoryData(LearnParkModels.LearnParkCacheKeys.VIP_DATA_KEY);
                if (datas == null) {
                    datas = new HashMap<>();
                }
                // A later response for the same code replaces its cached list, and the list cached
                // here is the trimmed one.
                datas.put(programCode, parkDatas);
                CoreInitializer.getStorageManager().saveMemoryData(LearnParkModels.LearnParkCacheKeys.VIP_DATA_KEY, datas);
            } else {
                eventResult.data = null;
                eventResult.code = -1;
            }
        } catch (Exception e) {
            eventResult.data = null;
            eventResult.code = -1;
            e.printStackTrace();
        }
        return eventResult;
    }

    private ArrayList<RouterInfo> parsePrograms(JSONArray cinfos) {
        ArrayList<RouterInfo> learnProgList = new ArrayList<>();
        if (cinfos != null && cinfos.length() > 0) {
            // One try per call covers the loop, so the first malformed content in a group ends
            // that group's items, while the other groups are still parsed.
            try {
                for (int j = 0; j < cinfos.length(); j++) {
                    JSONObject objectInfo = cinfos.getJSONObject(j);
                    if (objectInfo != null) {
                        RouterInfo routerInfo = new RouterInfo();
                        routerInfo.linkType = objectInfo.optInt("linkType");
                        routerInfo.linkValue = objectInfo.optString("linkValue");
                        routerInfo.title = objectInfo.optString("title");
                        // Unlike the park list parser, this parser takes the image from imgUrl
                        // rather than from verticalIcon.
                        routerInfo.imgUrl = objectInfo.optString("imgUrl");
                        routerInfo.tagIconCode = objectInfo.optString("tagIconCode");
                        routerInfo.programInfo = objectInfo.optString("programInfo");
                        routerInfo.markCode = objectInfo.optString("markCode");
                        routerInfo.horImgUrl = objectInfo.optString("horImgUrl");
                        routerInfo.contentType = objectInfo.optString("contentType");
                        // sid mirrors linkValue, so both fields hold the same identifier.
                        routerInfo.sid = routerInfo.linkValue;
                        learnProgList.add(routerInfo);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return learnProgList;
    }
}
