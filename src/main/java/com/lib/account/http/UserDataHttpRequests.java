/*
 * Builds and sends the user-center HTTP requests that read, add and delete a user's play history,
 * program collections, column (subject) collections, followed stars and short-video collections,
 * plus a program-update lookup and a cached data refresh. Each method takes the "uc" domain and a
 * path from string resources, adds a userType query parameter via createBaseParams, and passes the
 * URL and a JsonTask parser to an inherited request helper or to AccessTokenHttpRequests. Login
 * state picks the route: logged-in calls have "/kidsEdu/userCenter" rewritten to
 * "/security/kidsEdu/userCenter" and use the access-token requester, while guest calls carry the
 * account, token, device and app-version values from createRequestParams. Parsers get a mode int,
 * and fetch-all parsers also get the id from getAccountId. Star and short-video requests always
 * use the access-token requester, and those that add or delete return early when
 * DeviceInfo.isLoginAccountSyncNeeded() is false.
 */
package com.lib.account.http;

import android.text.TextUtils;

import com.app.tools.SystemInfo;
import com.app.kids.program.LiveReservation;
import com.app.kids.program.RecordDb.HistoryRecord;
import com.app.kids.program.RecordDb.ProgramRecord;
import com.lib.account.AccountManager;
import com.lib.account.R;
import com.lib.am.userdata.parser.DataUpdateTask;
import com.lib.am.userdata.parser.HistoryRecordParser;
import com.lib.am.userdata.parser.ProgramCollectParser;
import com.lib.am.userdata.parser.ShortVideoCollectParser;
import com.lib.am.userdata.parser.StarParser;
import com.lib.am.userdata.parser.SubjectParser;
import com.lib.request.RequestUtils;
import com.lib.service.Logger;
import com.lib.trans.event.EventParams;
import com.lib.trans.event.http.EventTask;
import com.lib.trans.event.http.JsonTask;
import com.lib.util.CacheTimeManager;
import com.lib.util.DeviceInfo;
import com.lib.util.DomainUtil;
import com.lib.util.UrlBuilder;
import com.plugin.res.ResManager;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stateless holder of static request builders; getRequest, postRequest and execute are called
 * unqualified, so they come from RequestUtils.
 */
public class UserDataHttpRequests extends RequestUtils {
    /**
     * Prefix for every log line written here, so request URLs can be found in the log.
     */
    private static final String TAG = "AccountMember-UserDataHttpRequests";

    /**
     * 获取全部历史记录
     */
    public static void requestAllHistory(EventParams.Feedback feedback) {
        // Only userType is put on the query here; guest account values are appended later inside
        // sendUserCenterRequest.
        String url = UrlBuilder.formatUrl(DomainUtil.getDomain("uc"), ResManager.getInstance().getString(R.string.action_history_get), createBaseParams());
        // Mode.THREE is the mode every fetch-all call here uses. The parser also gets the id from
        // getAccountId, which falls back to the Wi-Fi MAC when there is no user id.
        HistoryRecordParser parser = new HistoryRecordParser(Mode.THREE);
        parser.setAccountId(getAccountId());
        Logger.getInstance().log(TAG, "requestAllHistory URL:" + url);
        sendUserCenterRequest(url, parser, feedback);
    }

    /**
     * 添加历史记录 HistoryRecord
     */
    public static void requestAddHistory(HistoryRecord record, EventParams.Feedback feedback) {
        JSONObject object = new JSONObject();
        String data = "";
        // If any put throws, the exception is logged and data stays "", but postAddHistory is
        // still called with that empty string.
        try {
            object.put("sid", record.sid);
            // formatTime gives "" when dateTime is 0 or negative, so an unset time is sent as an
            // empty string.
            object.put("dateTime", formatTime(record.dateTime, "yyyy-MM-dd HH:mm:ss"));
            object.put("episodeSid", record.episodeSid);
            object.put("episode", record.episode);
            object.put("playOver", record.playOver);
            object.put("second", record.second);
            object.put("totalSecond", record.totalSecond);
            object.put("browseEpisode", record.browseEpisode);
            // Appending "" sends playerType as a JSON string, whatever its numeric type on the
            // record.
            object.put("playerType", record.playerType + "");
            object.put("source", record.source);

            data = object.toString();
        } catch (Exception e) {
            Logger.getInstance().log(TAG, "requestAddHistory, exception: " + e.toString());
        }

        postAddHistory(data, feedback);
    }

