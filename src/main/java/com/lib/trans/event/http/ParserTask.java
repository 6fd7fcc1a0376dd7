/*
 * Parsing step from an HTTP result to an event result; this version returns null.
 */
package com.lib.trans.event.http;

public class ParserTask extends BaseHttpTask<HttpTaskResult, EventResult<?>> {

    @Override
    public EventResult<?> doTask(HttpTaskResult object) {
        return null;
    }
}
