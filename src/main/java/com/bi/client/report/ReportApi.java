/*
 * Declares the reporter the BI agent drives: setup through init, event reporting, global and
 * nested properties, configuration values and channel, flushing, and the video and ad log
 * switches. ReportInitializer calls init and passes the application context when one exists.
 */
package com.bi.client.report;

import android.content.Context;

import com.bi.client.AgentConfig;
import com.bi.client.request.JsonRequest;

import org.json.JSONException;

import java.util.Map;

/**
 * What a BI reporter offers the agent: events, properties and the BI configuration.
 */
public interface ReportApi {
    void init(Context context, AgentConfig config);

    void putProperties(Map<String, String> properties);

    /**
     * Takes a built JsonRequest, whose params were copied when it was built.
     */
    void reportEvent(JsonRequest request) throws JSONException;

    void putProperty(String content, String baseInfo) throws JSONException;

    void reportEventImmediately(JsonRequest request) throws JSONException;

    void putNestedProperty(String name, String key, String value);

    void setConfig(String key, String value);

    void setChannel(String channel);

    String getConfig(String key);

    void flush();

    /**
     * Carries encryption and compression flags with the session id and channel; logAdEvent adds
     * product, version, app name and extra info.
     */
    void logVideoEvent(boolean encrypted, boolean compressed, String sessionId, String channel);

    void logAdEvent(boolean encrypted, boolean compressed, String sessionId, String channel, String productId,
                    String version, String appName, String extraInfo);
}