    /**
     * 添加历史记录 ProgramRecord
     */
    public static void requestAddHistoryEntry(ProgramRecord record, EventParams.Feedback feedback) {
        // Sends the same field set as requestAddHistory, read from a ProgramRecord; here an
        // exception is swallowed without logging, and the post still goes out.
        JSONObject object = new JSONObject();
        String data = "";
        try {
            object.put("sid", record.sid);
            object.put("dateTime", formatTime(record.dateTime, "yyyy-MM-dd HH:mm:ss"));
            object.put("episodeSid", record.episodeSid);
            object.put("episode", record.episode);
            object.put("playOver", record.playOver);
            object.put("second", record.second);
            object.put("totalSecond", record.totalSecond);
            object.put("browseEpisode", record.browseEpisode);
            object.put("playerType", record.playerType + "");
            object.put("source", record.source);

            data = object.toString();
        } catch (Exception e) {
        }

        postAddHistory(data, feedback);
    }

    /**
     * Unlike the other calls, this one sends a form POST. The JSON string travels in the "data"
     * body field together with the account values.
     */
    public static void postAddHistory(String data, EventParams.Feedback feedback) {
        // A null builder leaves the URL without a query, so userType travels in the body instead.
        String url = UrlBuilder.formatUrl(DomainUtil.getDomain("uc"), ResManager.getInstance().getString(R.string.action_history_add), null);
        Logger.getInstance().log(TAG, "requestAddHistory URL:" + url);
        Map<String, String> params = createRequestParams();
        // The single-argument URLEncoder.encode uses the platform default charset and throws
        // NullPointerException on null, so data must not be null.
        params.put("data", URLEncoder.encode(data));
        params.put("userType", AccountManager.getInstance().isLoggedIn() ? "1" : "0");
        // Mode 0 matches the type 0 used for add operations elsewhere in this class.
        HistoryRecordParser parser = new HistoryRecordParser(0);
        if (AccountManager.getInstance().isLoggedIn()) {
            // Same path rewrite as sendUserCenterRequest. Here the form params are passed to the
            // access-token requester, with 2 as the last argument where the other calls pass null
            // and 1.
            url = url.replace("/kidsEdu/userCenter", "/security/kidsEdu/userCenter");
            AccessTokenHttpRequests.buildCommonParams().request(url, params, parser, feedback, 2);
        } else {
            // Guest path: the body already holds accountId, accessToken, deviceId and appVersion
            // from createRequestParams.
            postRequest(url, params, feedback, 0, parser);
        }
    }

    /**
     * 删除历史记录
     *
     * @param sid 为""时删除全部历史记录
     */
    public static void requestDeleteHistory(String sid, EventParams.Feedback feedback) {
        UrlBuilder builder = createBaseParams();
        // TextUtils.isEmpty is true for null and "". For example, sid "" sends only type=1 (ALL),
        // while sid "abc" sends sid=abc and type=0 (SINGLE).
        if (TextUtils.isEmpty(sid)) {
            builder.addParam("type", DeleteType.ALL);
        } else {
            builder.addParam("sid", sid);
            builder.addParam("type", DeleteType.SINGLE);
        }
        String url = UrlBuilder.formatUrl(DomainUtil.getDomain("uc"), ResManager.getInstance().getString(R.string.action_history_delete), builder);
        Logger.getInstance().log(TAG, "requestDeleteHistory URL:" + url);
        // Mode 1 pairs with delete operations, like type 1 in the collect methods.
        sendUserCenterRequest(url, new HistoryRecordParser(1), feedback);
    }

