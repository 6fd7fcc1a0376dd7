/*
 * Serializes a LogRecord to JSON by calling each get method declared on its class and using the
 * result as a key, with non-scalar results nested as maps. Parsing goes the other way through
 * ReflectionJsonCodec.populate, so both directions depend on the record's getter, field and setter
 * names matching.
 */
package com.lib.log.format;

import com.lib.logger.LogRecord;
import com.lib.logger.LogTypes.LogLevel;
import com.lib.service.Logger;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetterJsonCodec implements RecordCodec {

    @Override
    public String format(LogRecord record) {
        // A null record yields a fixed placeholder text instead of JSON.
        if (record == null) {
            return "无效输出信息";
        }

        JSONObject json = new JSONObject(toMap(record));

        return json.toString();
    }


    @Override
    public LogRecord parse(String record) {
        if(record == null) return null;
        LogRecord logEvent = null;
        try {
            // Malformed JSON or any failure while populating is printed and null is returned; the
            // parsed JSON and the resulting record are also written through the shared Logger.
            JSONObject jsonEvent = new JSONObject(record);
            if(jsonEvent == null) return null;
            Logger.getInstance().log("MainActivity_json_J",jsonEvent.toString());
            logEvent = (LogRecord) new ReflectionJsonCodec().populate(new LogRecord().getClass(),jsonEvent);
            Logger.getInstance().log("MainActivity_logEvent_J",logEvent.toString());
        }catch(Exception e){
            e.printStackTrace();
        }

        return logEvent;
    }


    private Map<String, Object> toMap(Object source) {
        Map<String, Object> result = new HashMap<String, Object>();

        // Only methods declared on the record's own class are read, not inherited ones; a getter
        // that throws or can't be invoked is printed and its key is left out.
        Method[] methods = source.getClass().getDeclaredMethods();
        if (methods != null && methods.length > 0) {
            for (Method method : methods) {
                try {
                    if (method.getName().startsWith("get")) {
                        String name = method.getName();
                        String suffix = name.substring(name.indexOf("get") + 3);
                        // The key is the getter name minus "get" with its first letter lowercased,
                        // e.g. getThreadName gives threadName.
                        name = suffix.toLowerCase().charAt(0) + suffix.substring(1);
                        Object value = method.invoke(source, (Object[]) null);
                        //该域为复合类对象
                        if (isComplexValue(value)) {
                            result.put(name, toMap(value));
                        } else {
                            // Scalars are stored as their string form, with null becoming an empty
                            // string.
                            result.put(name, value == null ? "" : value.toString());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return result;

    }


    //判断返回值是否为复合类型
    private boolean isComplexValue(Object value) {
        // Integer, String, Boolean, Long, Float, Double and LogLevel count as scalars; anything
        // else, null included, is treated as a nested object.
        if (value instanceof Integer) {
            return false;
        }
        if (value instanceof String) {
            return false;
        }
        if (value instanceof Boolean) {
            return false;
        }
        if (value instanceof Long) {
            return false;
        }
        if (value instanceof Float) {
            return false;
        }
        if (value instanceof Double) {
            return false;
        }
        if (value instanceof LogLevel) {
            return false;
        }
        return true;
    }
}
