/*
 * Describes one BI event, built with a Builder that collects JSON parameters, an event name, a tag
 * and a retry count. build takes a deep copy of the parameters, so reusing or changing the Builder
 * later does not alter requests already built. Builder methods log JSON errors and keep going
 * instead of throwing.
 */
package com.bi.client.request;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One BI event: its parameters (the "logs" of the report), base info tag, name and retry count.
 */
public class JsonRequest {
    public final String eventName;
    public final int retryCount;
    public final long timeoutMillis;
    public final JSONObject params;
    /**
     * The tag defaults to null when setTag is not called.
     */
    public final String tag;

    private JsonRequest(Builder builder) {
        eventName = builder.eventName;
        retryCount = builder.retryCount;
        timeoutMillis = builder.timeoutMillis;
        // The copy is made by serialising and re-parsing, so nested objects are copied too.
        params = copy(builder.params);
        tag = builder.tag;
    }

    private static JSONObject copy(JSONObject source) {
        try {
            return new JSONObject(source.toString());
        } catch (JSONException e) {
            // If the round trip fails, the request gets empty params rather than a partial copy.
            return new JSONObject();
        }
    }

    public static class Builder {
        private static final String TAG = "JsonRequest";
        /**
         * The event name defaults to "" rather than null.
         */
        private String eventName = "";
        private int retryCount;
        private long timeoutMillis;
        private JSONObject params = new JSONObject();
        private String tag;

        public Builder setParams(JSONObject params) {
            // A null argument yields empty params; otherwise the given object is used directly
            // until build copies it.
            this.params = params != null ? params : new JSONObject();
            return this;
        }

        /** Invalid JSON leaves the parameters as they were. */
        public Builder setParamsFromJson(String json) {
            try {
                // Replaces all parameters, dropping any added before; on a parse error the
                // previous params are kept and the error is logged.
                params = new JSONObject(json);
            } catch (Exception e) {
                Log.e(TAG, "setParamsFromJson: " + e.getMessage());
            }
            return this;
        }

        public Builder setParam(String key, String value) {
            put(key, value);
            return this;
        }

        /** A value that is a JSON object ("{...}") is added as an object, which setNestedParam can fill. */
        public Builder addParam(String key, String value) {
            Object parsed = value;
            // Only values whose trimmed text starts with "{" are tried; "[1,2]" or a malformed
            // "{x" stays a plain string.
            if (value != null && value.trim().startsWith("{")) {
                try {
                    parsed = new JSONObject(value);
                } catch (JSONException ignored) {
                }
            }
            put(key, parsed);
            return this;
        }

        public Builder setNestedParam(String key, String subKey, String value) {
            // Reuses an object already under key, for example one added by addParam; any other
            // value there is replaced by a new empty object.
            JSONObject nested = params.optJSONObject(key);
            if (nested == null) {
                nested = new JSONObject();
                // The new object is stored first and filled after, which works because the map
                // holds the same instance.
                put(key, nested);
            }
            try {
                // Example: setNestedParam("ext","a","1") on empty params gives {"ext":{"a":"1"}}.
                nested.put(subKey, value);
            } catch (JSONException e) {
                Log.e(TAG, "setNestedParam: " + e.getMessage());
            }
            return this;
        }

        public Builder setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        public Builder setEventName(String eventName) {
            this.eventName = eventName;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public JsonRequest build() {
            return new JsonRequest(this);
        }

        private void put(String key, Object value) {
            try {
                // A failed put is logged and leaves that key unchanged, so a builder chain never
                // throws.
                params.put(key, value);
            } catch (JSONException e) {
                Log.e(TAG, "put " + key + ": " + e.getMessage());
            }
        }
    }
}
