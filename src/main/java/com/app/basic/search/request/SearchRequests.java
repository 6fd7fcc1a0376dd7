/*
 * Issues the search service's HTTP requests for hot-search recommendations, keyword associations,
 * association result lists and full search results. Each method first checks the in-memory store
 * for the last parsed result of its kind. If the keyword matches, ignoring case, and so does the
 * content type where one is used, it answers the feedback at once with that object. Otherwise it
 * builds a URL on the search domain and passes a parsing task to getRequest under the same numeric
 * id. The tasks write the cache, so these checks depend on the tasks recording keyword and content
 * type.
 */
package com.app.basic.search.request;

import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.Base64;

import com.app.basic.R;
import com.app.basic.search.statistics.SearchModels;
import com.lib.core.CoreInitializer;
import com.lib.request.RequestUtils;
import com.lib.service.Logger;
import com.lib.share.AppShareManager;
import com.lib.trans.event.EventParams;
import com.lib.trans.event.http.EventTask;
import com.lib.util.DomainUtil;
import com.lib.util.UrlBuilder;
import com.plugin.res.ResManager;

import java.net.URLEncoder;

/**
 * Http 请求类
 */
public class SearchRequests extends RequestUtils {

    public static void requestHotSearch(String keyword, EventParams.Feedback feedback) {
        SearchModels.HotSearchResult searchRecommends = (SearchModels.HotSearchResult) CoreInitializer
                .getStorageManager()
                .getMemoryData("KEY_HOT_SEARCH_RECOMMEND");

        // The store holds one result per key, so a request for a different keyword misses and the
        // next successful parse replaces the stored object.
        if (searchRecommends != null && searchRecommends.keyword.equalsIgnoreCase(keyword)) {
            feedback.processFeedback(2, "success", true, searchRecommends);
        } else {
            // The keyword travels as the contentType query parameter, and desc carries the risk
            // area code from AppShareManager.
            UrlBuilder urlBuilder = new UrlBuilder().addParam("contentType", keyword);
            urlBuilder.addParam("desc", AppShareManager.getInstance().getRiskAreaCode());

            String url = UrlBuilder.formatUrl(buildServiceUrl("search"),
                    getResString(R.string.search_hotkey), urlBuilder);

            HotSearchTask task = new HotSearchTask();
            task.setKeyword(keyword);
            // Id 2 is used for both the cached reply and the network request, so the caller sees
            // the same id either way.
            getRequest(url, feedback, 2, new EventTask[]{task});
        }
    }

    public static void requestAssociate(String keyword, String contentType, EventParams.Feedback feedback) {
        SearchModels.AssociateResult associateResult = (SearchModels.AssociateResult) CoreInitializer
                .getStorageManager()
                .getMemoryData("KEY_ASSOCIATE_RESULT");

        // Cache hit on the last associate result when its searchKey matches the keyword, ignoring
        // case, and it was asked for the same content type.
        if (associateResult != null && associateResult.keyword.equalsIgnoreCase(keyword)
                && TextUtils.equals(associateResult.contentType, contentType)) {
            feedback.processFeedback(3, "success", true, associateResult);
        } else {
            // For keyword abc and contentType movie, the suffix is the association path followed
            // by /abc?contentType=movie&desc= and the area code.
            String suffix = String.format("%s%s?contentType=%s&desc=%s",
                    getResString(R.string.search_association_keywords),
                    "/" + keyword,
                    contentType,
                    AppShareManager.getInstance().getRiskAreaCode());
            // The query string is already part of the suffix, so no UrlBuilder is passed.
            String url = UrlBuilder.formatUrl(buildServiceUrl("search"), suffix, null);
            Logger.getInstance().log("SearchHttpRequests", "requestSearchAssociate; and url is =>" + url);
            AssociateTask task = new AssociateTask();
            // Must be set before the request so the parsed result records the content type that
            // the cache check compares.
            task.contentType = contentType;
            getRequest(url, feedback, 3, new EventTask[]{task});
        }
    }

    public static void requestAssociateResult(String keyword, String contentType, EventParams.Feedback feedback) {
        SearchModels.SearchResult searchAssociateResult = (SearchModels.SearchResult) CoreInitializer
                .getStorageManager()
                .getMemoryData("KEY_SEARCH_ASSOCIATE_RESULT");

        if (searchAssociateResult != null && searchAssociateResult.keyword.equalsIgnoreCase(keyword)
                && TextUtils.equals(searchAssociateResult.contentType, contentType)) {
            feedback.processFeedback(4, "success", true, searchAssociateResult);
        } else {
            // The keyword is URL-encoded, then Base64-encoded without line breaks, before it is
            // added as the keywords parameter.
            String keywordEncode = Base64.encodeToString(URLEncoder.encode(keyword).getBytes(), Base64.NO_WRAP);
            UrlBuilder urlBuilder = new UrlBuilder()
                    .addParam("keywords", keywordEncode)
                    .addParam("contentType", contentType)
                    .addParam("desc", AppShareManager.getInstance().getRiskAreaCode());
            String url = UrlBuilder.formatUrl(buildServiceUrl("search"),
                    getResString(R.string.search_content), urlBuilder);
            Logger.getInstance().log("SearchHttpRequests", "requestSearchAssociateResult; and url is =>" + url);
            // false makes the task cache under KEY_SEARCH_ASSOCIATE_RESULT, the key this method
            // reads, keeping it apart from requestSearchResult's cache.
            getRequest(url, feedback, 4, new EventTask[]{new SearchResultTask(keyword, contentType, false)});
        }
    }

    public static void requestSearchResult(String keyword, String contentType, EventParams.Feedback feedback) {
        SearchModels.SearchResult searchResult = (SearchModels.SearchResult) CoreInitializer
                .getStorageManager()
                .getMemoryData("KEY_SEARCH_RESULT");
        if (searchResult != null && searchResult.keyword.equalsIgnoreCase(keyword)
                && TextUtils.equals(searchResult.contentType, contentType)) {
            // Shares id 4 with requestAssociateResult, so the id alone does not tell these two
            // replies apart.
            feedback.processFeedback(4, "success", true, searchResult);
        } else {
            String suffix = String.format("%s%s?contentType=%s&desc=%s",
                    getResString(R.string.search_pinyin_result),
                    "/" + keyword,
                    contentType,
                    AppShareManager.getInstance().getRiskAreaCode());
            String url = UrlBuilder.formatUrl(buildServiceUrl("search"), suffix, null);
            Logger.getInstance().log("SearchHttpRequests", "requestSearchResult; and url is =>" + url);
            // true routes the parsed result into KEY_SEARCH_RESULT, the key read above.
            getRequest(url, feedback, 4, new EventTask[]{new SearchResultTask(keyword, contentType, true)});
        }
    }

    private static String buildServiceUrl(String service) {
        return DomainUtil.getDomain(service);
    }

    private static String getResString(@StringRes int resId) {
        return ResManager.getInstance().getString(resId);
    }
}
