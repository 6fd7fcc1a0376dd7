/*
 * Mutable set of request settings with getters and setters. The two map setters turn null into a
 * new empty map, so getHeaders and getParams never return null and callers may add to them
 * directly.
 */
package com.lib.net;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * One request for a transport: url, header and param maps (never null), the body carried as tag.
 */
public class NetOptions {
    private String url;
    private boolean cacheEnabled;
    private String tag;
    /**
     * The maps are stored as given, not copied, so later changes by the caller show up in the
     * request.
     */
    private Map<String, String> headers = new HashMap<>();
    private Map<String, String> params = new HashMap<>();
    /**
     * The context is held strongly for as long as these options live.
     */
    private Context context;
    /**
     * Zero by default; this class sets no unit and no fallback.
     */
    private int timeout;
    private boolean followRedirects;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers != null ? headers : new HashMap<String, String>();
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params != null ? params : new HashMap<String, String>();
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public boolean isFollowRedirects() {
        return followRedirects;
    }

    public void setFollowRedirects(boolean followRedirects) {
        this.followRedirects = followRedirects;
    }
}
