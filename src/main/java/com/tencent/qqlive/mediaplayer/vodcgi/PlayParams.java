/*
 * Carries the inputs of one key request, set once in the constructor and only read afterwards
 * through getters. The extra query parameters are copied into a map owned by this object.
 */
package com.tencent.qqlive.mediaplayer.vodcgi;

import java.util.HashMap;
import java.util.Map;

/** What a key request is made for: the video, its format and the account, with the caller's extra query parameters. */
public class PlayParams {
    private final String vid;
    private final int format;
    private final int vt;
    private final String uin;
    private final String cookie;
    private final boolean charge;
    private final int ckeyType;
    private final Map<String, String> extraParams = new HashMap<String, String>();

    public PlayParams(String vid, int format, int vt, String uin, String cookie, boolean charge, int ckeyType,
            Map<String, String> extraParams) {
        this.vid = vid;
        this.format = format;
        this.vt = vt;
        this.uin = uin;
        this.cookie = cookie;
        this.charge = charge;
        this.ckeyType = ckeyType;
        // A null map leaves extraParams empty rather than null, so getExtraParams never returns
        // null; copying means later changes to the caller's map are not seen.
        if (extraParams != null) {
            this.extraParams.putAll(extraParams);
        }
    }

    public String getVid() {
        return vid;
    }

    public int getFormat() {
        return format;
    }

    public int getVt() {
        return vt;
    }

    public String getUin() {
        return uin;
    }

    public String getCookie() {
        return cookie;
    }

    public boolean isCharge() {
        return charge;
    }

    public int getCkeyType() {
        return ckeyType;
    }

    /**
     * Returns the internal map itself, so a caller that changes it changes these params.
     */
    public Map<String, String> getExtraParams() {
        return extraParams;
    }
}
