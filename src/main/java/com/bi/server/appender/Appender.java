/*
 * A single action that produces a result of type T.
 */
package com.bi.server.appender;

public interface Appender<T> {
    public T append();
}
