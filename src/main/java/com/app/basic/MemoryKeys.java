/*
 * Groups string keys for list and webcast info and program data; SOURCE retention means the
 * annotation is dropped from compiled classes.
 */
package com.app.basic;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface MemoryKeys {

    String LIST_INFO = "KEY_LIST_INFO";

    String LIST_PROG = "KEY_LIST_PROG";

    String WEBCAST_INFO = "KEY_WEBCAST_INFO";

    String WEBCAST_PROG = "KEY_WEBCAST_PROG";

}