    /**
     * 获取全部栏目收藏记录
     */
    public static void requestAllSubject(EventParams.Feedback feedback) {
        String url = UrlBuilder.formatUrl(DomainUtil.getDomain("uc"), ResManager.getInstance().getString(R.string.action_subject_get), createBaseParams());
        Logger.getInstance().log(TAG, "requestAllSubject URL:" + url);
        // Fetch-all uses Mode.THREE with the account id, as for history.
        SubjectParser parser = new SubjectParser(Mode.THREE);
        parser.setAccountId(getAccountId());
        sendUserCenterRequest(url, parser, feedback);
    }

    /**
     * 栏目收藏‘加’‘减’操作
     *
     * @param flag 添加 flag=true，删除 flag=false
     */
    public static void requestSubjectCollectOperation(boolean flag, String code, EventParams.Feedback feedback) {
        String url;
        int type;
        // true uses the add path with only code. false uses the delete path with code and type
        // SINGLE. The parser mode follows: 0 for add, 1 for delete.
        if (flag) {
            type = 0;
            url = UrlBuilder.formatUrl(DomainUtil.getDomain("uc"), ResManager.getInstance().getString(R.string.action_subject_add), createBaseParams()
                    .addParam("code", code));
        } else {
            type = 1;
            url = UrlBuilder.formatUrl(DomainUtil.getDomain("uc"), ResManager.getInstance().getString(R.string.action_subject_delete), createBaseParams()
                    .addParam("code", code).addParam("type", DeleteType.SINGLE));
        }
        Logger.getInstance().log(TAG, "requestSubjectCollectOperation URL:" + url);
        sendUserCenterRequest(url, new SubjectParser(type), feedback);
    }

    /**
     * 删除全部栏目收藏记录
     */
    public static void requestDeleteAllSubjectCollect(EventParams.Feedback feedback) {
        String url = UrlBuilder.formatUrl(DomainUtil.getDomain("uc"), ResManager.getInstance().getString(R.string.action_subject_delete), createBaseParams()
                .addParam("type", DeleteType.ALL));
        Logger.getInstance().log(TAG, "requestDeleteAllSubjectCollect URL:" + url);
        // Mode.TWO marks a delete-all result for the parser.
        sendUserCenterRequest(url, new SubjectParser(Mode.TWO), feedback);
    }

    /**
     * 获取全部收藏记录
     */
    public static void requestAllCollect(EventParams.Feedback feedback) {
        String url = UrlBuilder.formatUrl(DomainUtil.getDomain("uc"), ResManager.getInstance().getString(R.string.action_collect_get), createBaseParams());
        Logger.getInstance().log(TAG, "requestAllCollect URL:" + url);
        ProgramCollectParser parser = new ProgramCollectParser(Mode.THREE);
        parser.setAccountId(getAccountId());
        sendUserCenterRequest(url, parser, feedback);
    }

    /**
     * 收藏‘加’‘减’操作
     *
     * @param flag 添加 flag=true，删除 flag=false
     */
    public static void requestCollectOperation(boolean flag, String sid, String browseEpisode, EventParams.Feedback feedback) {
        String url;
        UrlBuilder builder = createBaseParams();
        // sid is sent in both cases; browseEpisode is added only when collecting.
        builder.addParam("sid", sid);
        int type;
        if (flag) {
            type = 0;
            builder.addParam("browseEpisode", browseEpisode);
            url = UrlBuilder.formatUrl(DomainUtil.getDomain("uc"), ResManager.getInstance().getString(R.string.action_collect_add), builder);
        } else {
            type = 1;
            url = UrlBuilder.formatUrl(DomainUtil.getDomain("uc"), ResManager.getInstance().getString(R.string.action_collect_delete), builder.addParam
                    ("type", DeleteType.SINGLE));
        }
        Logger.getInstance().log(TAG, "requestCollectOperation URL:" + url);
        sendUserCenterRequest(url, new ProgramCollectParser(type), feedback);
    }

