/*
 * Stores one page of a program list response in the shared memory caches. doTask checks the HTTP
 * code and then the JSON "status". It writes list info the first time the key is seen and
 * refreshes the stored currentPage on every page. It then hands the "positionItems" array to
 * parseItems. The cache key is the same siteCode+contentType string CachedListTask builds. Any
 * exception is logged and makes doTask return false.
 */
package com.app.basic.vod.parser;

import com.lib.app.model.AppConstants.ExtraInfo;
import com.lib.app.model.AppConstants.RouterInfo;
import com.lib.core.CoreInitializer;
import com.lib.request.BaseTask;
import com.lib.service.Logger;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses one page of a program list into the shared caches under siteCode+contentType, storing
 * each page under its currentPage number.
 */
public class ProgramListParser extends BaseTask {
    private final static String TAG = "ProgramListParser";
    private String siteCode;
    private String contentType;

    /**
     * The two values are joined without a separator to form the cache key: "program_site" and
     * "movie" give "program_sitemovie", and a null contentType gives "program_sitenull".
     */
    public ProgramListParser(String siteCode, String contentType) {
        this.siteCode = siteCode;
        this.contentType = contentType;
    }

    @Override
    public <TResult> TResult outputs() {
        // outputs gives siteCode, not the full cache key, so a reader of the result must append
        // contentType to find the data.
        return (TResult) this.siteCode;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean doTask() {
        try {
            boolean result = false;
            if (requestParams.getCode() == HttpURLConnection.HTTP_OK) { //(1)判断请求是否成功
                JSONObject data = new JSONObject(requestParams.getMessage());
                // getInt throws when "status" is missing or not numeric, and the catch turns that
                // into false.
                if (data.getInt("status") == 200) {//(2) 判断返回码
                    String cacheKey = siteCode + contentType;
                    Object obj = CoreInitializer.getStorageManager().getMemoryData("KEY_LIST_INFO");
                    Map<String, ExtraInfo> listInfoMap = null;
                    if(obj == null) {
                        listInfoMap = new HashMap<String, ExtraInfo>();
                    } else {
                        listInfoMap = (Map<String, ExtraInfo>) obj;
                    }
                    
                    // The body is parsed a second time here; the object above served only for the
                    // status check.
                    JSONObject object = new JSONObject(requestParams.getMessage());
                    JSONObject dataObject = object.optJSONObject("data");
                    // A missing "data" object makes dataObject null, and this call then throws
                    // NullPointerException, caught below as false.
                    int currentPage = dataObject.optInt("currentPage");
                    if(!listInfoMap.containsKey(cacheKey)) {
                        ExtraInfo mExtraInfo = new ExtraInfo();
                        mExtraInfo.totalCount = dataObject.optInt("count");
                        // Only a first response whose count is zero is treated as failure, and
                        // then nothing is cached for the key. Once list info exists, later pages
                        // skip this check.
                        if(mExtraInfo.totalCount == 0) {
                            return false;
                        }
                        mExtraInfo.label = "";
                        mExtraInfo.pageCount = dataObject.optInt("pageCount");
                        mExtraInfo.pageSize = dataObject.optInt("currentPageSize");
                        mExtraInfo.offset = 0;
                        mExtraInfo.currentPage = currentPage;
                        
                        listInfoMap.put(cacheKey, mExtraInfo);
                        
                        CoreInitializer.getStorageManager().saveMemoryData("KEY_LIST_INFO", listInfoMap);
                    }
                    // currentPage is updated on every page even though the other info fields are
                    // fixed after the first response.
                    listInfoMap.get(cacheKey).currentPage = currentPage;
                    // Saved on every page, including the first, when the branch above has already
                    // saved the same map.
                    CoreInitializer.getStorageManager().saveMemoryData("KEY_LIST_INFO", listInfoMap);
                    
                    Object programObj = CoreInitializer.getStorageManager().getMemoryData("KEY_LIST_PROG");
                    Map<String, Map<Integer,ArrayList<RouterInfo>>> categoryProgramsMap = null;
                    if (programObj == null) {
                        categoryProgramsMap = new HashMap<String, Map<Integer, ArrayList<RouterInfo>>>();
                    } else {
                        categoryProgramsMap = (Map<String, Map<Integer, ArrayList<RouterInfo>>>) programObj;
                    }
                    if (!categoryProgramsMap.containsKey(cacheKey)) {
                        categoryProgramsMap.put(cacheKey, new HashMap<Integer, ArrayList<RouterInfo>>());
                    }
                    
                    Map<Integer, ArrayList<RouterInfo>> programs = categoryProgramsMap.get(cacheKey);
                    // A missing or empty "positionItems" gives an empty list. That list is still
                    // stored and doTask still returns true, so a page with no items is cached as
                    // empty.
                    ArrayList<RouterInfo> pendingItems = parseItems(dataObject.optJSONArray("positionItems"));
                    // Pages are keyed by the server's currentPage; a missing value gives 0, so
                    // such a page lands at key 0.
                    programs.put(currentPage, pendingItems);
                    categoryProgramsMap.put(cacheKey, programs);
                    
                    CoreInitializer.getStorageManager().saveMemoryData("KEY_LIST_PROG", categoryProgramsMap);
                    
                    result = true;
                } else {//(4)返回状态码不是200异常
                    result = false;
                }
            } else {
                result = false;
            }
            return result;
        } catch (Exception e) {
            // e.getMessage() can be null, for example for the NullPointerException from a missing
            // "data" object.
            Logger.getInstance().info(TAG, e.getMessage());
            return false;
        }
    }

    /**
     * Builds one RouterInfo per object element. Elements that are not objects are skipped by the
     * continue, so the result can be shorter than the array. An exception inside the loop is
     * swallowed, and the items built so far are returned.
     */
    private ArrayList<RouterInfo> parseItems(JSONArray jsonArray) {
        ArrayList<RouterInfo> items = new ArrayList<RouterInfo>();
        if (jsonArray != null) {
            try {
                JSONObject object = null;
                RouterInfo item = null;
                for (int i = 0; i < jsonArray.length(); i++) {
                    object = jsonArray.optJSONObject(i);
                    if(object == null) {
                        continue;
                    }
                    item = new RouterInfo();
                    // optInt reads absent numeric fields as 0, so dataSource, subType, linkType
                    // and recommendType are 0 when the element lacks them.
                    item.dataSource = object.optInt("dataSource");
                    item.title = object.optString("title");
                    
                    item.subType = object.optInt("subType");
                    item.tagIconCode = object.optString("tagIconCode");
                    item.linkType = object.optInt("linkType");
                    item.linkValue = object.optString("linkValue");
                    item.contentType = object.optString("contentType");
                    item.imgUrl = object.optString("verticalIcon");
                    item.horizontalIcon = object.optString("horizontalIcon");
                    item.score = object.optString("score");
                    item.programInfo = object.optString("programInfo");
                    item.recommendType = object.optInt("recommendType");
                    // The response spells this key "recommandInfo". recommendType above is read
                    // with optInt, so a non-numeric value gives 0.
                    item.recommendInfo = object.optString("recommandInfo");
                    
                    item.markCode = object.optString("markCode");
                    // An explicit "" default keeps these fields empty rather than null when
                    // absent.
                    item.parentSid = object.optString("parentSid","");
                    item.refreshTimestamp = object.optString("itemRefreshTimestamp","");
                    
                    // The sid is taken from linkValue, so removals and collect calls use the link
                    // value as the id.
                    item.sid = item.linkValue;
                    
                    items.add(item);
                }
            } catch (Exception e) {}
        }

        return items;
    }
}
