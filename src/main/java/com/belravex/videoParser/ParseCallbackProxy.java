/*
 * Wraps a caller's IParseCallback so that each parse event carries the page url that was asked
 * for. It fills an empty result page url and replaces the reported page argument with the stored
 * page.
 */
package com.belravex.videoParser;

import com.belravex.videoParser.callback.IParseCallback;
import com.belravex.videoParser.result.ParsedResultInfo;

/**
 * Hands a parse result on to the caller's callback, marked with the page that was asked for.
 */
public class ParseCallbackProxy implements IParseCallback {
    private final IParseCallback target;
    private final String page;

    public ParseCallbackProxy(IParseCallback target, String page) {
        this.target = target;
        this.page = page;
    }

    @Override
    public void onParseEvent(ParseType parseType, ErrorType errorType, ParsedResultInfo resultInfo, String pageUrl) {
        // Only a null or empty page url on the result is overwritten; a page url the parser
        // already set is kept.
        if (resultInfo != null && (resultInfo.getPageUrl() == null || resultInfo.getPageUrl().isEmpty())) {
            resultInfo.setPageUrl(page);
        }
        if (target != null) {
            // The incoming pageUrl argument is ignored and the stored page is passed instead, and
            // with a null target the event is dropped.
            target.onParseEvent(parseType, errorType, resultInfo, page);
        }
    }
}
