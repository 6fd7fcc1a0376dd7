/*
 * The annotation is read by reflection at run time, which is why its retention is RUNTIME. With
 * any shorter retention, getAnnotation would return null and the parser would skip everything.
 */
package com.lib.util.classToJson;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class (with the id its JSON form carries) or a field (with its JSON key and value type)
 * for JsonAnnotationParser.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
public @interface JsonAnnotation {
    // An empty id means toJsonObject writes no classID key.
    String classID() default "";

    String name() default "";

    // Picks the setter that fromJsonObject uses. Anything other than Int, Long or Bool is set as a
    // string.
    Type type() default Type.String;

    enum Type {
        String,
        Int,
        Long,
        Bool
    }
}
