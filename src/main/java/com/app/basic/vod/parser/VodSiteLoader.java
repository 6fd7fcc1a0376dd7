/*
 * Static helpers that load data for a ChannelEntry, chosen by the entry's itemType. They read
 * shared memory caches first and otherwise build a URL on the "vodkids" domain. The request goes
 * through getRequest with a parser task, and that task fills the caches. loadSiteTree serves the
 * site tree from "KEY_PROGSITE_LIST" or requests it and parses it with SiteTreeParser.
 * dispatchSite first looks for a cached page in "KEY_LIST_PROG" under siteCode followed by
 * contentType, then switches on itemType. canOpenSite reports whether the cached data a type needs
 * is already in memory. Results reach the caller through Feedback.processFeedback, whose first
 * argument is the page number the caller passed in.
 */
package com.app.basic.vod.parser;

import android.content.Context;
import android.text.TextUtils;

import com.app.basic.BasicTrackReporter;
import com.app.basic.R;
import com.app.kids.program.LiveReservation;
import com.app.tools.SystemInfo;
import com.lib.app.model.AppConstants.ChannelRecord;
import com.lib.app.model.AppConstants.ChannelRecord.ChannelEntry;
import com.lib.app.model.AppConstants.RouterInfo;
import com.lib.core.CoreInitializer;
import com.lib.request.RequestUtils;
import com.lib.share.AppShareManager;
import com.lib.trans.event.EventParams;
import com.lib.trans.event.http.EventTask;
import com.lib.util.DeviceInfo;
import com.lib.util.DomainUtil;
import com.lib.util.UrlBuilder;
import com.quadarix.android.App;
import com.plugin.res.ResManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VodSiteLoader extends RequestUtils {
    /**
     * The pageSize value that buildListQuery sends.
     */
    public static final int PAGE_SIZE = 50;

    /**
     * If the stored tree has a record under this exact contentType, the feedback gets it straight
     * away with success true and no request is made.
     */
    static public void loadSiteTree(String contentType, EventParams.Feedback feedback, int fromPage) {
        Object temObj = CoreInitializer.getStorageManager().getMemoryData("KEY_PROGSITE_LIST");
        if (temObj != null) {
            ChannelRecord progSite = ((Map<String, ChannelRecord>) temObj).get(contentType);
            if (progSite != null) {
                feedback.processFeedback(fromPage, "", true, progSite);
                return;
            }
        }

        // The service path comes from a resource string appended to the domain. formatUrl then
        // adds contentType, the risk-area code and the app version.
        String urlFormat = DomainUtil.getDomain("vodkids") + ResManager.getInstance().getString(R.string.site_tree);

        UrlBuilder params = new UrlBuilder();
        params.addParam("contentType", contentType);
        params.addParam("desc", AppShareManager.getInstance().getRiskAreaCode());
        params.addParam("appVersion", DeviceInfo.getAppVersion(App.instance));
        String url = UrlBuilder.formatUrl(urlFormat, params);

        // SiteTreeParser runs on the response and saves the map that the cache check above reads
        // on later calls.
        getRequest(url, feedback, fromPage, new EventTask[]{new SiteTreeParser()});

    }

    static public void openSite(Context context, int pageId, String url, ChannelEntry site, EventParams.Feedback feedback) {

    }

    /**
     * Builds "domain + service + ? + options". For example, service "/list" with options
     * "pageSize=50&…" gives "<domain>/list?pageSize=50&…". The ProgramListParser is given siteCode
     * and contentType. Callers pass their fromPage as pageId, and that value comes back in the
     * feedback.
     */
    private static void requestSiteUrl(ChannelEntry site, String service, String options, EventParams.Feedback feedback, int pageId) {
        String url = String.format("%s%s?%s", DomainUtil.getDomain("vodkids"), service, options);

        getRequest(url, feedback, pageId, new EventTask[]{new ProgramListParser(site.siteCode, site.contentType)});

    }

    private static void bindSiteEmpty(String service, ChannelEntry site, EventParams.Feedback callBack, int pageId) {

    }

    private static void buildPageParams(ChannelEntry site, Context context, int pageId, EventParams.Feedback feedback, int fromPage) {

        Map<String, String> extraParams = new HashMap<String, String>();
        extraParams.put("contentType", site.contentType);
        extraParams.put("pageSize", "72");
        extraParams.put("pageIndex", pageId + "");
    }

    private static void executeSite(ChannelEntry site, EventParams.Feedback feedback, int fromPage) {
        // CachedListTask runs through execute with the entry, so no URL is built for this type.
        execute(site, feedback, fromPage, new CachedListTask());
    }

    private static void requestRecommendation(ChannelEntry site, Context context, EventParams.Feedback feedback, int fromPage) {
        String pattern = context.getString(R.string.service_recommendation);

        UrlBuilder params = new UrlBuilder();
        params.addParam("code", site.siteCode);
        params.addParam("desc", AppShareManager.getInstance().getRiskAreaCode());
        UrlBuilder.formatUrl(DomainUtil.getDomain("vodkids"), pattern, params);
    }

    /**
     * Without reservation, the site code becomes the "types" parameter and the response is parsed
     * as a live list. With reservation, no "types" parameter is sent and the parser stores the
     * forecast list instead. Both branches report through the same feedback and page number.
     */
    private static void requestWebcast(ChannelEntry site, String servie, EventParams.Feedback feedback, boolean reservation, int pageId) {
        String url = null;

        if (!reservation) {
            String sId = trimSiteCode(site.siteCode);

            UrlBuilder params = new UrlBuilder();
            params.addParam("types", sId);
            params.addParam("desc", AppShareManager.getInstance().getRiskAreaCode());
            url = UrlBuilder.formatUrl(DomainUtil.getDomain("vodkids"), servie, params);
            WebCastParser task = new WebCastParser(reservation, site.siteCode, site.contentType);

            getRequest(url, feedback, pageId, new EventTask[]{task});
        } else {
            // WebCastParser stores the forecast list under "yuyue". Once it is there, this path
            // reports success with a null result and never asks again.
            if (CoreInitializer.getStorageManager().getMemoryData("yuyue") != null) {
                feedback.processFeedback(pageId, "", true, null);
                return;
            }

            UrlBuilder params = new UrlBuilder();
            params.addParam("desc", AppShareManager.getInstance().getRiskAreaCode());
            url = UrlBuilder.formatUrl(DomainUtil.getDomain("vodkids"), servie, params);

            // The flag is always true in this branch, so the parser stores the response as a
            // forecast list.
            WebCastParser task = new WebCastParser(true, site.siteCode, site.contentType);
            getRequest(url, feedback, pageId, new EventTask[]{task});
        }
    }

    /**
     * Builds the same request as the non-reservation branch of requestWebcast, using the service
     * path the caller passes in.
     */
    private static void requestTypedList(ChannelEntry site, String servie, EventParams.Feedback feedback, int pageId) {
        String sId = trimSiteCode(site.siteCode);

        UrlBuilder params = new UrlBuilder();
        params.addParam("types", sId);
        params.addParam("desc", AppShareManager.getInstance().getRiskAreaCode());
        String url = UrlBuilder.formatUrl(DomainUtil.getDomain("vodkids"), servie, params);

        getRequest(url, feedback, pageId, new EventTask[]{new WebCastParser(false, site.siteCode, site.contentType)});
    }

    private static void requestSubjects(ChannelEntry site, Context context, EventParams.Feedback feedback, int pageId) {
        String title = context.getString(R.string.news_info_subjects);
        // The title is read from resources and handed to SubjectGameListTask. That task fills the
        // list caches from the local database, not from the network.
        execute(site, feedback, pageId, new SubjectGameListTask(site, title));
    }

    /** Turns "a_b" style site codes into the comma separated "types" parameter. */
    private static String trimSiteCode(String siteCode) {
        // Null, empty or underscore-free codes are returned unchanged. For example, "12_34_56"
        // becomes "12,34,56".
        if (TextUtils.isEmpty(siteCode) || !siteCode.contains("_"))
            return siteCode;

        return siteCode.replace("_", ",");
    }

    private static void requestChannel(ChannelEntry site, String service, EventParams.Feedback callBack, int pageId) {
        UrlBuilder queryParams = new UrlBuilder();
        queryParams.addParam("ver", SystemInfo.getVersion(App.instance));
        queryParams.addParam("liveType", "0");
        queryParams.addParam("aop", 2);
        queryParams.addParam("aoc", 129);
        queryParams.addParam("aot", "020101");
        queryParams.addParam("channelGroupCode", site.siteCode);

        String url = UrlBuilder.formatUrl(DomainUtil.getDomain("vodkids"), service, queryParams);

        // The feedback gets success true with the entry itself as the result.
        callBack.processFeedback(pageId, "", true, site);
    }

    private static void requestRecommendRec(ChannelEntry site, EventParams.Feedback feedback, int fromPage, String service) {
        // siteCode has the form code^version. "home^3" gives code "home" and version "3", while
        // "home" alone uses version "1". split takes a regular expression, so the caret must be
        // escaped.
        String[] codes = site.siteCode.split("\\^");

        Object temObj = CoreInitializer.getStorageManager().getMemoryData("rec");

        if (temObj != null) {
            Map list = (Map) temObj;
            if (list != null && list.get(codes[0]) != null && feedback != null) {
                // On a cache hit the feedback receives the whole "rec" map, not just the entry for
                // this code. Callers look the entry up by code themselves.
                feedback.processFeedback(fromPage, "", true, temObj);

                return;
            }
        }

        String version;
        if (codes.length > 1) {
            version = codes[1];
        } else {
            version = "1";
        }
        // The code is appended to the shared path list only when a network request is about to be
        // made. Cache hits return before this.
        BasicTrackReporter.pathList.add(codes[0]);
        UrlBuilder query = new UrlBuilder();
        query.addParam("code", codes[0]);
        query.addParam("version", version);
        query.addParam("desc", AppShareManager.getInstance().getRiskAreaCode());
        query.addParam("appVersion", DeviceInfo.getAppVersion(App.instance));

        String url = UrlBuilder.formatUrl(DomainUtil.getDomain("vodkids"), service, query);

        // HomeRecommendTask gets the bare code and the full siteCode.
        getRequest(url, feedback, fromPage, new EventTask[]{new HomeRecommendTask(codes[0], site.siteCode)});
    }

    private static void handleSiteAction(Context context, String action, ChannelEntry site, int pageId, EventParams.Feedback feedback, int fromPage) {

    }

    /**
     * Types 0, 1, 3, 4, 5, 7, 31 and 33 need page 1 under siteCode followed by contentType in
     * "KEY_LIST_PROG". Type 32 needs the "yuyue" forecast list, and type 36 needs a "rec" entry
     * for the part of siteCode before '^'. Type 38 is always openable, and every other type
     * returns false.
     */
    public static boolean canOpenSite(ChannelEntry site) {
        switch (site.itemType) {
            case 0:
            case 1:
            case 3:
            case 4:
            case 5:
            case 7:
            case 31:
            case 33: {
                Map<String, Map<Integer, ArrayList<RouterInfo>>> pagesMap = (Map<String, Map<Integer, ArrayList<RouterInfo>>>) CoreInitializer.getStorageManager().getMemoryData("KEY_LIST_PROG");
                if (pagesMap != null) {
                    Map<Integer, ArrayList<RouterInfo>> siteVideos = pagesMap.get(site.siteCode + site.contentType);

                    if (siteVideos != null && siteVideos.get(1) != null) {
                        return true;
                    }
                }
                break;
            }
            case 32: {
                if (CoreInitializer.getStorageManager().getMemoryData("yuyue") != null) {
                    return true;
                }
                break;
            }
            case 36: {
                String[] codes = site.siteCode.split("\\^");
                Object temObj = CoreInitializer.getStorageManager().getMemoryData("rec");
                if (temObj != null && ((Map) temObj).get(codes[0]) != null) {
                    return true;
                }
                break;
            }
            case 38:
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * A null feedback makes the whole call a no-op. pageId picks the cached page and the list page
     * to request, while fromPage is passed to the request helpers as their page number and comes
     * back in the feedback.
     */
    public static void dispatchSite(Context context, String source, ChannelEntry site, int pageId, EventParams.Feedback feedback, int fromPage) {
        if (feedback != null) {
            Object temObj = CoreInitializer.getStorageManager().getMemoryData("KEY_LIST_PROG");
            // Type 7 skips the cache and always runs again. For other types, a non-empty cached
            // page reports success with the siteCode as the result and makes no request.
            if (temObj != null && site.itemType != 7) {
                Map<Integer, ArrayList<RouterInfo>> pagesMap = ((Map<String, Map<Integer, ArrayList<RouterInfo>>>) temObj).get(site.siteCode + site.contentType);

                if (pagesMap != null) {
                    ArrayList<RouterInfo> temList = pagesMap.get(pageId);

                    if (temList != null && temList.size() > 0) {
                        feedback.processFeedback(fromPage, "", true, site.siteCode);
                        return;
                    }
                }
            }

            switch (site.itemType) {
                case 0:
                case 1:
                case 3:

                    // Types 0, 1 and 3 use one list service with a query that leaves out
                    // contentType. Type 4 uses another service and includes contentType.
                    requestSiteUrl(site, context.getString(R.string.vod_listProg_other),
                            buildListQuery(site, pageId, false), feedback, fromPage);

                    break;
                case 4: {
                    requestSiteUrl(site, context.getString(R.string.vod_listProg_bianpai),
                            buildListQuery(site, pageId, true), feedback, fromPage);
                    break;
                }
                case 5: {
                    buildPageParams(site, context, pageId, feedback, fromPage);
                    break;
                }
                case 7: {
                    executeSite(site, feedback, fromPage);
                    break;
                }
                case 18:
                    // Types 18, 34, 39, 40 and any type without a case report failure with a null
                    // result.
                    feedback.processFeedback(fromPage, "", false, null);
                    break;
                case 31: {
                    requestWebcast(site, context.getString(R.string.webcast_listProg), feedback, false, fromPage);
                    break;
                }
                case 32:
                    requestWebcast(site, context.getString(R.string.webcast_listProg_preview), feedback, true, fromPage);
                    break;
                case 33:
                    requestTypedList(site, context.getString(R.string.webcast_secondLevel_listProg), feedback, fromPage);
                    break;
                case 34:
                    feedback.processFeedback(fromPage, "", false, null);
                    break;
                case 35:
                    break;
                case 36:
                    // The page-detail service returns recommendation data. requestRecommendRec may
                    // answer from the "rec" cache instead.
                    requestRecommendRec(site, feedback, fromPage, context.getString(R.string.page_detail));
                    break;
                case 37:
                case 44:
                    handleSiteAction(context, source, site, pageId, feedback, fromPage);
                    break;
                case 38:
                    requestChannel(site, context.getString(R.string.live_channelUrl), feedback, fromPage);
                    break;
                case 39:
                case 40:
                    feedback.processFeedback(fromPage, "", false, null);
                    break;
                case 41:
                    bindSiteEmpty(context.getString(R.string.shop_site_list), site, feedback, fromPage);
                    break;
                default:
                    feedback.processFeedback(fromPage, "", false, null);
                    break;
            }
        }
    }

    /**
     * With addConType true, contentType "movie", page 2, code "c9" and type 4, the query is
     * "contentType=movie&pageSize=50&pageIndex=2&code=c9&type=4&desc=…&appVersion=…". With the
     * flag false the query starts at pageSize.
     */
    private static String buildListQuery(ChannelEntry site, int pageId, boolean addConType) {
        StringBuffer buffer = new StringBuffer();
        if (addConType) {
            buffer.append("contentType=").append(site.contentType);
            buffer.append("&");
        }
        buffer.append("pageSize=").append(PAGE_SIZE);
        buffer.append("&pageIndex=").append(pageId);
        buffer.append("&code=").append(site.siteCode);
        buffer.append("&type=").append(site.itemType);

        buffer.append("&" + "desc=" + AppShareManager.getInstance().getRiskAreaCode());
        buffer.append("&appVersion=").append(DeviceInfo.getAppVersion(App.instance));

        return buffer.toString();
    }

    public static void requestSubscribe(LiveReservation entity, boolean needSubscribe, String api) {
        // CollectToggleTask runs with no feedback, so the caller is not told how the request
        // ended.
        execute(null, new EventTask[]{new CollectToggleTask(entity, needSubscribe, api)});
    }
}
