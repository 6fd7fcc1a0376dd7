/*
 * Only passes its params, parser and feedback on to HttpEventTask, so both names behave alike.
 */
package com.net.http;

import com.lib.trans.event.EventParams;
import com.lib.trans.event.http.HttpTaskParams;
import com.lib.trans.event.http.ParserTask;

/**
 * The same HTTP step as HttpEventTask, under the name the push-dex updater uses.
 */
public class HttpEvent extends HttpEventTask {

    public HttpEvent(HttpTaskParams params, ParserTask parser, EventParams.Feedback feedback) {
        super(params, parser, feedback);
    }
}
