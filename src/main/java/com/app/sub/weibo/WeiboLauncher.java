/*
 * Builds a search request URL from an endpoint and keyword, logs it and sends it as a GET, with
 * WeiboResponseTask attached to parse the reply.
 */
package com.app.sub.weibo;

import com.lib.request.RequestUtils;
import com.lib.service.Logger;
import com.lib.trans.event.EventParams;
import com.lib.trans.event.http.EventTask;

import java.net.URLEncoder;

/**
 * HTTP请求
 *
 */
public class WeiboLauncher extends RequestUtils {

    private static final String TAG = "HttpRequests";


    /**
     * 请求 获取微博内容
     *
     * @param keyword  搜索关键词
     * @param weiboUrl 接口地址
     * @param callback 回调
     */
    public static void requestSubjectWeibo(String keyword, String weiboUrl, EventParams.Feedback callback) {
        // The keyword is URL-encoded before going into q, and count asks for 50 results. The
        // endpoint is inserted as given.
        String url = String.format("%s" + "?source=YOUR_APP_KEY&count=50&q=%s", weiboUrl, URLEncoder.encode(keyword));
        Logger.getInstance().log(TAG, "requestSubjectWeibo: url is =>" + url);
        getRequest(url, callback, new EventTask[]{new WeiboResponseTask()});
    }
}
