/*
 * Describes one playback request as an object whose fields cannot be reassigned after it is built,
 * made through a nested fluent builder, plus a small holder for open-API auth values. Each builder
 * setter stores its argument and returns the same builder, so calls chain and end in build().
 * build() hands the builder to the private constructor, which reads every field once. The headers
 * and params maps and the OpenApiParams object are passed on by reference, so a request and its
 * builder share them.
 */
package com.tencent.qqlive.mediaplayer.vodcgi;

import java.util.Map;

/**
 * 播放请求任务封装类,包括重试次数，url等
 */
public class PlayRequest {

    /**
     * Values are fixed at build time. The headers map is the same object the builder was given, so
     * later changes to that map still show here.
     */
    private final String url;               //请求url
    private final String tag;               //任务标记
    private final int retryCount;           //重试次数
    private final boolean useHttps;         //是否https
    private final boolean cacheable;        //是否支持缓存
    private final Map<String, String> headers;  //http header
    /**
     * Holds whichever OpenApiParams was last given to setAuth or setOpenApiParams, because both
     * write the same builder field.
     */
    private final OpenApiParams auth;        //open鉴权
    private final String referer;
    private final String userAgent;
    private final int priority;
    private final int playType;
    private final String definition;
    private final boolean autoPlay;
    private final String cookie;
    private final boolean skipCache;
    /**
     * Like headers, this map is stored by reference, so changes the caller makes to it after
     * build() show up through getParams.
     */
    private final Map<String, String> params;
    private final int mode;

    /**
     * Copies the builder's fields, so changing the builder afterwards does not alter this request.
     */
    private PlayRequest(PlayRequestBuilder builder) {
        this.url = builder.url;
        this.tag = builder.tag;
        this.retryCount = builder.retryCount;
        this.useHttps = builder.useHttps;
        this.cacheable = builder.cacheable;
        this.headers = builder.headers;
        this.auth = builder.auth;
        this.referer = builder.referer;
        this.userAgent = builder.userAgent;
        this.priority = builder.priority;
        this.playType = builder.playType;
        this.definition = builder.definition;
        this.autoPlay = builder.autoPlay;
        this.cookie = builder.cookie;
        this.skipCache = builder.skipCache;
        // Assigned directly, not copied, so this request, the builder and the caller all point at
        // one map.
        this.params = builder.params;
        this.mode = builder.mode;
    }

    public int getPlayType() {
        return playType;
    }

    public String getDefinition() {
        return definition;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public String getCookie() {
        return cookie;
    }

    public boolean isSkipCache() {
        return skipCache;
    }

    /**
     * Returns the stored map itself, so any change made through it is seen by every other holder
     * of that map.
     */
    public Map<String, String> getParams() {
        return params;
    }

    public int getMode() {
        return mode;
    }

    public String getUrl() {
        return url;
    }

    public String getTag() {
        return tag;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public boolean isUseHttps() {
        return useHttps;
    }

    public boolean isCacheable() {
        return cacheable;
    }

    public OpenApiParams getAuth() {
        return auth;
    }

    /**
     * Returns the stored map itself, so it shares changes with the builder's caller in the same
     * way as getParams.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getReferer() {
        return referer;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * 构造器模式,创建PlayRequest
     */
    public static class PlayRequestBuilder {
        /**
         * Final, so the url can only come from the builder's constructor. It is not checked for
         * null or empty.
         */
        private final String url;
        private String tag;
        private int retryCount;
        private boolean useHttps;
        private boolean cacheable;
        private Map<String, String> headers;
        private OpenApiParams auth;
        private String referer;
        private String userAgent;
        private int priority;
        private int playType;
        private String definition;
        private boolean autoPlay;
        private String cookie;
        private boolean skipCache;
        private Map<String, String> params;
        private int mode;

        /**
         * url is the only required value. Unset fields keep Java defaults: 0 retries, priority 0,
         * false flags, and null for the rest.
         */
        public PlayRequestBuilder(String url) {
            this.url = url;
        }

        /**
         * Any int is stored unchecked, including zero or a negative value. Nothing here enforces a
         * range.
         */
        public PlayRequestBuilder setRetryCount(int val) {
            retryCount = val;
            return this;
        }

        public PlayRequestBuilder setUseHttps(boolean val) {
            useHttps = val;
            return this;
        }

        /**
         * The argument is stored as given: true means cacheable.
         */
        public PlayRequestBuilder setCacheable(boolean forceNoCache) {
            cacheable = forceNoCache;
            return this;
        }

        /**
         * Keeps the caller's map object. Calling this again replaces the reference; it does not
         * merge the two maps.
         */
        public PlayRequestBuilder setHeaders(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public PlayRequestBuilder setAuth(OpenApiParams auth) {
            this.auth = auth;
            return this;
        }

        public PlayRequestBuilder setReferer(String referer) {
            this.referer = referer;
            return this;
        }

        public PlayRequestBuilder setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        /**
         * Stored without a range check. With no call to this setter, the request's priority stays
         * 0.
         */
        public PlayRequestBuilder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public PlayRequestBuilder setPlayType(int val) {
            playType = val;
            return this;
        }

        public PlayRequestBuilder setDefinition(String val) {
            definition = val;
            return this;
        }

        public PlayRequestBuilder setAutoPlay(boolean val) {
            autoPlay = val;
            return this;
        }

        public PlayRequestBuilder setCookie(String val) {
            cookie = val;
            return this;
        }

        public PlayRequestBuilder setSkipCache(boolean val) {
            skipCache = val;
            return this;
        }

        /**
         * Delegates to setAuth, so these are two names for one field. For example, setAuth(a) then
         * setOpenApiParams(b) leaves b.
         */
        public PlayRequestBuilder setOpenApiParams(OpenApiParams val) {
            return setAuth(val);
        }

        public PlayRequestBuilder setParams(Map<String, String> val) {
            params = val;
            return this;
        }

        public PlayRequestBuilder setMode(int val) {
            mode = val;
            return this;
        }

        /**
         * Can be called more than once. Each call makes a new request from the builder's current
         * values, and all such requests share the same map and auth objects.
         */
        public PlayRequest build() {
            return new PlayRequest(this);
        }
    }

    /**
     * open api鉴权封装类
     */
    public static class OpenApiParams {
        /**
         * These fields are set only in the constructor and the class has no setters, so the values
         * stay as given for the object's life.
         */
        private String appId;           //appId
        private String secret;          //secret key
        private String sign;            //签名
        private String nonce;           //随机数

        /**
         * Stores the four values as given, with no null or format checks.
         */
        public OpenApiParams(String appId, String secret, String sign, String nonce) {
            this.appId = appId;
            this.secret = secret;
            this.sign = sign;
            this.nonce = nonce;
        }

        public String getSecret() {
            return secret;
        }

        public String getSign() {
            return sign;
        }

        public String getAppId() {
            return appId;
        }

        public String getNonce() {
            return nonce;
        }
    }
}
