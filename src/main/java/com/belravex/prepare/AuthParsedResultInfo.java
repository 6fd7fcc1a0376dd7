/*
 * Holds one event reported through AuthParseEventCallback.onAuthParseResult: an event number, the
 * token and code from authorization, and the URL parse result. AuthParserImpl and AuthCallBackImpl
 * create a fresh instance for each event. They set only the fields that event needs and leave the
 * rest at their defaults.
 */
package com.belravex.prepare;

import com.belravex.videoParser.result.ParsedResultInfo;

public class AuthParsedResultInfo {

    /**
     * 事件类型，默认802
     */
    private int eventType = 802;
    
    /**
     * 鉴权返回的token
     */
    private String authToken = null;
    
    /**
     * 默认鉴权错误码
     */
    private int authCode = -200;
    
    /**
     * 当前地址解析结果
     */
    private ParsedResultInfo parsedResultInfo = null;
    
    
    public int getEventType() {
        return eventType;
    }


    public void setEventType(int eventType) {
        this.eventType = eventType;
    }


    public String getAuthToken() {
        return authToken;
    }


    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public int getAuthCode() {
        return authCode;
    }


    public void setAuthCode(int authCode) {
        this.authCode = authCode;
    }


    public ParsedResultInfo getParsedResultInfo() {
        return parsedResultInfo;
    }


    public void setParsedResultInfo(ParsedResultInfo parsedResultInfo) {
        this.parsedResultInfo = parsedResultInfo;
    }


    public AuthParsedResultInfo() {
        super();
    }
    

    @Override
    public String toString() {
        return "AuthParsedResultInfo [eventType=" + eventType + ", authToken=" + authToken + ", authCode=" + authCode
                + ", parsedResultInfo=" + parsedResultInfo + "]";
    }

    
}
