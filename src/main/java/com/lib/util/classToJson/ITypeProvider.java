/*
 * Lets JsonAnnotationParser resolve a target class when fromJsonObject is given no class.
 */
package com.lib.util.classToJson;

/**
 * Gives the class that a JSON form's class id stands for.
 */
public interface ITypeProvider {
    Class get(String keyName);
}