    /**
     * 删除全部收藏记录
     */
    public static void requestDeleteAllCollect(EventParams.Feedback feedback) {
        String url = UrlBuilder.formatUrl(DomainUtil.getDomain("uc"), ResManager.getInstance().getString(R.string.action_collect_delete), createBaseParams()
                .addParam("type", DeleteType.ALL));
        // Uses the same delete path as a single removal; type=ALL with no sid clears every
        // collected program.
        sendUserCenterRequest(url, new ProgramCollectParser(Mode.TWO), feedback);
    }

    /**
     * 获取全部关注
     */
    public static void requestAllStar(EventParams.Feedback feedback) {
        String url = UrlBuilder.formatUrl(DomainUtil.getDomain("uc"), ResManager.getInstance().getString(R.string.action_star_get), createBaseParams());
        Logger.getInstance().log(TAG, "requestAllStar URL:" + url);
        StarParser parser = new StarParser(Mode.THREE);
        parser.setAccountId(getAccountId());
        // No login check and no path rewrite here: even for guests, the request goes through the
        // access-token requester with no extra params.
        AccessTokenHttpRequests.buildCommonParams().request(url, null, parser, feedback, 1);
    }

    /**
     * 添加关注
     */
    public static void requestAddStar(String name, String icon, String icon2, String sid, EventParams.Feedback feedback) {
        // Returning here means the feedback is never called, so callers must not wait on it when
        // sync is off.
        if (!DeviceInfo.isLoginAccountSyncNeeded()) {
            Logger.getInstance().log(TAG, "requestAddStar no need sync data.");
            return;
        }
        String url = UrlBuilder.formatUrl(DomainUtil.getDomain("uc"), ResManager.getInstance().getString(R.string.action_star_add),
                createBaseParams().addParam("name", URLEncoder.encode(name)).addParam("sid", sid).addParam("icon", icon).addParam("icon2", icon2));
        Logger.getInstance().log(TAG, "requestAddStar URL:" + url);
        AccessTokenHttpRequests.buildCommonParams().request(url, null, new StarParser(0), feedback, 1);
    }

    /**
     * 删除全部关注
     */
    public static void requestDeleteAllStar(EventParams.Feedback feedback) {
        if (!DeviceInfo.isLoginAccountSyncNeeded()) {
            Logger.getInstance().log(TAG, "requestDeleteAllStar no need sync data.");
            return;
        }
        String url = UrlBuilder.formatUrl(DomainUtil.getDomain("uc"), ResManager.getInstance().getString(R.string.action_star_delete), createBaseParams()
                .addParam("type", DeleteType.ALL));
        Logger.getInstance().log(TAG, "requestDeleteAllStar URL:" + url);
        // Mode.TWO with type=ALL removes all stars in one request.
        AccessTokenHttpRequests.buildCommonParams().request(url, null, new StarParser(Mode.TWO), feedback, 1);
    }

    /**
     * 删除关注
     */
    public static void requestDeleteStar(String name, String sid, EventParams.Feedback feedback) {
        if (!DeviceInfo.isLoginAccountSyncNeeded()) {
            Logger.getInstance().log(TAG, "requestDeleteStar no need sync data.");
            return;
        }
        String url = UrlBuilder.formatUrl(DomainUtil.getDomain("uc"), ResManager.getInstance().getString(R.string.action_star_delete), createBaseParams()
                .addParam("name", URLEncoder.encode(name)).addParam("sid", sid).addParam("type", DeleteType.SINGLE));
        Logger.getInstance().log(TAG, "requestDeleteStar URL:" + url);
        // A single star removal uses Mode.ONE, while star add uses mode 0.
        AccessTokenHttpRequests.buildCommonParams().request(url, null, new StarParser(Mode.ONE), feedback, 1);
    }


    public static void onLoginEvent(LiveReservation event) {
    }

    public static void onLogoutEvent(LiveReservation event) {
    }

