/*
 * Starts subject detail requests. The URL is built from the configured domain, a resource path and
 * query parameters, and the response goes to a new SubjectParser whose result reaches the caller's
 * feedback. The paged variant issues the same detail request for the given subject code.
 */
package com.module.subject.data;

import com.lib.hostbusiness.R;
import com.lib.request.RequestUtils;
import com.lib.service.Logger;
import com.lib.share.AppShareManager;
import com.lib.trans.event.EventParams;
import com.lib.util.DeviceInfo;
import com.lib.util.UrlBuilder;
import com.lib.util.DomainUtil;
import com.plugin.res.ResManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Description：专题页面数据请求工具类
 */
public class SubjectRequestManager extends RequestUtils {

    private static final String TAG = "SubjectHttpRequestManager";

    /**
     * 根据专题编号获取专题详情页面数据
     * @param subjectId 专题编号
     * @param feedback 返回回调
     */
    public static void requestSubjectData(String subjectId, EventParams.Feedback feedback) {
        String url = DomainUtil.getDomain("vodkids");
        // The query carries the subject code, the risk area code as "desc" and the app version;
        // the base URL comes from the "vodkids" domain.
        url = UrlBuilder.formatUrl(
                url,
                ResManager.getInstance().getString(R.string.vod_subject),
                new UrlBuilder()
                        .addParam("code", subjectId)
                        .addParam("desc", AppShareManager.getInstance().getRiskAreaCode())
                        .addParam("appVersion", DeviceInfo.getAppVersion(DeviceInfo.getAppContext()))
        );

        Logger.getInstance().debug(TAG, "requestSubjectDataFromCMS: url is =>" + url);
        // A fresh parser per request keeps its request code and parsed subject code apart from
        // other requests.
        SubjectParser parser = new SubjectParser();
        parser.setRequestCode(subjectId);
        getRequest(url, feedback, parser);
    }

    /**
     * 根据专题编号组装个性化推荐请求参数
     * @param subjectCode 专题编号
     * @param feedback 返回回调
     */
    public static void requestSubjectPersonalized(String subjectCode, int currentSum, EventParams.Feedback feedback) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("code", subjectCode);
        param.put("userId", DeviceInfo.getAccountId());
        param.put("accountId", DeviceInfo.getLoginAccount());
        param.put("pageSize", "72");
        param.put("type",currentSum+"");
        param.put("desc",AppShareManager.getInstance().getRiskAreaCode());
        Logger.getInstance().debug(TAG, "requestSubjectPersonalized subjectCode = " + subjectCode);

    }

    public static void requestSubjectPersonalizedPage(String subjectCode, int pageSize, int pageNo, EventParams.Feedback feedback) {
        // Issues the same detail request as requestSubjectData for this subject code.
        requestSubjectData(subjectCode, feedback);
    }
}
