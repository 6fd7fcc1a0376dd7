/*
 * Declares the engine that runs the auth and then the parse for a PlayInfo with the given
 * AuthRequestParms. It reports through the callback set by setAuthParseEventCallback. It also
 * exposes version and extra-info strings and accepts update parameters.
 */
package com.belravex.prepare;

import com.belravex.player.info.PlayInfo;
import com.belravex.prepare.auth.AuthRequestParms;

/**
 * Play auth followed by the parse of the page url, reported to one AuthParseEventCallback.
 */
public interface AuthParserInterface {
    void startAuthParse(PlayInfo playInfo, AuthRequestParms parms);

    void setAuthParseEventCallback(AuthParseEventCallback callback);

    String getLuaVersion();

    String getDynamicVersion();

    String getExtraInfo();

    void setUpdateParams(String url, String id, String updateDefinition, String probeDefinition, String probedm);
}