    /**
     * 获取所有收藏的内容
     */
    public static void requestAllShortVideoCollect(String contentType, EventParams.Feedback feedback) {
        String url = UrlBuilder.formatUrl(DomainUtil.getDomain("uc"), ResManager.getInstance().getString(R.string.action_collect_shortVideo_get),
                createBaseParams().addParam("contentType", contentType));
        Logger.getInstance().log(TAG, "requestAllShortVideoCollect URL:" + url);
        // The parser is keyed by contentType as well as mode, so each content type is fetched and
        // parsed separately.
        ShortVideoCollectParser parser = new ShortVideoCollectParser(contentType, Mode.THREE);
        parser.setAccountId(getAccountId());
        AccessTokenHttpRequests.buildCommonParams().request(url, null, parser, feedback, 1);
    }

    /**
     * 收藏短视频
     */
    public static void requestShortVideoCollectOperation(boolean collect, String sid, String title, String picUrl, String source, String contentType, String singer) {
        // As with the star writes, nothing is sent and no callback fires when sync is not needed.
        if (!DeviceInfo.isLoginAccountSyncNeeded()) {
            Logger.getInstance().log(TAG, "requestShortVideoCollectOperation no need sync data.");
            return;
        }
        String url;
        int type;
        if (collect) {
            type = 0;
            // title, picUrl and singer go through URLEncoder.encode, which throws
            // NullPointerException on null, so these three must be non-null when collecting.
            url = UrlBuilder.formatUrl(DomainUtil.getDomain("uc"), ResManager.getInstance().getString(R.string.action_collect_shortVideo_add), createBaseParams()
                    .addParam("sid", sid).addParam("title", URLEncoder.encode(title))
                    .addParam("icon", URLEncoder.encode(picUrl)).addParam("source", source)
                    .addParam("contentType", contentType).addParam("singer", URLEncoder.encode(singer)));
        } else {
            type = 1;
            url = UrlBuilder.formatUrl(DomainUtil.getDomain("uc"), ResManager.getInstance().getString(R.string.action_collect_shortVideo_delete), createBaseParams()
                    .addParam("sid", sid).addParam("type", DeleteType.SINGLE).addParam("contentType", contentType));
        }
        Logger.getInstance().log(TAG, "requestCollectOperation URL:" + url);
        // Feedback is passed as null, so callers get no result callback for this operation.
        AccessTokenHttpRequests.buildCommonParams().request(url, null, new ShortVideoCollectParser(contentType, type), null, 1);
    }

    /**
     * 删除全部对应类型的短视频收藏
     */
    public static void requestDeleteAllShortVideoCollect(String contentType, EventParams.Feedback feedback) {
        if (!DeviceInfo.isLoginAccountSyncNeeded()) {
            Logger.getInstance().log(TAG, "requestShortVideoCollectOperation no need sync data.");
            return;
        }
        String url = UrlBuilder.formatUrl(DomainUtil.getDomain("uc"), ResManager.getInstance().getString(R.string.action_collect_shortVideo_delete), createBaseParams()
                .addParam("type", DeleteType.ALL).addParam("contentType", contentType));
        // contentType limits the delete-all to one kind of short-video collection.
        AccessTokenHttpRequests.buildCommonParams().request(url, null, new ShortVideoCollectParser(contentType, Mode.TWO), feedback, 1);
    }

    /**
     * 获取指定节目更新列表
     */
    public static void requestProgramUpdateList(String sidList, EventParams.Feedback feedback, int mode) {
        // Skips the request for null, "" or the empty JSON array "[]". In each of these cases the
        // feedback is not called.
        if ("[]".equals(sidList) || TextUtils.isEmpty(sidList)) {
            Logger.getInstance().log(TAG, "requestProgramUpdateList, sidList is empty.");
            return;
        }
        // Uses the "vodkids" domain and a fresh UrlBuilder, so no userType or account values are
        // sent; sidList is URL-encoded whole.
        String url = UrlBuilder.formatUrl(DomainUtil.getDomain("vodkids"), ResManager.getInstance().getString(R.string.service_request_program_update_list), new UrlBuilder().addParam("sids", URLEncoder.encode(sidList)));
        Logger.getInstance().log(TAG, "requestProgramUpdateList URL:" + url);

        // mode picks the parser: Mode.ONE gives HistoryRecordParser(4) and Mode.TWO gives
        // ProgramCollectParser(4). Any other value, such as Mode.THREE, sends no request at all.
        if (mode == Mode.ONE) {
            getRequest(url, feedback, new EventTask[]{new HistoryRecordParser(4)});
        } else if (mode == Mode.TWO) {
            getRequest(url, feedback, new EventTask[]{new ProgramCollectParser(4)});
        }
    }

