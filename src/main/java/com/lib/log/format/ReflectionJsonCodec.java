/*
 * Rebuilds LogRecord objects from JSON text by reflection, while format just returns the record's
 * own toString. parse hands the parsed JSONObject to populate, which instantiates the target class
 * and, for each JSON key, finds a same-named declared field and its public setter. Nested objects
 * recurse through populate, arrays become Lists via convertArray and toList, and scalars are
 * converted by the field's type name in convertValue.
 */
package com.lib.log.format;

import com.lib.logger.LogRecord;
import com.lib.logger.LogTypes.LogLevel;
import com.lib.service.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReflectionJsonCodec implements RecordCodec{

    public ReflectionJsonCodec(){

    }

    @Override
    public String format(LogRecord record) {
        // A null record gets the same placeholder text the other codecs use; otherwise the
        // record's own toString is returned.
        if (record == null) {
            return "无效输出信息";
        }

        return record.toString();
    }



    @Override
    public LogRecord parse(String record) {
        if(record == null) return null;
        LogRecord logEvent = null;
        try {
                // Any parse or reflection error is printed and null is returned; the parsed JSON
                // and resulting record are logged through the shared Logger.
                JSONObject jsonEvent = new JSONObject(record);
                if(jsonEvent == null) return null;
                Logger.getInstance().log("MainActivity_json_d",jsonEvent.toString());
                logEvent = (LogRecord) populate(new LogRecord().getClass(),jsonEvent);
                Logger.getInstance().log("MainActivity_logEvent_d",logEvent.toString());
            }catch(Exception e){
                e.printStackTrace();
            }

        return logEvent;
    }


    /**
     * The target class needs a no-argument constructor; only fields whose keys appear in the JSON
     * are set on the returned object.
     */
    public Object populate(Class<?> entity, Object source) throws IllegalAccessException, InstantiationException, InvocationTargetException {
        if (source == null) return null;
        Object result = entity.newInstance();
        for (Map.Entry<String, Object> mapEntry : toMap(source).entrySet()) {
            String name = mapEntry.getKey();
            Object value = mapEntry.getValue();

            Field field = null;
            Method setter = null;
            try {
                // Each JSON key must match a field declared directly on the target class, with a
                // public set<Name> method taking that field's exact type. If the lookup fails, the
                // error is printed and the key is skipped.
                field = entity.getDeclaredField(name);
                setter = entity.getMethod(setterName(field.getName()), new Class[]{field.getType()});
            }catch(Exception e) {
                e.printStackTrace();
                continue;
            }

            // A nested JSON object is populated recursively into an instance of the field's
            // declared type.
            if (value instanceof JSONObject) {
                setter.invoke(result, new Object[]{populate(field.getType(), value)});
                continue;
            }
            if (value instanceof JSONArray) {
                // convertArray already returns the setter's argument array, so it goes straight to
                // invoke.
                setter.invoke(result, convertArray(field.getType(), (JSONArray) value));
                continue;
            }
            setter.invoke(result, convertValue(field.getType(), value));
        }

        return result;

    }
    /**
     * Copies the top-level keys into a HashMap with values as returned by opt, so nested
     * JSONObject and JSONArray values stay unconverted.
     */
    private Map<String, Object> toMap(Object source) {
        JSONObject jsonObj=null;
        if (source instanceof JSONObject && source!=null) {
            jsonObj = (JSONObject)source;
        }

        Map<String, Object> result = new HashMap<String, Object>();
        Iterator<String> names = jsonObj.keys();
        while (names.hasNext()) {
            String name = names.next();
            result.put(name, jsonObj.opt(name));
        }

        return result;

    }

    /**
     * Builds the one-element argument array for the setter, chosen by the target type's simple
     * name. Numbers and booleans are re-parsed from their text, e.g. JSON 42 for an int field
     * becomes Integer.valueOf("42"). JSONObject.NULL for a String field becomes null, and any
     * unlisted type name is treated as LogLevel, looked up by the value's text.
     */
    private Object[] convertValue(Class<?> entity, Object value) {
        if (simpleName(entity.toString()) == null || value == null) return null;
        Object[] result;
        switch (simpleName(entity.toString())) {
            case "int":
                result = new Object[]{Integer.valueOf(value.toString())};
                break;
            case "float":
                result = new Object[]{Float.valueOf(value.toString())};
                break;
            case "double":
                result = new Object[]{Double.valueOf(value.toString())};
                break;
            case "short":
                result = new Object[]{Short.valueOf(value.toString())};
                break;
            case "long":
                result = new Object[]{Long.valueOf(value.toString())};
                break;
            case "byte":
                result = new Object[]{Byte.valueOf(value.toString())};
                break;
            case "boolean":
                result = new Object[]{Boolean.valueOf(value.toString())};
                break;
            case "char":
                result = new Object[]{(Character) value};
                break;
            case "String":
                result = new Object[]{JSONObject.NULL.equals(value) ? null : value};
                break;
            default:
                result = new Object[]{LogLevel.valueOf(value.toString())};
                break;
        }

        return result;

    }

    /**
     * Keeps the text after the last dot: "class java.lang.String" becomes "String", while
     * primitive names such as "int" have no dot and pass through unchanged.
     */
    private String simpleName(String clazz) {
        String tempClassName = clazz;
        if (tempClassName == null) {
            tempClassName = null;
        } else if (tempClassName.contains(".")) {
            tempClassName = tempClassName.substring(tempClassName.lastIndexOf(".") + 1);
        }

        return tempClassName;
    }



    /**
     * Capitalizes the first letter and prefixes "set", e.g. "tag" gives "setTag"; null or empty
     * input yields null.
     */
    private String setterName(String name) {
        if (name != null && !"".equals(name)) {
            name = "set" + name.toUpperCase().charAt(0) + name.substring(1);
        } else {
            name = null;
        }

        return name;
    }


    /**
     * With no target type the list's elements become the argument array; otherwise the field type
     * is instantiated and, only if that instance is a Collection, the whole list is wrapped as the
     * single setter argument. A type that fails to instantiate or isn't a Collection yields null.
     */
    private Object[] convertArray(Class<?> entity, JSONArray srouce) {
        if (srouce == null) return null;
        Object[] result = null;
        Object obj = null;

        Object[] temp = null;

        if (entity == null) {
            result = toList(srouce).toArray();
        } else {
            try {
                obj = entity.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (obj instanceof Collection<?>) {
                Logger.getInstance().log("MainActivity_list1",toList(srouce).toString());
                temp = new Object[]{toList(srouce)};
                result = temp;
                }
            }
        return result;
    }


    /**
     * Nested arrays become Lists and nested objects become Maps, not populated entities; an error
     * partway is printed and the elements gathered so far are returned.
     */
    private List<Object> toList(JSONArray srouce) {
        if (srouce == null) return null;
        List<Object> result = new ArrayList<Object>();

        try {
            for (int i = 0; i < srouce.length(); ++i) {
                Object value = srouce.get(i);
                if (value instanceof JSONArray) {
                    value = toList((JSONArray) value);
                } else if (value instanceof JSONObject) {
                    value = toMap(value);
                }
                result.add(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;

    }
}
