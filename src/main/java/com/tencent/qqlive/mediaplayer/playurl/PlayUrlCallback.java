/*
 * Callback contract through which a requested play URL, or the reason it failed, is returned.
 */
package com.tencent.qqlive.mediaplayer.playurl;

import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;

public interface PlayUrlCallback {

    void onGetUrlSucceed(int playID, String playUrl, TVK_NetVideoInfo netInfo);

    void onGetUrlFailed(int playID, int errorType, int errorCode, Object paramObject);

}
