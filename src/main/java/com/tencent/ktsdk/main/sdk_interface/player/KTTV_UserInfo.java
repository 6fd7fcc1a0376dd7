/*
 * Holds one user's login data for the player SDK. The open API fields (openId, accessToken,
 * oauthConsumeKey, pf) have getters but no separate setters, so setOpenApi must be called to fill
 * them. Every other field has its own getter and setter. No value is checked.
 */
package com.tencent.ktsdk.main.sdk_interface.player;

import java.util.Map;

public class KTTV_UserInfo {
    public enum LOGINTYPE { OTHERS, LOGIN_QQ, LOGIN_WX }

    private String pf;
    private String oauthConsumeKey;
    /**
     * Starts as "" rather than null, like openId below, so it reads empty before setOpenApi runs.
     */
    private String accessToken = "";
    private String openId = "";
    private String uin;
    private String loginCookie;
    /**
     * Reads OTHERS until a QQ or WX login type is set.
     */
    private LOGINTYPE logintype = LOGINTYPE.OTHERS;
    private String vuserId;
    private String wx_openID;
    private boolean vip;
    private Map<String,String> cdnHttpHeader;

    public String getUin() {
        return uin;
    }

    public void setUin(String uin) {
        this.uin = uin;
    }

    public String getLoginCookie() {
        return loginCookie;
    }

    public void setLoginCookie(String loginCookie) {
        this.loginCookie = loginCookie;
    }

    public LOGINTYPE getLogintype() {
        return logintype;
    }

    public void setLogintype(LOGINTYPE logintype) {
        this.logintype = logintype;
    }

    public String getVuserId() {
        return vuserId;
    }

    public void setVuserId(String vuserId) {
        this.vuserId = vuserId;
    }

    public String getWx_openID() {
        return wx_openID;
    }

    public void setWx_openID(String wx_openID) {
        this.wx_openID = wx_openID;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public Map<String,String> getCdnHttpHeader() {
        return cdnHttpHeader;
    }

    /**
     * Stores the map reference as given, so later changes to the caller's map show up here.
     */
    public void setCdnHttpHeader(Map<String,String> cdnHttpHeader) {
        this.cdnHttpHeader = cdnHttpHeader;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getOauthConsumeKey() {
        return oauthConsumeKey;
    }

    public String getPf() {
        return pf;
    }

    /**
     * Sets all four fields together; any of them may be null, which replaces the "" defaults.
     */
    public void setOpenApi(String openId, String accessToken, String oauthConsumeKey, String pf) {
        this.openId = openId;
        this.accessToken = accessToken;
        this.oauthConsumeKey = oauthConsumeKey;
        this.pf = pf;
    }
}