    /**
     * 数据更新
     */
    public static void requestDataUpdate(String tabId) {
        Logger.getInstance().log(TAG, "requestDataUpdate start");
        // Runs DataUpdateTask, with no feedback, only when CacheTimeManager reports tabId as not
        // fresh under the limit 30; otherwise nothing is sent.
        if (!CacheTimeManager.getInstance().isFresh(tabId, 30)) {
            Logger.getInstance().log(TAG, "requestDataUpdate data is invalidate");
            execute(null, new EventTask[]{new DataUpdateTask(tabId)});
        }
    }

    // Logged-in users go through the security user center; others send the account params as query
    private static void sendUserCenterRequest(String url, JsonTask parser, EventParams.Feedback feedback) {
        if (AccountManager.getInstance().isLoggedIn()) {
            // The replace only changes URLs that contain the "/kidsEdu/userCenter" segment. The
            // rewritten URL is sent with null params and 1 as the last argument.
            url = url.replace("/kidsEdu/userCenter", "/security/kidsEdu/userCenter");
            AccessTokenHttpRequests.buildCommonParams().request(url, null, parser, feedback, 1);
        } else {
            // For guests, accountId, accessToken, deviceId and appVersion are appended to the
            // query of the URL.
            url = UrlBuilder.appendQuery(url, createRequestParams());
            getRequest(url, feedback, new EventTask[]{parser});
        }
    }

    /**
     * Every user-center builder here starts from this builder: userType is "1" when logged in and
     * "0" otherwise, read at call time.
     */
    public static UrlBuilder createBaseParams() {
        return new UrlBuilder().addParam("userType", AccountManager.getInstance().isLoggedIn() ? "1" : "0");
    }

    /**
     * These values are sent as form or query parameters by the callers here, not as HTTP headers.
     */
    private static Map<String, String> createRequestParams() {
        // A new map on each call lets postAddHistory add data and userType without affecting other
        // requests.
        Map<String, String> params = new HashMap<>();
        params.put("accountId", DeviceInfo.getAccountId());
        params.put("accessToken", DeviceInfo.getAccessToken());
        params.put("deviceId", DeviceInfo.getDeviceId());
        params.put("appVersion", SystemInfo.getVersionName(DeviceInfo.getContext()));

        return params;
    }

    private static String getAccountId() {
        String id = DeviceInfo.getUserId();
        // A null or empty user id falls back to the Wi-Fi MAC. For example, userId "" gives the
        // MAC string, and userId "u1" gives "u1".
        return TextUtils.isEmpty(id) ? DeviceInfo.getWifiMac() : id;
    }

    private static String formatTime(long time, String format) {
        String result = "";
        // A new SimpleDateFormat per call, using the default locale and time zone; time 0 or
        // negative skips formatting and returns "".
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        if (time > 0) {
            try {
                result = sdf.format(new Date(time));
            } catch (Exception e) {
                e.printStackTrace();
                Logger.getInstance().log(TAG, "FormatTime, exception: " + e.toString());
            }
        }

        return result;
    }


    /**
     * Values sent as the "type" query parameter of delete requests: SINGLE ("0") removes one item
     * named by sid, code or name, and ALL ("1") clears the whole list.
     */
    private static class DeleteType {
        public static final String SINGLE = "0";
        public static final String ALL = "1";
    }

    /**
     * Parser modes shared with callers: THREE for fetch-all, TWO for delete-all, ONE for a single
     * star removal. In requestProgramUpdateList, ONE and TWO pick the history or collect parser.
     */
    public static class Mode {
        public static final int ONE = 1;
        public static final int TWO = 2;
        public static final int THREE = 3;
    }
}
