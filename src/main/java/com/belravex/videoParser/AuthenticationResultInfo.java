/*
 * Wraps one token string and serialises it to a one-key JSON object.
 */
package com.belravex.videoParser;

import org.json.JSONObject;

/**
 * The token that the play auth gave, handed to the parser scripts as "authResult".
 */
public class AuthenticationResultInfo {
    public String mMoguToken = "";

    public String toJSON() {
        JSONObject json = new JSONObject();
        try {
            // A null token is written as "", so the output always has a string moguToken, such as
            // {"moguToken":""}.
            json.put("moguToken", mMoguToken == null ? "" : mMoguToken);
        } catch (Exception e) {
            // A failed put is only printed, and the method still returns whatever the object
            // holds.
            e.printStackTrace();
        }
        return json.toString();
    }
}
