// Stand-in for the closed TVK player engine: the preload cache manager.
package com.tencent.qqlive.mediaplayer.api;

import android.content.Context;

public interface TVK_ICacheMgr {
    int preLoadVideoById(Context context, TVK_UserInfo userInfo, TVK_PlayerVideoInfo videoInfo, String definition,
                         boolean isPreload, long startPos, long endPos);
}
