/*
 * Callback through which a play manager reports errors, state, events, progress and URLs, and
 * through which it queries the player's position, duration, offset and state.
 */
package com.tencent.httpproxy.apiinner;

public interface PlayListener {

    void onErrorMessage(int errorCode, int what, String errorMsg);

    void onState(int state);

    void onCode(int type);

    void onEvent(int eventId);

    void onTextEvent(int eventId, String str);

    void onDataEvent(int eventId, String str, Object data);

    Object onCallback(int what, Object o1, Object o2, Object o3);

    long getPosition();

    void onStringPair(String key, String value);

    long getDuration();

    void onMessage(String msg);

    long getOffset();

    int getState();

    /**
     * playDataInfo carries the parsed play-info JSON.
     */
    void onPlayInfo(int what, Object paras, PlayDataInfo playDataInfo);

    void onProgress(int what,int progress);

    void onTimeUpdate(long what,long duration);

    
    void onUrl(String url);

    void onUrlWithType(String url,int type);

}
