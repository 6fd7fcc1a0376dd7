/*
 * Single-method listener that is handed an AuthParsedResultInfo for each stage.
 */
package com.belravex.prepare;

/**
 * Receives each stage of the play auth and page parse.
 */
public interface AuthParseEventCallback {
    void onAuthParseResult(AuthParsedResultInfo resultInfo);
}
