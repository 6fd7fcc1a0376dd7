/*
 * Holds the settings a report agent is initialised with, produced by Builder.build. The builder
 * keeps a default for each setting. build derives the initial content string from the chosen log
 * format and, when signing is on, adds signing entries to the extras map before copying every
 * value into this object's fields. LogFormat also converts a format to its numeric version code.
 */
package com.bi.client;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Agent configuration, created through {@link Builder}.
 */
public final class AgentConfig {
    static final String LOG_FORMAT_VERSION_KEY = "log_format_version";
    static final String LOGS_KEY = "logs";
    static final String BASE_INFO_KEY = "base_info";

    /**
     * This is the same map object the builder held, so entries added by build are visible here and
     * in any map that was passed to setExtras.
     */
    public final Map<String, String> extras;
    public final String content;
    public final String encryptKey;
    /**
     * The only non-final field, so it can be reassigned after construction.
     */
    public String appKey;
    public final int logType;
    public final LogFormat logFormat;
    public final boolean encrypted;
    public final boolean compressed;

    public final String sessionId;
    public final String channel;
    public final String productId;
    public final String version;
    public final String appName;
    public final String extraInfo;

    public AgentConfig(Builder builder) {
        this.extras = builder.extras;
        this.content = builder.content;
        this.encryptKey = builder.encryptKey;
        this.appKey = builder.appKey;
        this.logType = builder.logType;
        this.logFormat = builder.logFormat;
        this.encrypted = builder.encrypted;
        this.compressed = builder.compressed;
        this.sessionId = builder.sessionId;
        this.channel = builder.channel;
        this.productId = builder.productId;
        this.version = builder.version;
        this.appName = builder.appName;
        this.extraInfo = builder.extraInfo;
    }

    public enum LogFormat {
        BISDK_DEF, BISDK_1, BISDK_2;

        /**
         * Maps BISDK_DEF to 0, BISDK_1 to 1 and BISDK_2 to 2. A null format throws
         * NullPointerException from the switch.
         */
        public static int toVersionCode(LogFormat format) {
            int code = 2;
            switch (format) {
                case BISDK_DEF:
                    code = 0;
                    break;
                case BISDK_1:
                    code = 1;
                    break;
                case BISDK_2:
                    code = 2;
                    break;
                default:
                    break;
            }
            return code;
        }
    }

    public static class Builder {
        /**
         * Starts as an empty map. setExtras replaces it, and build writes into whichever map is
         * held at that point.
         */
        private Map<String, String> extras = new HashMap<>();
        /**
         * When true, build adds the signing entries to extras; it is on by default.
         */
        private boolean signEnabled = true;
        /**
         * Kept as set only for BISDK_1; build overwrites it for BISDK_DEF and BISDK_2.
         */
        private String content;

        private String encryptKey = "YOUR_ENCRYPT_KEY";     // 加密密钥

        private String appKey;      //app key

        private int logType = 0;        //上传方式
        private LogFormat logFormat = LogFormat.BISDK_2;//日志上报格式
        private boolean encrypted = true;   //内容加密
        private boolean compressed = true;  //内容压缩

        private String sessionId = "";
        private String channel = "";    //渠道
        private String productId = "";  //产品号
        private String version = "";    //app版本号
        private String appName = "";
        private String extraInfo = "";

        public Builder setExtras(Map<String, String> extras) {
            this.extras = extras;
            return this;
        }

        public Builder setSignEnabled(boolean enabled) {
            this.signEnabled = enabled;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setEncryptKey(String encryptKey) {
            this.encryptKey = encryptKey;
            return this;
        }

        public Builder setFormat(LogFormat format) {
            this.logFormat = format;
            return this;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setLogType(int logType) {
            this.logType = logType;
            return this;
        }

        public Builder setEncrypted(boolean encrypted) {
            this.encrypted = encrypted;
            return this;
        }

        public Builder setCompressed(boolean compressed) {
            this.compressed = compressed;
            return this;
        }

        public Builder setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setVersion(String version) {
            this.version = version;
            return this;
        }

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder setExtraInfo(String info) {
            this.extraInfo = info;
            return this;
        }

        /**
         * Content depends on the format. BISDK_DEF gives an empty JSON object "{}". BISDK_2 gives
         * a JSON object with an empty logs object, an empty base_info string and
         * log_format_version "03". BISDK_1 keeps whatever setContent stored, which is null by
         * default.
         */
        public AgentConfig build() {
            JSONObject object = new JSONObject();
            switch (logFormat) {
                case BISDK_DEF:
                    this.content = object.toString();
                    break;
                case BISDK_2:
                    try {
                        object.put(LOGS_KEY, new JSONObject());
                        object.put(BASE_INFO_KEY, "");
                        object.put(LOG_FORMAT_VERSION_KEY, "03");    // Default: BISDK_2
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    this.content = object.toString();
                    break;
                default:
                    break;
            }

            // 签名参数
            if (signEnabled) {
                // Adds four fixed signing entries to extras, replacing any values already under
                // those keys. Calling build again rewrites the same keys, and a null map from
                // setExtras throws NullPointerException here.
                extras.put("log-sign-method", "md5");
                extras.put("log-sign-version", "1.0");
                extras.put("log-sign-ts", "12311");
                extras.put("log-sign-value", "12333");
            }

            return new AgentConfig(this);
        }
    }
}
