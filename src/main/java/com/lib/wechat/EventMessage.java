/*
 * A typed event carrying a lazily created map of extra values, built by the handlers and read by
 * EventDispatcher.
 */
package com.lib.wechat;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class EventMessage {
    public EventType type = EventType.UNKNOWN;

    public Map<String, Object> extras;

    public EventMessage() {
    }

    public EventMessage(EventType type) {
        this.type = type;
    }

    public EventMessage(EventType type, Map<String, Object> extras) {
        this.type = type;
        this.extras = extras;
    }

    /**
     * Creates the map on first use and returns this so puts can be chained.
     */
    public EventMessage put(String key, Object value) {
        if (extras == null) {
            extras = new HashMap<String, Object>();
        }
        extras.put(key, value);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        T t = null;
        // Yields null when there are no extras, the key is null or empty, or the key is absent.
        if (extras != null && !TextUtils.isEmpty(key)) {
            try {
                t = (T) extras.get(key);
            } catch (Exception ignored) {
            }
        }
        return t;
    }
}
