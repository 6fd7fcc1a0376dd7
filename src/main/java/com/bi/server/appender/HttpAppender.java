/*
 * Sends a strategy row's name as the request body to a log server and returns the NetResponse.
 * send checks the network, picks a URL, then either calls sendRequest directly or goes through
 * DomainClient. In that path, DomainNetHandler resolves the final URL and calls the same
 * sendRequest. row.priority is passed as the SDK version code that decides whether signing
 * parameters are added.
 */
package com.bi.server.appender;

import android.text.TextUtils;
import android.util.Log;

import com.app.tools.AppNetUtil;
import com.bi.server.BIManager;
import com.bi.server.net.client.RequestHelper;
import com.bi.server.config.BiConfig;
import com.bi.server.database.DbSchema.SdkVersion;
import com.bi.server.database.DbSchema.StrategyRow;
import com.dradavex.client.DomainClient;
import com.dradavex.client.net.INetHandler;
import com.dradavex.client.net.RequestInfo;
import com.dradavex.client.net.RequestListener;
import com.dradavex.client.net.ResultInfo;
import com.dradavex.client.spc.SPCDomainGetter;
import com.lib.io.Md5Utils;
import com.lib.net.NetCode;
import com.lib.net.NetOptions;
import com.lib.net.NetResponse;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

public class HttpAppender implements Appender {
    private StrategyRow row;
    static String TAG = "HttpAppender";

    public HttpAppender(StrategyRow row) {
        this.row = row;
    }

    @Override
    public Object append() {
        return send();
    }

    public NetResponse send() {
        // Without a network no request is made; the caller gets a response carrying
        // HTTP_NO_NETWORK instead.
        if (!AppNetUtil.isNetworkAvailable(BIManager.getInstance().getContext())) {
            NetResponse res = new NetResponse();
            res.setMessage("网络不可用");
            res.setCode(NetCode.HTTP_NO_NETWORK);
            return res;
        }
        BiConfig configStore = BIManager.getInstance().getConfigStore();
        String serverUrl = "";
        // Unlike the console and file appenders, a non-empty configured log URL wins here over
        // row.eventId, which is used only as a fallback.
        if (configStore.isDebug()) {
            serverUrl = configStore.getTestLogUrl();
            Log.v(TAG, "using test server..." + serverUrl);
        } else {
            if (!TextUtils.isEmpty(configStore.getLogUrl())) {
                serverUrl = configStore.getLogUrl();
                Log.v(TAG, "using config bi server..." + serverUrl);
            } else {
                serverUrl = row.eventId;
                Log.v(TAG, "using default server..." + serverUrl);
            }
        }

        //if using encrypt
        if (configStore.isEncrypt() && !configStore.isDebug()) {
            Log.v(TAG, "use domain.....");
            return sendViaDomain(serverUrl);
        } else {
            Log.v(TAG, "not use domain.....");
            return sendRequest(serverUrl, row.priority, row.name);
        }
    }

    /**
     * Sends the data directly to the given url, signing it for BISDK_2.
     */
    private static NetResponse sendRequest(String url, int api, String data) {
        BiConfig configStore = BIManager.getInstance().getConfigStore();
        NetOptions options = new NetOptions();
        options.setUrl(url);
        options.setCacheEnabled(true);
        // The extra info holds the HTTP headers that addHttpHeader collected.
        options.setHeaders(configStore.getExtraInfo());
        // The version code is whatever int the caller passes; send passes row.priority.
        SdkVersion version = SdkVersion.fromCode(api);

        switch (version) {
            case BISDK_2: {
                //设置签名相关参数
                options.getParams().put("log-sign-method", "md5");
                options.getParams().put("log-sign-version", "1.0");
                // The timestamp is sent as a parameter and also fed into the hash. For sign key
                // "abc", ts "1000" and data "{}", the value is md5("abc1000{}").
                String ts = String.valueOf(System.currentTimeMillis());
                options.getParams().put("log-sign-ts", ts);
                String sign = configStore.getSignKey() + ts + data;
                sign = Md5Utils.md5(sign);
                options.getParams().put("log-sign-value", sign);
                break;
            }
            default:
                break;
        }
        // The payload goes out as the request tag.
        options.setTag(data);
        return RequestHelper.request(options);
    }


    static class DomainNetHandler implements INetHandler {

        @Override
        public int handle(RequestInfo info, ResultInfo result) {
            // "api" and "data" are the params that sendViaDomain fills from row.priority and
            // row.name; "api" must be numeric text or Integer.valueOf throws.
            int api = Integer.valueOf(info.getParams().get("api"));
            String data = info.getParams().get("data");
            String url = "";
            // With no extra domain, the original URL is used as given. Otherwise the URL is
            // rebuilt from the scheme, the resolved domain and the original path, so parts of the
            // original URL beyond its path are dropped.
            if (TextUtils.isEmpty(info.getExtraDomain())) {
                url = info.getParams().get("url");
            } else {
                url = info.getScheme() + info.getExtraDomain() + info.getResource();
            }
            NetResponse resp = sendRequest(url, api, data);
            // Any outcome other than HTTP 200 returns -200 and leaves result untouched; only a 200
            // response is stored as result data.
            int code = -200;

            if (resp.getCode().getCode() == 200) {
                result.setData(resp);
                result.setStateCode(200);
                code = 200;
            }
            return code;
        }

        private String buildUrl(RequestInfo info) {
            StringBuilder builder = new StringBuilder();
            builder.append("http://");
            builder.append(info.getExtraDomain() + info.getResource());
            if (info.getParams() == null) {
                return builder.toString();
            } else {
                return builder.toString();
            }
        }
    }

    /**
     * Sends the data through the domain client.
     */
    private NetResponse sendViaDomain(String url) {
        RequestInfo info = new RequestInfo();
        // Empty response returned to the caller. The listener fills in its code and message only
        // when onFinish sees state 200 and NetResponse data; otherwise they stay as constructed.
        NetResponse response = new NetResponse();
        DomainClient client = new DomainClient.Builder().domainGetter(new SPCDomainGetter()).netHandler(new HttpAppender.DomainNetHandler()).requestListener(new RequestListener() {
            @Override
            public void onFinish(ResultInfo resultInfo) {
                if (resultInfo != null && resultInfo.getStateCode() == 200 && resultInfo.getData() != null && resultInfo.getData() instanceof NetResponse) {
                    NetResponse netResponse = (NetResponse) resultInfo.getData();
                    response.setCode(netResponse.getCode());
                    response.setMessage(netResponse.getMessage());
                }
            }

        }).build();
        try {
            // Only the scheme and path are taken from the URL; the domain itself comes from the
            // SPC domain getter under the key getOpInfoName returns.
            URI authorities = new URI(url);
            info.setVisibleDomain(false);
            info.setScheme(authorities.getScheme() + "://");
            info.setResource(authorities.getPath());
            info.setDomainKey(BIManager.getInstance().getConfigStore().getOpInfoName());
            Map<String, String> params = new HashMap<>();
            params.put("url", url);
            params.put("api", String.valueOf(row.priority));
            params.put("data", row.name);
            info.setParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        client.request(info);
        return response;
    }
}
