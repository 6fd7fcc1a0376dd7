/*
 * Adds nothing to DomainLinkedTask. The constructor passes the request params, parser and feedback
 * straight through, so all behaviour comes from that class.
 */
package com.net.http;

import com.domain.link.DomainLinkedTask;
import com.lib.trans.event.EventParams;
import com.lib.trans.event.http.HttpTaskParams;
import com.lib.trans.event.http.ParserTask;

/**
 * The linked-event HTTP step under the name the player and ad code use: the request runs through
 * DomainLinkedTask, which resolves "[key]" domains, and the parser then turns the result.
 */
public class HttpEventTask extends DomainLinkedTask {

    public HttpEventTask(HttpTaskParams params, ParserTask parser, EventParams.Feedback feedback) {
        super(params, parser, feedback);
    }
}
