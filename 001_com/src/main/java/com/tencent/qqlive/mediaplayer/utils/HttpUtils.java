package com.tencent.qqlive.mediaplayer.utils;

/**
 * Helpers for the player's CGI answers.
 */
public class HttpUtils {

    /**
     * A CGI answer may come wrapped as "name={...};": gives the JSON inside, or the text as it is.
     */
    public static String decodeResponse(String response) {
        String s = response.trim();
        int brace = s.indexOf('{');
        int eq = s.indexOf('=');
        if (eq >= 0 && brace > eq) {
            s = s.substring(brace);
            if (s.endsWith(";")) {
                s = s.substring(0, s.length() - 1);
            }
        }
        return s;
    }
}
