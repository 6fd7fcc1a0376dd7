/*
 * Fetches a star's detail data and follower count over HTTP, passing each reply to a parsing task
 * (StarInfoTask or StarFollowTask) and then to the caller's feedback. loadStar first checks the
 * in-memory map that StarInfoTask saves under ALL_DATA_KEY, and answers from it without a request
 * when the star is found. Both requests encode the star name as Base64 of its URL-encoded form,
 * and each resolves its host per module through DomainUtil.
 */
package com.app.basic.star.detail;

import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.Base64;

import com.app.basic.R;
import com.app.basic.star.home.analytics.StarDetailInfo;
import com.lib.account.AccountManager;
import com.lib.core.CoreInitializer;
import com.lib.request.RequestUtils;
import com.lib.share.AppShareManager;
import com.lib.trans.event.EventParams;
import com.lib.trans.event.http.EventTask;
import com.lib.util.DeviceInfo;
import com.lib.util.DomainUtil;
import com.lib.util.UrlBuilder;
import com.plugin.res.ResManager;

import java.net.URLEncoder;
import java.util.Map;

public class StarApi extends RequestUtils {

    /**
     * The cache key is sid when it is non-empty and name otherwise, the same rule StarInfoTask
     * uses when saving. A hit calls feedback synchronously with the cached StarDetailData and
     * skips the network.
     */
    public static void loadStar(String name, String sid, EventParams.Feedback feedback) {
        Map<String, StarDetailInfo.StarDetailData> allData = (Map<String, StarDetailInfo.StarDetailData>) CoreInitializer.getStorageManager().getMemoryData(StarInfoTask.ALL_DATA_KEY);
        if (allData != null) {
            StarDetailInfo.StarDetailData dataCache = allData.get(TextUtils.isEmpty(sid) ? name : sid);
            if (dataCache != null) {
                feedback.processFeedback(-1, "success", true, dataCache);
                return;
            }
        }

        UrlBuilder url = new UrlBuilder().addParam("sid", sid).addParam("desc", AppShareManager.getInstance().getRiskAreaCode());
        // The name goes into the path, not the query: "Tom Li" URL-encodes to "Tom+Li" and
        // Base64-encodes to "VG9tK0xp", giving "<relevance path>/VG9tK0xp/10".
        String path = String.format("%s/%s/10", getResString(R.string.vod_actor_relevance), Base64.encodeToString(URLEncoder.encode(name).getBytes(), Base64.NO_WRAP));

        getRequest(UrlBuilder.formatUrl(buildUrl("search"), path, url), feedback, new EventTask[]{
                new StarInfoTask(name, sid)
        });
    }

    /**
     * Sends the account id, token and user type, with the name encoded the same way;
     * StarFollowTask parses the follower count from the reply.
     */
    public static void loadAttention(String name, String sid, EventParams.Feedback feedback) {
        UrlBuilder urlBuilder = new UrlBuilder()
                .addParam("userType", getUserType())
                .addParam("uid", DeviceInfo.getAccountId())
                .addParam("token", DeviceInfo.getAccountToken())
                .addParam("name", Base64.encodeToString(URLEncoder.encode(name).getBytes(), Base64.NO_WRAP))
                .addParam("sid", sid);

        getRequest(UrlBuilder.formatUrl(buildUrl("uc"), getResString(R.string.action_attention_count), urlBuilder), feedback, new EventTask[]{
                new StarFollowTask()

        });
    }

    private static String buildUrl(String module) {
        return DomainUtil.getDomain(module);
    }

    private static String getResString(@StringRes int resId) {
        return ResManager.getInstance().getString(resId);
    }

    /**
     * Returns "account" when someone is logged in, otherwise "user".
     */
    public static String getUserType() {
        return AccountManager.getInstance().isLoggedIn() ? "account" : "user";
    }
}
