/*
 * Declares the one parse event with its outcome, an ErrorType for the reason, the result and the
 * page url.
 */
package com.belravex.videoParser.callback;

import com.belravex.videoParser.result.ParsedResultInfo;

/**
 * Receives the result of parsing a page url into play urls.
 */
public interface IParseCallback {
    enum ParseType {
        PARSE_OK, PARSE_FAILED
    }

    enum ErrorType {
        /**
         * Besides parser errors, the reasons cover live-stream states, exceptions raised
         * automatically or by the user, a user message and a native crash.
         */
        ERROR_PARSER_NOERROR, ERROR_PARSER_LUA, ERROR_PARSER_LUANOTREADY, ERROR_PARSER_NOVALIDLUAVM,
        ERROR_PARSER_NOTFOUND, ERROR_PARSER_TIMEOUT, ERROR_PARSER_FORBIDDEN, ERROR_PARSER_LIVE_NOT_START,
        ERROR_PARSER_LIVE_END, ERROR_PARSER_LIVE_NO_STREAMING, AUTO_EXCEPTION, USER_EXCEPTION, USER_MSG,
        NATIVE_CRASH
    }

    void onParseEvent(ParseType parseType, ErrorType errorType, ParsedResultInfo resultInfo, String pageUrl);
}
