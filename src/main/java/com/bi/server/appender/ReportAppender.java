/*
 * Wraps a strategy row's payload in a logData JSON envelope and posts it to the channel URL with
 * the configured extra headers; append simply delegates to sendReport. The envelope records the
 * device id, creation time and the log URL the data is meant for.
 */
package com.bi.server.appender;

import android.text.TextUtils;

import com.app.tools.AppNetUtil;
import com.bi.server.BIManager;
import com.bi.server.net.client.RequestHelper;
import com.bi.server.config.BiConfig;
import com.bi.server.database.DbSchema.StrategyRow;
import com.lib.io.TimeUtils;
import com.lib.net.NetOptions;
import com.lib.net.NetResponse;

import org.json.JSONObject;

public class ReportAppender implements Appender {
    private StrategyRow row;

    public ReportAppender(StrategyRow row) {
        this.row = row;
    }

    @Override
    public Object append() {
        return sendReport();
    }

    public NetResponse sendReport() {
        NetOptions options = new NetOptions();
        BiConfig configStore = BIManager.getInstance().getConfigStore();
        // The request URL here comes from configStore.getChannel(). The serverUrl chosen below is
        // only embedded in the body as logPostUrl.
        options.setUrl(configStore.getChannel());
        options.setCacheEnabled(true);
        options.setHeaders(configStore.getExtraInfo());

        String serverUrl = "";
        if (configStore.isDebug()) {
            serverUrl = configStore.getTestLogUrl();
        } else {
            // Here row.eventId wins over the configured log URL, the reverse of the order
            // HttpAppender.send uses; an empty eventId falls back to getLogUrl.
            if (TextUtils.isEmpty(row.eventId)) {
                serverUrl = configStore.getLogUrl();
            } else {
                serverUrl = row.eventId;
            }
        }
        // Any exception while building the envelope, not only unparsable row.name, falls through
        // to sending row.name as is.
        try {
            JSONObject reportContent = new JSONObject();
            JSONObject content = new JSONObject();
            content.put("logDeviceId", AppNetUtil.getDeviceId());
            content.put("logPostUrl", serverUrl);
            content.put("logCreateTime", TimeUtils.getTime());
            // row.name must be JSON object text. Otherwise the catch block sends the raw row.name
            // unwrapped.
            content.put("logContent", new JSONObject(row.name));
            reportContent.put("logData", content);
            options.setTag(reportContent.toString());
        } catch (Exception e1) {
            //using origin
            options.setTag(row.name);
        }
        // No network availability check is made here before the request.
        return RequestHelper.request(options);
    }
}
