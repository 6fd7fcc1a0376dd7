/*
 * Process-wide holder of the user's ids, read by ad requests. Every field starts as an empty
 * string, and getLoginCookie combines them. Some fields have two getters with different
 * capitalization that return the same value.
 */
package com.tencent.adcore.service;

import java.util.ArrayList;
import java.util.List;

/** The logged-in user and device ids the ad requests carry, as the host's cookie gives them. */
public class UserInfoService {
    private static final UserInfoService INSTANCE = new UserInfoService();
    /**
     * Volatile so values set on one thread are read fresh by request threads.
     */
    private volatile String skey = "";
    private volatile String openId = "";
    private volatile String oauthConsumerKey = "";
    private volatile String appId = "";
    private volatile String qq = "";
    private volatile String uin = "";
    private volatile String pu = "";
    private volatile String guid = "";
    private volatile String mid = "";
    private volatile String omgid = "";
    private volatile String loginCookie = "";
    /**
     * A plain ArrayList handed out as is by getUrlBlockList, so callers change this very list.
     */
    private final List<String> urlBlockList = new ArrayList<String>();
    private volatile boolean blockListInverted;

    public static UserInfoService getInstance() {
        return INSTANCE;
    }

    public void setSkey(String skey) {
        this.skey = skey;
    }

    public void setOpenid(String openId) {
        this.openId = openId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOauthConsumerKey(String key) {
        this.oauthConsumerKey = key;
    }

    public String getOauthConsumerKey() {
        return oauthConsumerKey;
    }

    public String getOAuthConsumerKey() {
        // Same value as getOauthConsumerKey.
        return oauthConsumerKey;
    }

    public void setAppid(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public String getQQ() {
        return qq;
    }

    public String getQq() {
        return qq;
    }

    public String getUin() {
        return uin;
    }

    public String getPu() {
        return pu;
    }

    public String getGuid() {
        return guid;
    }

    public String getMid() {
        return mid;
    }

    public String getOmgid() {
        return omgid;
    }

    /** "skey=...;openid=...;" built from what the host set, or the cookie it gave. */
    public String getLoginCookie() {
        // A non-empty loginCookie is returned as given, and the skey and openId parts are not
        // added.
        if (!loginCookie.isEmpty()) {
            return loginCookie;
        }
        StringBuilder sb = new StringBuilder();
        // Each part is added only when non-empty; e.g. skey "abc" with no openid gives
        // "skey=abc;", and both empty give "".
        if (!skey.isEmpty()) {
            sb.append("skey=").append(skey).append(';');
        }
        if (!openId.isEmpty()) {
            sb.append("openid=").append(openId).append(';');
        }
        return sb.toString();
    }

    public List<String> getUrlBlockList() {
        return urlBlockList;
    }

    public boolean isBlockListInverted() {
        return blockListInverted;
    }
}
