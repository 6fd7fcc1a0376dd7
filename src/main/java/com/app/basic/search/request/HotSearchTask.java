/*
 * Parses the hot-search recommendation response into a HotSearchResult that holds course subjects
 * and router detail entries, tagged with the keyword that requested it. requestHotSearch sets the
 * keyword before the request, and doTask passes the response message to parseHotSearch. A
 * successful parse is kept in the result field and cached in memory under
 * KEY_HOT_SEARCH_RECOMMEND, so a repeat request with the same keyword needs no network call. The
 * two list parsers run independently, so a missing courseSubject array does not discard the detail
 * list.
 */
package com.app.basic.search.request;

import com.app.basic.search.format.ScoreFormatter;
import com.app.basic.search.statistics.SearchModels;
import com.lib.app.model.AppConstants;
import com.lib.core.CoreInitializer;
import com.lib.request.BaseTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotSearchTask extends BaseTask {

    /**
     * Last parsed recommendation; null when the code was not 200 or the body was not valid JSON.
     */
    SearchModels.HotSearchResult result;
    /**
     * requestHotSearch also sends this same value as the contentType query parameter, and later
     * compares it, ignoring case, in its cache check.
     */
    String keyword;

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public <TResult> TResult outputs() {
        return (TResult) result;
    }

    @Override
    public boolean doTask() {
        // parseHotSearch swallows its own errors, so false arises only if reading the message
        // throws.
        try {
            result = parseHotSearch(requestParams.getMessage());
            return true;
        } catch (Exception e) {

        }
        return false;
    }


    public SearchModels.HotSearchResult parseHotSearch(String content) {
        SearchModels.HotSearchResult res = null;
        try {
            JSONObject mJSONObject = new JSONObject(content);
            // Only code 200 builds a result; in every other case res stays null and the cache is
            // left untouched.
            if (mJSONObject.optInt("code") == 200) {
                SearchModels.HotSearchResult result = new SearchModels.HotSearchResult();
                // optJSONObject gives null when data is absent. The getJSONArray calls below then
                // throw a NullPointerException, which the JSONException catches do not handle, so
                // the outer catch returns null.
                JSONObject dataJsonObject = mJSONObject.optJSONObject("data");

                ArrayList<SearchModels.SearchItem> subjectItems = null;
                try {
                    // A missing courseSubject array leaves courseSubjects null rather than empty,
                    // and detail is still parsed.
                    subjectItems = parseCourseSubjects(dataJsonObject.getJSONArray("courseSubject"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ArrayList<AppConstants.RouterInfo> detailItems = null;
                try {
                    detailItems = parseDetailItems(dataJsonObject.getJSONArray("detail"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                result.courseSubjects = subjectItems;
                result.details = detailItems;

                result.keyword = keyword;
                // Cached before returning so requestHotSearch can reuse it; each later successful
                // parse overwrites it.
                CoreInitializer.getStorageManager().saveMemoryData("KEY_HOT_SEARCH_RECOMMEND", result);
                res = result;
            }

        } catch (Exception e) {

        }
        return res;
    }

    private ArrayList<SearchModels.SearchItem> parseCourseSubjects(JSONArray courseSubjects) {
        ArrayList<SearchModels.SearchItem> subjectItems = new ArrayList<>();
        try {
            // An element that is not an object gives a null itemJson, the next optInt call throws,
            // and the catch returns the items gathered so far.
            if (courseSubjects != null) {
                for (int i = 0; i < courseSubjects.length(); ++i) {
                    JSONObject itemJson = courseSubjects.optJSONObject(i);
                    SearchModels.SearchItem item = new SearchModels.SearchItem();
                    // The opt getters fill absent fields with 0 or an empty string instead of
                    // failing.
                    item.linkType = itemJson.optInt("linkType");
                    item.linkValue = itemJson.optString("linkValue");
                    item.subjectSid = itemJson.optString("courseSubjectSid");
                    item.title = itemJson.optString("name");
                    item.image = itemJson.optString("poster");
                    item.markCode = itemJson.optString("markCode");
                    item.contentType = itemJson.optString("contentType");
                    subjectItems.add(item);
                }
            }
        } catch (Exception e) {
        }
        return subjectItems;
    }


    private ArrayList<AppConstants.RouterInfo> parseDetailItems(JSONArray detail) {
        ArrayList<AppConstants.RouterInfo> detailsItems = new ArrayList<>();
        try {
            if (detail != null) {
                for (int i = 0; i < detail.length(); ++i) {
                    JSONObject itemJson = detail.optJSONObject(i);
                    AppConstants.RouterInfo item = new AppConstants.RouterInfo();
                    // Missing fields take the helpers' defaults: -1 for linkType and an empty
                    // string for text, unlike optInt, which returns 0 for an absent key.
                    item.linkType = getIntOrDefault(itemJson, "linkType");
                    item.linkValue = getStringOrEmpty(itemJson, "linkValue");
                    item.contentType = getStringOrEmpty(itemJson, "contentType");
                    item.title = getStringOrEmpty(itemJson, "title");
                    item.imgUrl = getStringOrEmpty(itemJson, "image");
                    item.sid = getStringOrEmpty(itemJson, "sid");
                    item.score = getStringOrEmpty(itemJson, "doubanScore");
                    // The raw doubanScore string is replaced by its ScoreFormatter form; an absent
                    // score passes an empty string in.
                    item.score = ScoreFormatter.formatScore(item.score);
                    item.markCode = getStringOrEmpty(itemJson, "markCode");
                    item.markUrl = getStringOrEmpty(itemJson, "markUrl");
                    item.iconCode = getStringOrEmpty(itemJson, "iconCode");
                    item.iconUrl = getStringOrEmpty(itemJson, "iconUrl");

                    detailsItems.add(item);
                }
            }
        } catch (Exception e) {
        }
        return detailsItems;
    }

    /**
     * Checking for null and has first means a null object or an absent key returns an empty string
     * without throwing.
     */
    public String getStringOrEmpty(JSONObject jsonObject, String key) {
        if (jsonObject != null && jsonObject.has(key)) {
            return jsonObject.optString(key);
        }
        return "";
    }

    /**
     * -1 marks an absent key or a null object, while a key that is present but not numeric still
     * yields optInt's 0.
     */
    public int getIntOrDefault(JSONObject jsonObject, String key) {
        if (jsonObject != null && jsonObject.has(key)) {
            return jsonObject.optInt(key);
        }
        return -1;
    }
}
