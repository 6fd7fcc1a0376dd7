/*
 * Carries the parameter map, VIP flag, signature and uuid for one auth request as a mutable bean.
 */
package com.belravex.prepare.auth;

import java.util.HashMap;
import java.util.Map;

/**
 * The parameters of a play auth request, with the signature and uuid sent as headers.
 */
public class AuthRequestParms {
    /**
     * Starts empty, so a request without parameters still has a map to read.
     */
    private Map<String, String> parmsMap = new HashMap<>();
    private boolean vip;
    /**
     * The signature and uuid default to "" rather than null, so reading them before they are set
     * gives empty text.
     */
    private String signature = "";
    private String uuid = "";

    public Map<String, String> getParmsMap() {
        return parmsMap;
    }

    public void setParmsMap(Map<String, String> parmsMap) {
        // Stores the caller's map itself, so the caller's later changes show through getParmsMap;
        // a null argument makes getParmsMap return null.
        this.parmsMap = parmsMap;
    }

    public boolean getVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
