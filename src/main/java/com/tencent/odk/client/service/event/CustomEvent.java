/*
 * Custom key-value event made of an event id, optional string arguments and optional properties.
 * The constructor derives a key string from the same inputs in the same way as buildKey, so a
 * duration recorded under buildKey's result can be looked up from EventRecordRepository. The JSON
 * form is built once and cached, so calls to setDuration after the first serialisation do not
 * change the output.
 */
package com.tencent.odk.client.service.event;

import android.content.Context;

import com.tencent.odk.StatService;
import com.tencent.odk.client.repository.EventRecordRepository;
import com.tencent.odk.client.utils.Logger;

import java.util.Arrays;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomEvent extends BaseEvent {

    private String eventId;
    private JSONArray args;
    private long duration;
    private JSONObject properties;
    private String eventKey;

    /**
     * Set on the first toJsonObject call and returned unchanged afterwards; volatile so other
     * threads see the stored object.
     */
    private volatile JSONObject cachedJson;

    public CustomEvent(Context context, String eventId, String[] attr_array, Properties properties) {
        super(context);
        StringBuilder builder = new StringBuilder();
        builder.append(eventId);
        eventType = EventType.CUSTOM.getValue();
        this.eventId = eventId;
        String arrayStr = null;
        String propertiesStr = null;
        // Null or empty arguments add nothing to the key, as in buildKey; with id login and args a
        // and b the key is login,["a","b"].
        if ((attr_array != null) && (attr_array.length > 0)) {
            args = new JSONArray(Arrays.asList(attr_array));
            arrayStr = args.toString();
            builder.append(",").append(arrayStr);
        }
        if ((properties != null) && (properties.size() > 0)) {
            // The key is taken before common properties are merged into this object, so the key
            // here matches buildKey, which never merges them.
            JSONObject objectProperty = new JSONObject(properties);
            propertiesStr = objectProperty.toString();
            builder.append(",").append(propertiesStr);

            // 找一下通用属性，若有，那就补充进去
            Properties pr = StatService.getCommonKeyValueForKVEvent(this.eventId);
            // Common properties overwrite caller keys of the same name, since put replaces
            // existing entries; an exception midway keeps the entries merged so far.
            if (pr != null && pr.size() > 0) {
                try {
                    for (Map.Entry<Object, Object> entry : pr.entrySet()) {
                        objectProperty.put(entry.getKey().toString(), entry.getValue());

                    }
                } catch (Exception e) {
                    Logger.error("CustomEvent", e);
                }
            }
            this.properties = objectProperty;
        }

        this.eventKey = builder.toString();
        // The duration is looked up by the key built above, which excludes the merged common
        // properties.
        this.duration = EventRecordRepository.getEventDuration(context, eventKey);
    }

    /**
     * Must stay in step with the constructor's key logic, or durations recorded under this key
     * will no longer be found.
     */
    public static String buildKey(String eventId, String[] attr_array,
                                  Properties properties) {
        StringBuilder builder = new StringBuilder();
        builder.append(eventId);
        if ((attr_array != null) && (attr_array.length > 0)) {
            JSONArray array = new JSONArray(Arrays.asList(attr_array));
            String str = array.toString();
            builder.append(",").append(str);
        }
        if ((properties != null) && (properties.size() > 0)) {
            JSONObject objectProperty = new JSONObject(properties);
            String str = objectProperty.toString();
            builder.append(",").append(str);
        }
        return builder.toString();
    }

    /**
     * Even if filling throws, the partly filled object is cached and returned from then on.
     */
    public JSONObject toJsonObject() {
        if (cachedJson != null) {
            return cachedJson;
        }

        JSONObject obj = new JSONObject();
        try {
            obj.putOpt("ei", eventId);
            obj.putOpt("du", duration);
            if (null != args && args.length() > 0) {
                obj.putOpt("ar", args);
            }
            if (null != properties && properties.length() > 0) {
                obj.putOpt("kv", properties);
            }
            // Common fields are written after the event's own keys, so a clashing key would end up
            // with the common value.
            this.putCommonFields(obj, eventType);

        } catch (Throwable e) {
            Logger.error(e.getMessage(), e);
        }
        cachedJson = obj;
        return obj;
    }

    public String toJsonString() {

        if (cachedJson != null) {
            return cachedJson.toString();
        } else {
            // toJsonObject always assigns cachedJson, so reading it right after cannot give null.
            toJsonObject();
            return cachedJson.toString();
        }


    }


    /**
     * Takes effect only before the first serialisation, because the cached JSON is not rebuilt.
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

}
