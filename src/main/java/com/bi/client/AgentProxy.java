/*
 * Wraps another ReportApi and passes every call straight to it with the same arguments. It returns
 * the delegate's result from getConfig and lets its JSONException propagate to the caller. Apart
 * from forwarding, init also keeps the config it was given. BIAgent wraps the agent it is
 * initialised with in this class.
 */
package com.bi.client;

import android.content.Context;

import com.bi.client.report.ReportApi;
import com.bi.client.request.JsonRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * {@link com.bi.client.report.ReportApi} that forwards its calls to a delegate.
 */
public class AgentProxy implements ReportApi {
    /**
     * Receives every call; a null delegate throws NullPointerException on the first call.
     */
    ReportApi delegate;
    private AgentConfig config;
    List<String> pending = Collections.synchronizedList(new ArrayList<String>());

    public AgentProxy(ReportApi delegate) {
        this.delegate = delegate;
    }

    @Override
    public void init(Context context, final AgentConfig config) {
        // Stored before forwarding, so the config is recorded even if the delegate's init throws.
        this.config = config;
        delegate.init(context, config);
    }

    @Override
    public void putProperties(Map<String, String> extras) {
        delegate.putProperties(extras);
    }

    @Override
    public void reportEvent(JsonRequest request) throws JSONException {
        delegate.reportEvent(request);
    }

    @Override
    public void putProperty(final String content, final String encryptKey) throws JSONException {
        delegate.putProperty(content, encryptKey);
    }

    @Override
    public void reportEventImmediately(JsonRequest json) throws JSONException {
        // Passed on as reportEventImmediately, not an ordinary reportEvent, so the delegate can
        // tell the two paths apart.
        delegate.reportEventImmediately(json);
    }

    @Override
    public void putNestedProperty(String content, String encryptKey, String extraInfo) {
        delegate.putNestedProperty(content, encryptKey, extraInfo);
    }

    @Override
    public void setConfig(String key, String value) {
        delegate.setConfig(key, value);
    }

    @Override
    public void setChannel(String channel) {
        delegate.setChannel(channel);
    }

    @Override
    public String getConfig(String key) {
        return delegate.getConfig(key);
    }

    @Override
    public void flush() {
        delegate.flush();
    }

    @Override
    public void logVideoEvent(boolean hardware, boolean background, String newProductId, String newVersion) {
        delegate.logVideoEvent(hardware, background, newProductId, newVersion);
    }

    @Override
    public void logAdEvent(boolean hardware, boolean background, String newProductId, String newVersion, String buildType, String metric, String extraInfo, String extraData) {
        delegate.logAdEvent(hardware, background, newProductId, newVersion, buildType, metric, extraInfo, extraData);
    }
}
