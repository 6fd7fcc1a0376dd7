/*
 * Serialises an object by reading its public annotated fields by reflection into a JSONObject.
 * Deserialises by creating an instance through the no-argument constructor and setting each
 * annotated field whose key is present. The optional type provider is used only when no class is
 * passed, and it is given the classID value that toJsonObject writes. That key is what pairs the
 * two directions.
 */
package com.lib.util.classToJson;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;

/**
 * Turns objects whose fields carry JsonAnnotation into JSON and back. The JSON form holds each
 * annotated field under its name, and the class id under "classID" when the class has one.
 */
public class JsonAnnotationParser {
    static final String KEY_CLASS_ID = "classID";
    /**
     * May be null; fromJsonObject then needs an explicit class or it returns null.
     */
    private final ITypeProvider typeProvider;

    public JsonAnnotationParser(ITypeProvider typeProvider) {
        this.typeProvider = typeProvider;
    }

    public String toJsonString(Object object) throws JSONException, IllegalAccessException {
        return toJsonObject(object).toString();
    }

    public JSONObject toJsonObject(Object object) throws JSONException, IllegalAccessException {
        JSONObject json = new JSONObject();
        JsonAnnotation classAnnotation = object.getClass().getAnnotation(JsonAnnotation.class);
        if (classAnnotation != null && !classAnnotation.classID().isEmpty()) {
            json.put(KEY_CLASS_ID, classAnnotation.classID());
        }
        // getFields returns only public fields, including inherited ones, so non-public annotated
        // fields are skipped in both directions.
        for (Field field : object.getClass().getFields()) {
            JsonAnnotation annotation = field.getAnnotation(JsonAnnotation.class);
            if (annotation != null) {
                // The field value is put as it is. In org.json, putting a null value removes the
                // key, so a null field is absent from the output.
                json.put(annotation.name(), field.get(object));
            }
        }
        return json;
    }

    /**
     * Fills a new instance of the class from the JSON; a null class is looked up by the JSON's
     * class id through the type provider. Absent keys leave the field's default.
     */
    @SuppressWarnings("unchecked")
    public <T> T fromJsonObject(JSONObject json, Class<T> clazz) throws ReflectiveOperationException {
        Class<T> target = clazz;
        if (target == null && typeProvider != null) {
            // A missing classID still leads to a lookup, using optString's default value as the
            // key.
            target = typeProvider.get(json.optString(KEY_CLASS_ID));
        }
        if (target == null) {
            // No class could be resolved, so the caller gets null rather than an exception.
            return null;
        }
        // Needs an accessible no-argument constructor; failures surface as a
        // ReflectiveOperationException.
        T object = target.newInstance();
        for (Field field : target.getFields()) {
            JsonAnnotation annotation = field.getAnnotation(JsonAnnotation.class);
            // Public fields without the annotation are never touched.
            if (annotation == null || !json.has(annotation.name())) {
                continue;
            }
            String key = annotation.name();
            // Example: a field of type Int whose JSON value is "7" is set to 7 by setInt, because
            // optInt coerces numeric strings; a non-numeric value gives 0. The annotated type must
            // match the field's primitive type, or the setter throws IllegalArgumentException.
            switch (annotation.type()) {
                case Int:
                    field.setInt(object, json.optInt(key));
                    break;
                case Long:
                    field.setLong(object, json.optLong(key));
                    break;
                case Bool:
                    field.setBoolean(object, json.optBoolean(key));
                    break;
                default:
                    // The default branch covers String. field.set needs a field type that can hold
                    // a String.
                    field.set(object, json.optString(key));
                    break;
            }
        }
        return object;
    }
}
