/*
 * Serializes maps, arrays, strings, booleans and numbers into JSON text by hand, and converts
 * between flat JSON objects and string maps with org.json. mapToJson and arrayToJson walk their
 * elements and hand each value to valueToJson. valueToJson dispatches on runtime type and recurses
 * back into them for nested maps and arrays, so a structure of any depth comes out as one string.
 * jsonToMap and mapToJsonObject go the other way, handle only one level, and keep every value as a
 * string.
 */
package com.lib.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.lib.service.Logger;

public class JsonUtil {

    /**
     * Only used by jsonToMap when it logs a parse failure.
     */
    private final static String logTag = "Mid-StrToJson";

    /**
     * Map转JSON字符串
     */
    public static String mapToJson(Map<String, Object> map) {
        String ret;
        // The empty case is handled apart because the closing step below overwrites the last
        // character, which for an empty map would be the opening brace itself.
        if (map.isEmpty()) {
            ret = "{}";
        } else {
            // Reserves about 16 characters per entry, e.g. 48 for three entries; the builder still
            // grows if it needs more.
            StringBuilder sb = new StringBuilder(map.size() << 4);
            sb.append('{');
            for (String key : map.keySet()) {
                Object value = map.get(key);
                sb.append('\"');
                sb.append(key);
                sb.append('\"');
                sb.append(':');
                sb.append(valueToJson(value));
                sb.append(',');
            }
            // Every entry leaves a trailing comma, so the last one is replaced by the closing
            // brace, e.g. {"a":1, becomes {"a":1}.
            sb.setCharAt(sb.length() - 1, '}');
            ret = sb.toString();
        }
        return ret;
    }

    /**
     * 将值转换成JSON字符串
     */
    public static String valueToJson(Object value) {
        String ret;
        if (value == null) {
            ret = "null";
        } else if (value instanceof String) {
            ret = stringToJson((String) value);
        } else if (value instanceof Boolean) {
            ret = booleanToJson((Boolean) value);
        } else if (value instanceof Number) {
            ret = numberToJson((Number) value);
        } else if (value instanceof Map) {
            ret = mapToJson((Map<String, Object>) value);
        } else if (value instanceof Object[]) {
            ret = arrayToJson((Object[]) value);
        } else {
            // Anything else ends here with an exception, such as a List or a primitive array like
            // int[], which is not an Object[].
            throw new RuntimeException("Unsupported type: " + value.getClass().getName());
        }
        return ret;
    }

    static String booleanToJson(Boolean value) {
        return value.toString();
    }

    static String numberToJson(Number value) {
        // Relies on the wrapper's toString, e.g. Integer 3 gives 3 and Double 1.5 gives 1.5.
        return value.toString();
    }

    static String arrayToJson(Object[] value) {
        String ret;
        if (value.length == 0) {
            ret = "[]";
        } else {
            StringBuilder sb = new StringBuilder(value.length << 4);
            sb.append('[');
            for (Object obj : value) {
                sb.append(valueToJson(obj));
                sb.append(',');
            }
            // Same trailing-comma step as in mapToJson: [1,2, becomes [1,2].
            sb.setCharAt(sb.length() - 1, ']');
            ret = sb.toString();
        }
        return ret;
    }

    static String stringToJson(String str) {
        // Twenty spare characters cover the two quotes and a few escapes before the builder has to
        // grow.
        StringBuilder sb = new StringBuilder(str.length() + 20);
        sb.append('\"');
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            // Backslash, quote, slash and the five listed control characters get two-character
            // escapes; every other character is copied unchanged.
            switch (ch) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\"':
                    sb.append("\\\"");
                    break;
                case '/':
                    sb.append("\\/");
                    break;
                case '\b':
                    sb.append("\\b");
                    break;
                case '\f':
                    sb.append("\\f");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                default:
                    sb.append(ch);
            }
        }
        sb.append('\"');
        return sb.toString();
    }

    /*
     * 将JSON字符串转换成Map
     *
     * @param jsonObject json字符串
     * @return Map对象
     */
    public static Map<String, String> jsonToMap(String jsonObject) {
        Map<String, String> result = new HashMap<>();
        try {
            // Throws JSONException if the text is not a JSON object; the catch then lets the still
            // empty map be returned.
            JSONObject json = new JSONObject(jsonObject);
            Iterator<String> iterator = json.keys();
            String key;
            String value;
            while (iterator.hasNext()) {
                key = iterator.next();
                // Values are flattened with toString, so 12 becomes "12", a nested object becomes
                // its JSON text and JSON null becomes "null".
                value = json.get(key).toString();
                result.put(key, value);
            }
        } catch (JSONException e) {
            Logger.getInstance().debug(logTag, e.toString());
            e.printStackTrace();
        }
        return result;
    }

    public static JSONObject mapToJsonObject(Map<String, String> id_extra) {
        JSONObject json = new JSONObject();
        // A null map yields an empty JSON object.
        if (id_extra != null) {
            for (String key : id_extra.keySet()) {
                try {
                    // A null value is stored as an empty string rather than being dropped.
                    String value = "";
                    if (id_extra.get(key) != null) {
                        value = id_extra.get(key);
                    }
                    json.putOpt(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return json;
    }
}
