/*
 * Builds and sends the network requests behind the detail page, plus its ad request. Each URL
 * joins a domain looked up by key through buildVodUrl, a path read from string resources, and
 * query parameters that include the risk area code. RequestUtils.getRequest then runs the URL with
 * a parser task, and the caller's feedback receives the outcome. requestLayout checks a layout
 * cache first, and on a hit it answers the feedback directly without any network call. The ad
 * request goes through the ad manager instead of getRequest.
 */
package com.app.basic.detail.request;

import android.content.Context;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.app.basic.R;
import com.app.basic.detail.model.DetailInfo;
import com.app.basic.detail.helper.DetailUtils;
import com.app.basic.detail.manager.DetailDataCacheManager;
import com.app.basic.detail.parse.ProgramInfoParser;
import com.app.basic.detail.parse.ProgramLayoutParser;
import com.app.basic.detail.parse.RecommendParser;
import com.lib.ad.MedusaAdManager;
import com.lib.ad.adInterface.AbstractRequestInfo;
import com.lib.ad.adInterface.IAdOperation;
import com.lib.ad.adInterface.IAdRequestListener;
import com.lib.ad.define.AdDefine;
import com.lib.request.RequestUtils;
import com.lib.share.AppShareManager;
import com.lib.trans.event.EventParams;
import com.lib.trans.event.http.EventResult;
import com.lib.trans.event.http.EventTask;
import com.lib.util.CollectionUtils;
import com.lib.util.DeviceInfo;
import com.lib.util.StorageUtil;
import com.lib.util.UrlBuilder;
import com.lib.util.DomainUtil;
import com.quadarix.android.App;
import com.plugin.res.ResManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetailRequests extends RequestUtils {

    private static final String TAG = "DetailHttpRequests";

    /**
     * 请求详情信息
     *
     * @param sid
     * @param feedback
     */
    public static void requestDetail(String sid, EventParams.Feedback feedback) {

        String requestUrl = UrlBuilder.formatUrl(buildVodUrl("vodkids"), getStringRes(R.string.vod_programDetail),
                new UrlBuilder().addParam("sid", sid).addParam("desc", AppShareManager.getInstance().
                                getRiskAreaCode()).addParam("appVersion", DeviceInfo.getAppVersion(App.instance)));
        ProgramInfoParser parserInfo = new ProgramInfoParser();

        // The full URL, with all its parameters, is recorded through saveDetailInfo before the
        // request is sent.
        DetailUtils.saveDetailInfo(TAG, "url = " + requestUrl);

        getRequest(requestUrl, feedback, new EventTask[]{parserInfo});
    }

    /**
     * 请求详情推荐信息
     *
     * @param sid
     * @param feedback
     */
    public static void requestRecommend(String sid, String contentType, EventParams.Feedback feedback) {

        // Unlike requestDetail, this request sends no appVersion, and it takes its domain from the
        // "rec" key instead of "vodkids".
        final UrlBuilder builder = new UrlBuilder();
        builder.addParam("sid", sid);
        builder.addParam("contentType", contentType);
        builder.addParam("desc", AppShareManager.getInstance().getRiskAreaCode());

        getRequest(UrlBuilder.formatUrl(buildVodUrl("rec"),
                getStringRes(R.string.vod_program_recommend), builder), feedback, new EventTask[]{new RecommendParser()});

    }

    /**
     * 请求getLayout，根据contenttype获取不同布局，有缓存时直接使用缓存
     *
     * @param sid
     * @param mediaType
     * @param feedback
     */
    public static void requestLayout(String sid, String mediaType, EventParams.Feedback feedback) {
        // The cache is keyed by mediaType. A null or empty list counts as a miss and falls through
        // to the network request.
        List<DetailInfo> layout = DetailDataCacheManager.getInstance().getProgramLayout(mediaType);
        if (!CollectionUtils.isEmpty(layout)) {
            EventResult<List<DetailInfo>> result = new EventResult<>();
            // On a hit the result is built here by hand, with no parser run, holding code 200 and
            // the cached list.
            result.code = 200;
            result.data = layout;
            // This has to happen before processFeedback, so that the memory entry is ready when
            // the callback reads it.
            StorageUtil.putMemory("key_memory_detail_layout_info", result);
            // On a hit the feedback runs synchronously, before requestLayout returns, whereas on a
            // miss it runs whenever getRequest completes.
            feedback.processFeedback(0, "", true, null);
        } else {
            final UrlBuilder builder = new UrlBuilder();
            builder.addParam("sid", sid);
            builder.addParam("contentType", mediaType);
            builder.addParam("desc", AppShareManager.getInstance().getRiskAreaCode());
            builder.addParam("appVersion", DeviceInfo.getAppVersion(App.instance));
            // MODE_SINGLE is used here for one content type. requestLayoutAll uses MODE_ALL and
            // sends neither sid nor content type.
            getRequest(UrlBuilder.formatUrl(buildVodUrl("vodkids"), getStringRes(R.string.vod_program_layout), builder),
                    feedback, new EventTask[]{new ProgramLayoutParser(ProgramLayoutParser.MODE_SINGLE)});
        }
    }

    /**
     * 请求全部布局
     *
     * @param feedback
     */
    public static void requestLayoutAll(EventParams.Feedback feedback) {
        // Only the risk area code and app version are sent, because this request is not tied to a
        // program.
        final UrlBuilder builder = new UrlBuilder();
        builder.addParam("desc", AppShareManager.getInstance().getRiskAreaCode());
        builder.addParam("appVersion", DeviceInfo.getAppVersion(App.instance));
        getRequest(UrlBuilder.formatUrl(buildVodUrl("vodkids"), getStringRes(R.string.vod_program_layout_all), builder),
                feedback, new EventTask[]{new ProgramLayoutParser(ProgramLayoutParser.MODE_ALL)});

    }

    /**
     * 请求广告,直接调用广告平台
     */
    public static void requestDetailHomeAd(Context context, String psid, String contentType, IAdRequestListener listener) {

        IAdOperation operation = MedusaAdManager.getInstance().createAdOperationByAdType(context, AdDefine.AdType.DETAIL_HOME_AD);
        // A null operation for this ad type skips the request entirely and takes the failure
        // branch.
        if (operation != null) {
            AbstractRequestInfo info = new AbstractRequestInfo();

            Map<String, Object> param = new HashMap<>();
            // The map is attached before it is filled. Since it is the same object, the entries
            // put afterwards still reach startAdRequest.
            info.requestParamsMap = param;
            param.put("psid", psid);
            // An empty or null contentType is sent as "default". The remaining keys have fixed
            // values.
            param.put("contentType", TextUtils.isEmpty(contentType) ? "default" : contentType);
            param.put("csid", "");
            param.put("source", "default");
            param.put("supplyType", "free");
            param.put("pageUrl", "");
            param.put("progress", 0);

            operation.startAdRequest(info, listener);

        } else {
            // With a null listener, a failure is dropped without any callback.
            if (listener != null) {
                listener.onSyncRequestCallback(AdDefine.RequestStatus.REQUEST_FAILED, null);
            }
        }
    }

    /**
     * The key chooses the domain: "vodkids" for detail and layout requests, and "rec" for
     * recommendations.
     */
    private static String buildVodUrl(String key) {
        return DomainUtil.getDomain(key);
    }

    /**
     * Paths are read through ResManager, so each URL path comes from string resources.
     */
    private static String getStringRes(@StringRes int id) {
        return ResManager.getInstance().getString(id);
    }

}
