/*
 * Parses one page of a course's program list and records it in two memory caches. LIST_INFO_KEY
 * maps a courseSid to its total item count. LIST_PROGRESS_KEY maps a courseSid to a map from page
 * number to that page's items. The result carries only the courseSid as data, so the items
 * themselves are reached through the cache. The code is 200 on success and -1 on a non-200 status
 * or any exception.
 */
package com.app.kids.learncourse.parser;

import com.app.kids.learncourse.model.LearnParkModels;
import com.lib.core.CoreInitializer;
import com.lib.app.model.AppConstants.RouterInfo;
import com.lib.request.JsonResponseTask;
import com.lib.trans.event.http.EventResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 课程详情的列表解析类
 **/
public class LearnParkListParser extends JsonResponseTask {

    /**
     * Set at construction and used both as the result data and as the key in both caches, so each
     * parser instance serves one course.
     */
    private String courseSid;

    public LearnParkListParser(String courseSid) {
        this.courseSid = courseSid;
    }

    @Override
    protected EventResult<?> handResponse(JSONObject jsonObject) {
        EventResult eventResult = new EventResult<>();
        // This is set before parsing starts, so even a failed result still names its course.
        eventResult.data = courseSid;
        try {
            if (jsonObject.getInt("status") == 200) {
                JSONObject data = jsonObject.getJSONObject("data");
                // getJSONArray and getInt make items, total and pageNum all required; if any one
                // is missing, the catch below sets code -1.
                JSONArray items = data.getJSONArray("items");
                int total = data.getInt("total");
                int pageNum = data.getInt("pageNum");
                ArrayList<RouterInfo> parkDatas = parseItems(items);
                eventResult.code = 200;

                //缓存分页信息
                Map<String, Integer> listInfoMap = (Map<String, Integer>) CoreInitializer.getStorageManager().getMemoryData(LearnParkModels.LearnParkCacheKeys.LIST_INFO_KEY);
                if (listInfoMap == null) {
                    listInfoMap = new HashMap<>();
                }
                // The total is recorded only from page 1, and later pages leave it unchanged. For
                // example, loading pages 1 and 2 of course A stores page 1's total once.
                if (pageNum == 1) {
                    listInfoMap.put(courseSid, total);
                }
                CoreInitializer.getStorageManager().saveMemoryData(LearnParkModels.LearnParkCacheKeys.LIST_INFO_KEY, listInfoMap);

                Map<String, HashMap<Integer, ArrayList<RouterInfo>>> progs = (Map<String, HashMap<Integer, ArrayList<RouterInfo>>>) CoreInitializer.getStorageManager().getMemoryData(LearnParkModels.LearnParkCacheKeys.LIST_PROGRESS_KEY);
                if (progs == null) {
                    progs = new HashMap<>();
                }
                // The per-course page map is created the first time that course appears, and a
                // repeated pageNum replaces that page's list. For example, loading pages 1 and 3
                // of course A gives progs[A] = {1: …, 3: …}.
                if (!progs.containsKey(courseSid)) {
                    progs.put(courseSid, new HashMap<Integer, ArrayList<RouterInfo>>());
                }
                HashMap<Integer, ArrayList<RouterInfo>> pagesOfCourse = progs.get(courseSid);
                pagesOfCourse.put(pageNum, parkDatas);
                CoreInitializer.getStorageManager().saveMemoryData(LearnParkModels.LearnParkCacheKeys.LIST_PROGRESS_KEY, progs);
            } else {
                eventResult.code = -1;
            }
        } catch (Exception e) {
            eventResult.code = -1;
            e.printStackTrace();
        }
        return eventResult;
    }

    private ArrayList<RouterInfo> parseItems(JSONArray items) {
        ArrayList<RouterInfo> learnProgList = new ArrayList<>();
        if (items != null && items.length() > 0) {
            // One try wraps the loop, so the first element that is not an object ends parsing, and
            // the items before it are kept.
            try {
                for (int i = 0; i < items.length(); i++) {
                    JSONObject objectProg = items.getJSONObject(i);
                    if (objectProg != null) {
                        RouterInfo routerInfo = new RouterInfo();
                        routerInfo.linkType = objectProg.optInt("linkType");
                        routerInfo.linkValue = objectProg.optString("linkValue");
                        routerInfo.title = objectProg.optString("title");
                        // imgUrl takes the vertical icon, while horImgUrl below keeps the
                        // horizontal image.
                        routerInfo.imgUrl = objectProg.optString("verticalIcon");//竖版图是 verticalIcon
                        routerInfo.tagIconCode = objectProg.optString("tagIconCode");
                        routerInfo.programInfo = objectProg.optString("programInfo");
                        routerInfo.markCode = objectProg.optString("markCode");
                        routerInfo.horImgUrl = objectProg.optString("horImgUrl");
                        routerInfo.contentType = objectProg.optString("contentType");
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
