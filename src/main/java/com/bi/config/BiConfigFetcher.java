/*
 * Keeps the target in static fields that fetchConfig sets. requestConfig reads them, sends one
 * blocking request and always calls the callback exactly once, even when no URL is set.
 */
package com.bi.config;

import android.text.TextUtils;

import com.dradavex.client.DomainClient;
import com.dradavex.client.net.RequestInfo;
import com.dradavex.client.net.RequestListener;
import com.dradavex.client.net.ResultInfo;

/**
 * Fetches the BI config text from the config server through DomainClient: the URL's host is
 * replaced by the domain of the config name's domain key.
 */
public class BiConfigFetcher {
    /**
     * These are static and shared by every instance, so the last fetchConfig call decides what any
     * later requestConfig fetches.
     */
    private static volatile String configName;
    private static volatile String configUrl;

    public interface ConfigCallback {
        void onConfigLoaded(String result);
    }

    /** Sets the config to fetch: the domain key of the config server and the config URL. */
    public static void fetchConfig(String name, String url) {
        configName = name;
        configUrl = url;
    }

    /** Fetches on the calling thread; the callback gets the body, or "" when it cannot be had. */
    public void requestConfig(ConfigCallback callback) {
        // A one-element array lets the anonymous listener write the body. DomainClient.request
        // calls onFinish before it returns, so the value is in place by the callback call.
        final String[] result = {""};
        if (!TextUtils.isEmpty(configUrl)) {
            RequestInfo info = new RequestInfo();
            info.parseVisiableUrl(configUrl);
            if (!TextUtils.isEmpty(configName)) {
                // This makes the domain hidden again after parseVisiableUrl made it visible.
                // DomainClient then asks the getter for the key's domain and replaces the parsed
                // host.
                info.setVisibleDomain(false);
                info.setDomainKey(configName);
            }
            new DomainClient(new RequestListener() {
                @Override
                public void onFinish(ResultInfo resultInfo) {
                    if (resultInfo.getStateCode() == 200 && resultInfo.getData() != null) {
                        result[0] = resultInfo.getData().toString();
                    }
                }
            }).request(info);
        }
        callback.onConfigLoaded(result[0]);
    }
}
