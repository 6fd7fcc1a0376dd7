/*
 * Builds the time-sync URL and issues a GET whose body is handled by TimeSyncParser, with the
 * caller's feedback receiving the outcome.
 */
package com.lib.timesync;

import android.text.TextUtils;

import com.lib.common.R;
import com.lib.request.RequestUtils;
import com.lib.trans.event.EventParams;
import com.lib.trans.event.http.EventTask;
import com.lib.util.DomainUtil;
import com.plugin.res.ResManager;

/**
 * [时间服务同步功能]
 */
public class TimeSyncRequester {
    public static void requestTimeSync(String host, EventParams.Feedback feedback) {
        EventTask taskTimeSync = new TimeSyncParser();

        String uri;
        if (TextUtils.isEmpty(host)) {
            uri = DomainUtil.getDomain("api") + ResManager.getResources().getString(R.string.time_sync);
        } else {
            uri = "http://" + host + ResManager.getResources().getString(R.string.time_sync);
        }

        RequestUtils.getRequest(uri, feedback, taskTimeSync);
    }
}
