/*
 * Turns one recommendation HTTP response into entries in the shared memory caches. doTask checks
 * the HTTP code, then the JSON "status", and reads paging and alg/biz fields from "data". It
 * records list info once per key in KEY_LIST_INFO and stores the parsed items as page 1 of the
 * key's page map in KEY_LIST_PROG. requestParams comes from BaseTask and must hold the response
 * before doTask runs. Every failure path, including any exception, returns false.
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
 * Parses a recommendation response into the shared KEY_LIST_INFO and KEY_LIST_PROG caches, keyed
 * by the response's code plus contentType.
 */
public class GuessYouLikeParser extends BaseTask {
    private final String TAG = "GuessYouLikeParser";
    private final int contentCode = 31;
    private ArrayList<RouterInfo> items = null;
    private ArrayList<Integer> positions = null;
    private String listKey = "";
    private String algorithm = "";

    public GuessYouLikeParser(String listKey) {
        super();
        this.listKey = listKey;
    }

    @Override
    public <TResult> TResult outputs() {
        // Returns the listKey given at construction, not the key the data was cached under.
        return (TResult) this.listKey;
    }

    /**
     * Clears items and algorithm and empties positions but keeps that list object. listKey is left
     * alone, so outputs returns the same value after a reset.
     */
    public void reset() {
        if (items != null) {
            items.clear();
            items = null;
        }
        algorithm = "";
        if(positions != null) {
            positions.clear();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean doTask() {
        try {
            boolean result = false;
            if (requestParams.getCode() == HttpURLConnection.HTTP_OK) { //(1)判断请求是否成功
                JSONObject json = new JSONObject(requestParams.getMessage());
                // getInt throws JSONException when "status" is missing or not a number. The catch
                // below turns that into false, the same result as a status other than 200.
                if (json.getInt("status") == 200) {//(2) 判断返回码
                    
                    // optJSONObject returns null when "data" is absent or not an object. The
                    // optInt on the next line then throws NullPointerException, which also ends in
                    // false.
                    JSONObject data = json.optJSONObject("data");
                    // Kept as a string, then converted back with Integer.valueOf below. A missing
                    // count gives 0.
                    String total = data.optInt("count") + "";
                    String alg = data.optString("alg");
                    String biz = data.optString("biz");
                    String recommandType = data.optString("recommandType");
                    String channel = data.optString("code");
                    String contentType = data.optString("contentType");
                    // The key comes from the response body, not from listKey, so a caller must
                    // build the same code+contentType string to find the data.
                    String channelKey = channel + contentType;
                    int currentPageSize = data.optInt("currentPageSize");
                    int pageCount = data.optInt("pageCount");

                    Object listInfoObj = CoreInitializer.getStorageManager().getMemoryData("KEY_LIST_INFO");
                    Map<String, ExtraInfo> listInfoMap = null;
                    if (listInfoObj == null) {
                        listInfoMap = new HashMap<String, ExtraInfo>();
                    } else {
                        listInfoMap = (Map<String, ExtraInfo>) listInfoObj;
                    }
                    
                    // List info is written only the first time a key appears; later responses do
                    // not refresh count, paging, alg or biz.
                    if (!listInfoMap.containsKey(channelKey)) {
                        ExtraInfo mExtraInfo = new ExtraInfo();
                        // Round trip example: count 57 becomes "57" above and 57 again here.
                        mExtraInfo.totalCount = Integer.valueOf(total);
                        mExtraInfo.label = "";
                        mExtraInfo.pageCount = pageCount;
                        mExtraInfo.pageSize = currentPageSize;
                        mExtraInfo.offset = 0;
                        // currentPage starts at 1 here, whereas CachedListTask writes 0 and
                        // ProgramListParser copies the response's currentPage.
                        mExtraInfo.currentPage = 1;
                        mExtraInfo.alg = alg;
                        mExtraInfo.biz = biz;
                        // The response field is spelled "recommandType"; a missing field stores
                        // "".
                        mExtraInfo.recommendType = recommandType;

                        listInfoMap.put(channelKey, mExtraInfo);

                        CoreInitializer.getStorageManager().saveMemoryData("KEY_LIST_INFO", listInfoMap);
                    }

                    Object listObj = CoreInitializer.getStorageManager().getMemoryData("KEY_LIST_PROG");
                    Map<String, Map<Integer, ArrayList<RouterInfo>>> categoryProgramsMap = null;
                    if (listObj == null) {
                        categoryProgramsMap = new HashMap<String, Map<Integer, ArrayList<RouterInfo>>>();
                    } else {
                        categoryProgramsMap = (Map<String, Map<Integer, ArrayList<RouterInfo>>>) listObj;
                    }

                    if (!categoryProgramsMap.containsKey(channelKey)) {//(3) 判断缓存中是否有此栏目对应的内容
                        // The empty page map is put into the cache object here but only saved when
                        // items exist. If the map came from storage, the shared instance already
                        // holds it.
                        categoryProgramsMap.put(channelKey, new HashMap<Integer, ArrayList<RouterInfo>>());
                    }
                    Map<Integer, ArrayList<RouterInfo>> programs = categoryProgramsMap.get(channelKey);
                    JSONArray jsonArray = null;
                    jsonArray = data.optJSONArray("items");

                    // This check comes after the list info save. A status-200 response without
                    // items therefore still fixes totalCount, paging, alg and biz for the key, and
                    // a later response with items will not change them.
                    if (jsonArray == null || jsonArray.length() == 0) {//(5)没有内容，异常返回
                        result = false;
                    } else {
                        ArrayList<RouterInfo> tempRouterItems = new ArrayList<RouterInfo>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonobj = jsonArray.getJSONObject(i);
                            RouterInfo routerItem = new RouterInfo();
                            routerItem.sid = jsonobj.optString("item_sid");
                            routerItem.linkType = jsonobj.optInt("item_type");
                            routerItem.title = jsonobj.optString("item_title");
                            routerItem.imgUrl = jsonobj.optString("item_icon1");
                            routerItem.score = jsonobj.optString("item_score");
                            // biz, alg and contentType come from the top-level data object and are
                            // the same on every item of the page; linkType is filled from
                            // "item_type".
                            routerItem.biz = biz;
                            routerItem.alg = alg;
                            routerItem.contentType = contentType;
                            routerItem.markCode = jsonobj.optString("item_markCode");
                            routerItem.supplyType = jsonobj.optString("item_supplyType");
                            routerItem.productCode = jsonobj.optString("item_productCode");
                            routerItem.productName = jsonobj.optString("item_productName");
                            tempRouterItems.add(routerItem);
                        }
                        // All results go to page 1, replacing any earlier recommendations for this
                        // key.
                        programs.put(1, tempRouterItems);
                        Logger.getInstance().info(TAG, "size: " + tempRouterItems.size());
                        // The whole map is saved, so the page map for a key seen for the first
                        // time is stored with it.
                        CoreInitializer.getStorageManager().saveMemoryData("KEY_LIST_PROG", categoryProgramsMap);
                        result = true;
                    }
                } else {//(4)返回状态码不是200异常
                    result = false;
                }
            } else {
                result = false;
            }
            return result;
        } catch (Exception e) {
            Logger.getInstance().error(TAG, "parse error: " + e.toString());
            return false;
        }
    }
}
