/*
 * Parses a search response into a SearchResult with a program section, a subject group and a
 * course group, for both the association-result and the full search requests. The constructor
 * fixes the requested keyword, the content type and which cache key to write. doTask passes the
 * response message to parseSearchResult, which creates the shared result field and then lets the
 * section parsers fill it in turn. Each section parser catches its own failure, so a missing or
 * malformed section leaves that part empty or absent while the rest still arrives. A successful
 * parse is saved in memory for the cache checks in SearchRequests.
 */
package com.app.basic.search.request;

import android.text.TextUtils;

import com.app.basic.search.format.ScoreFormatter;
import com.app.basic.search.statistics.SearchModels;
import com.lib.core.CoreInitializer;
import com.lib.request.BaseTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultTask extends BaseTask {
    private static final String TAG = SearchResultTask.class.getName();
    /**
     * Empty by default; the constructor replaces it with the caller's keyword, which is used when
     * the response has no searchkey.
     */
    private String keyword = "";
    private String searchKey = "";
    /**
     * Shared by the section parsers, which write into it, so parseSearchResult must create it
     * before calling them.
     */
    private SearchModels.SearchResult result = null;
    /**
     * true selects KEY_SEARCH_RESULT as the cache key, and false selects
     * KEY_SEARCH_ASSOCIATE_RESULT.
     */
    private boolean isSearchResult;
    private String contentType;

    public SearchResultTask(String keyword, String contentType, boolean isSearchResult) {
        this.keyword = keyword;
        this.contentType = contentType;
        this.isSearchResult = isSearchResult;
    }

    @Override
    public <TResult> TResult outputs() {
        return (TResult) result;
    }

    @Override
    public boolean doTask() {
        // parseSearchResult catches its own errors and returns null, so false arises only if
        // reading the message throws.
        try {
            result = parseSearchResult(requestParams.getMessage());
            return true;
        } catch (Exception e) {

        }
        return false;
    }

    public SearchModels.SearchResult parseSearchResult(String content) {
        try {
            JSONObject mJSONObject = new JSONObject(content);
            // A code other than 200, or a missing data object, returns null and writes nothing to
            // the cache.
            if (mJSONObject.optInt("code") == 200) {
                JSONObject dataJsonObject = mJSONObject.getJSONObject("data");

                result = new SearchModels.SearchResult();
                // Starts as true and only parseSection clears it, so a result with subjects or
                // courses but no programs still counts as empty.
                result.empty = true;
                result.contentType = contentType;
                searchKey = dataJsonObject.optString("searchkey");
                // The server's searchkey wins when present. For example, request keyword abc with
                // searchkey ABC stores ABC, which the case-insensitive cache check still matches.
                if (TextUtils.isEmpty(searchKey)) {
                    result.keyword = keyword;
                } else {
                    result.keyword = searchKey;
                }

                // optString gives an empty string for a missing biz or alg instead of throwing.
                try {
                    result.biz = dataJsonObject.optString("biz");
                    result.alg = dataJsonObject.optString("alg");
                } catch (Exception e) {
                }

                // sections must exist before parseSection adds to it.
                result.sections = new ArrayList<>();
                parseSection(dataJsonObject, "program", SearchModels.typeProgram);            //节目
                parseSubjectGroup(dataJsonObject, "subject");               //专题
                parseCourseGroup(dataJsonObject, "courseSubject");          //科目

                // Cached only on success, under a key chosen by the kind of request, so the two
                // search flows never read each other's result.
                if (isSearchResult) {
                    CoreInitializer.getStorageManager().saveMemoryData("KEY_SEARCH_RESULT", result);
                } else {
                    CoreInitializer.getStorageManager().saveMemoryData("KEY_SEARCH_ASSOCIATE_RESULT", result);
                }
                return result;
            }
        } catch (Exception e) {

        }
        return null;
    }

    private void parseSubjectGroup(JSONObject jsonObject, String section) {
        // subjectGroup is created before the array is read, so a missing subject key leaves a
        // group whose title and items are null.
        try {
            result.subjectGroup = new SearchModels.SearchResult.SubjectGroup();
            JSONArray program = jsonObject.getJSONArray(section);
            result.subjectGroup.title = SearchModels.typeSubject;
            result.subjectGroup.items = new ArrayList<>();
            for (int i = 0; i < program.length(); ++i) {
                // A non-object element gives null here; the exception that follows ends the loop,
                // and the items already added are kept.
                JSONObject item = program.optJSONObject(i);
                SearchModels.SearchItem so = new SearchModels.SearchItem();
                so.sid = item.optString("sid");
                so.title = item.optString("title");
                so.image = item.optString("horizonImage");
                so.highLight = item.optString("highLight");
                so.linkType = item.optInt("linkType");
                so.linkValue = item.optString("linkValue");
                // Each item records typeSubject as its category, matching the group title.
                so.category = SearchModels.typeSubject;
                try {
                    so.contentType = item.optString("contentType");

                } catch (Exception e) {
                    e.printStackTrace();
                }
                result.subjectGroup.items.add(so);
            }
        } catch (Exception e) {

        }
    }

    private void parseCourseGroup(JSONObject jsonObject, String section) {
        try {
            // As with subjects, a missing courseSubject array leaves a CourseGroup whose title and
            // items are null.
            result.courseGroup = new SearchModels.SearchResult.CourseGroup();
            JSONArray program = jsonObject.getJSONArray(section);
            result.courseGroup.title = SearchModels.typeCourse;
            result.courseGroup.items = new ArrayList<>();
            for (int i = 0; i < program.length(); ++i) {
                JSONObject item = program.optJSONObject(i);
                SearchModels.SearchItem so = new SearchModels.SearchItem();
                // Course entries use different keys from subjects: courseSubjectSid for sid, name
                // for title and poster for image.
                so.sid = item.optString("courseSubjectSid");
                so.title = item.optString("name");
                so.image = item.optString("poster");
                so.highLight = item.optString("highLight");
                so.linkType = item.optInt("linkType");
                so.linkValue = item.optString("linkValue");
                so.markCode = item.optString("markCode");
                so.category = SearchModels.typeCourse;
                try {
                    so.contentType = item.optString("contentType");

                } catch (Exception e) {
                    e.printStackTrace();
                }
                result.courseGroup.items.add(so);
            }
        } catch (Exception e) {

        }
    }

    private void parseSection(JSONObject jsonObject, String section, String category) {
        try {
            SearchModels.SearchResult.ResultSection resultSection = new SearchModels.SearchResult.ResultSection();
            // A missing array skips the whole section, so sections stays empty and empty stays
            // true.
            JSONArray infos = jsonObject.getJSONArray(section);
            resultSection.title = category;
            resultSection.items = parseSectionItems(infos, section);
            // For example, three program items turn empty to false, while zero items still add the
            // section but leave empty true.
            if (resultSection.items.size() > 0 && result.empty) {
                result.empty = false;
            }
            result.sections.add(resultSection);
        } catch (Exception e) {

        }
    }

    private ArrayList<SearchModels.SearchResult.SearchResultItem> parseSectionItems(JSONArray customerInfos, String section) {
        ArrayList<SearchModels.SearchResult.SearchResultItem> items = new ArrayList<>();
        try {
            // An exception on any element, such as a non-object entry, returns the items parsed
            // before it.
            for (int i = 0; i < customerInfos.length(); ++i) {
                SearchModels.SearchResult.SearchResultItem bean = new SearchModels.SearchResult.SearchResultItem();
                JSONObject item = customerInfos.optJSONObject(i);
                bean.linkType = item.optInt("linkType");
                bean.linkValue = item.optString("linkValue");
                bean.sid = item.optString("sid");
                bean.image = item.optString("image");
                bean.title = item.optString("title");

                bean.doubanScore = item.optString("doubanScore");
                // The raw score is replaced by its ScoreFormatter form, and an absent score passes
                // an empty string in.
                bean.doubanScore = ScoreFormatter.formatScore(bean.doubanScore);
                bean.contentType = item.optString("contentType");
                bean.programInfo = item.optString("programInfo");

                bean.iconCode = item.optString("iconCode");
                bean.iconUrl = item.optString("iconUrl");

                bean.highLight = item.optString("highLight");
                bean.area = item.optString("area");
                bean.markCode = item.optString("markCode");
                bean.markUrl = item.optString("markUrl");
                bean.year = item.optString("year");
                bean.duration = item.optString("duration");

                bean.directors = new ArrayList<>();
                // Items default to long form; only a logicType of exactly short marks them as
                // short.
                bean.longForm = true;
                if (item.has("logicType") && "short".equals(item.optString("logicType"))) {
                    bean.longForm = false;
                }
                // Empty names are dropped from directors, cast and hosts, and a missing array
                // leaves an empty list rather than null.
                JSONArray directors = item.optJSONArray("director");
                if (directors != null) {
                    for (int j = 0; j < directors.length(); ++j) {
                        if (!TextUtils.isEmpty(directors.optString(j)))
                            bean.directors.add(directors.optString(j));
                    }
                }

                bean.cast = new ArrayList<>();
                JSONArray casts = item.optJSONArray("cast");
                if (casts != null) {
                    for (int j = 0; j < casts.length(); ++j) {
                        if (!TextUtils.isEmpty(casts.optString(j)))
                            bean.cast.add(casts.optString(j));
                    }
                }

                bean.hosts = new ArrayList<>();
                JSONArray hosts = item.optJSONArray("host");
                if (hosts != null) {
                    for (int j = 0; j < hosts.length(); ++j) {
                        if (!TextUtils.isEmpty(hosts.optString(j)))
                            bean.hosts.add(hosts.optString(j));
                    }
                }

                items.add(bean);
            }
        } catch (Exception e) {
        }
        return items;
    }
}
