// Stand-in for the closed TVK player engine: the factory of players, views and the cache manager.
package com.tencent.qqlive.mediaplayer.api;

import android.content.Context;

import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

public interface TVK_IProxyFactory {
    TVK_IMediaPlayer createMediaPlayer(Context context, IVideoViewBase videoView);

    IVideoViewBase createVideoView(Context context);

    TVK_ICacheMgr getCacheMgr(Context context);
}
