/*
 * Implements ReportApi by turning each call into a static BIHelper call. init has to run before
 * the reporting methods, because they read the AgentConfig and Binder it stores. Event payloads
 * use config.content as a JSON template. The last non-empty tag or base-info string is kept in
 * config.appKey, so later events without one reuse it. The property and config methods skip the
 * template and forward their arguments to BIHelper.
 */
package com.rpc.client;

import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.bi.client.AgentConfig;
import com.bi.client.report.ReportApi;
import com.bi.client.request.JsonRequest;
import com.bi.server.BIHelper;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RpcProvider implements ReportApi {
    static final String TAG = "RPCProvider";

    /**
     * Created fresh in init and used only as the first argument of postBeatBI.
     */
    private IBinder binder;
    private AgentConfig config;

    @Override
    public void init(Context appContext, AgentConfig config) {
        BIHelper.init(appContext);

        this.config = config;
        this.binder = new Binder();

        try {
            // Sends the config's flags and identifiers to BIHelper through logAdEvent. Any
            // exception there is only logged, so init still finishes with config and binder set.
            logAdEvent(this.config.encrypted, this.config.compressed, this.config.sessionId, this.config.channel,
                    this.config.productId, this.config.version, this.config.appName, this.config.extraInfo
            );
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    public void putProperties(Map<String, String> jsonBaseInfo) {
        // A null or empty map does nothing; otherwise each entry is added to BIHelper as an HTTP
        // header.
        if (jsonBaseInfo == null || jsonBaseInfo.isEmpty()) {
            return;
        }

        for (String key : jsonBaseInfo.keySet()) {
            BIHelper.addHttpHeader(key, jsonBaseInfo.get(key));
        }
    }

    @Override
    public synchronized void reportEvent(JsonRequest request) throws JSONException {
        final String sendMsg = this.buildLogPayload(request);
        // The logFormat enum goes to BIHelper as a numeric code through toVersionCode.
        BIHelper.postBI(request.eventName, request.retryCount, config.logType,
                AgentConfig.LogFormat.toVersionCode(config.logFormat), sendMsg);
    }

    @Override
    public void putProperty(String key, String value) throws JSONException {
        String sendMsg = this.buildPayload(key, value);
        // Sent with an empty event name and a retry count of 1. The key is parsed as the logs
        // object and the value as base_info, so both must be JSON object text.
        BIHelper.postBI("", 1, config.logType,
                AgentConfig.LogFormat.toVersionCode(config.logFormat), sendMsg);
    }

    @Override
    public synchronized void reportEventImmediately(JsonRequest request) throws JSONException {
        final String sendMsg = this.buildLogPayload(request);
        // Unlike reportEvent, this goes through postBeatBI and also passes the binder and the
        // request's timeoutMillis.
        BIHelper.postBeatBI(binder, request.eventName, request.retryCount, config.logType,
                AgentConfig.LogFormat.toVersionCode(config.logFormat), request.timeoutMillis, sendMsg);
    }

    /**
     * Uses content as a JSON template: only keys already present in it are filled, absent ones
     * are left out.
     */
    private String buildPayload(String logs, String baseInfo) throws JSONException {
        String msg = "";

        // The logs string is parsed here, so text that is not a JSON object throws JSONException
        // back to putProperty.
        JSONObject jsonSend = new JSONObject(config.content);
        if (jsonSend.has("logs")) {
            jsonSend.put("logs", new JSONObject(logs));
        }
        if (jsonSend.has("base_info")) {
            // A non-empty baseInfo replaces the remembered appKey; otherwise the stored one is
            // reused. For example, a call with "{\"uid\":1}" followed by a call with "" puts
            // {"uid":1} into base_info both times.
            if (!TextUtils.isEmpty(baseInfo)) {
                config.appKey = baseInfo;
                jsonSend.put("base_info", new JSONObject(config.appKey));
            } else {
                String token = TextUtils.isEmpty(config.appKey) ? "" : config.appKey;
                jsonSend.put("base_info", new JSONObject(token));
            }

        }
        msg = jsonSend.toString();

        return msg;
    }

    private String buildLogPayload(JsonRequest request) throws JSONException {
        String msg = "";

        // BISDK_2 places the params inside the template, while BISDK_DEF sends the params alone; a
        // format that matches neither case yields an empty message.
        switch (config.logFormat) {
            case BISDK_2: {
                JSONObject jsonSend = new JSONObject(config.content);
                if (jsonSend.has("logs")) {
                    // request.params goes in as it is, without the string parsing that
                    // buildPayload needs.
                    jsonSend.put("logs", request.params);
                }
                if (jsonSend.has("base_info")) {
                    // The request tag follows the same remember-and-reuse rule for appKey as
                    // baseInfo does in buildPayload.
                    if (!TextUtils.isEmpty(request.tag)) {
                        config.appKey = request.tag;
                        jsonSend.put("base_info", new JSONObject(config.appKey));
                    } else {
                        String token = TextUtils.isEmpty(config.appKey) ? "" : config.appKey;
                        jsonSend.put("base_info", new JSONObject(token));
                    }
                }
                msg = jsonSend.toString();
                break;
            }
            case BISDK_DEF: {
                msg = request.params.toString();
                break;
            }
        }

        return msg;
    }

    /**
     * This and the methods below forward straight to BIHelper and do not read config or binder.
     */
    @Override
    public void putNestedProperty(String name, String key, String value) {
        BIHelper.putConfigValue(name, key, value);
    }

    @Override
    public void setConfig(String key, String value) {
        BIHelper.removeConfigValue(key, value);
    }

    @Override
    public void setChannel(String channel) {
        BIHelper.clearConfig(channel);
    }

    @Override
    public void flush() {
        BIHelper.clearAll();
    }

    @Override
    public String getConfig(String key) {
        return BIHelper.getConfig(key);
    }

    @Override
    public void logVideoEvent(boolean encrypted, boolean compressed, String sessionId, String channel) {
        // Shorter form of logAdEvent: BIHelper.initConfig receives only the two flags, the session
        // id and the channel.
        BIHelper.initConfig(encrypted, compressed, sessionId, channel);
    }

    @Override
    public void logAdEvent(boolean encrypted, boolean compressed, String sessionId, String channel, String productId,
                           String version, String appName, String extraInfo) {
        BIHelper.initConfigFull(encrypted, compressed, sessionId, channel, productId, version, appName, extraInfo);
    }

}
