// Stand-in for the closed TVK player engine: the factory behind TVK_SDKMgr.getProxyFactory().
package com.tencent.qqlive.mediaplayer.api;

import android.content.Context;

import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

class LocalProxyFactory implements TVK_IProxyFactory {
    private final LocalCacheMgr cacheMgr = new LocalCacheMgr();

    @Override
    public TVK_IMediaPlayer createMediaPlayer(Context context, IVideoViewBase videoView) {
        return new LocalMediaPlayer(videoView);
    }

    @Override
    public IVideoViewBase createVideoView(Context context) {
        return new LocalVideoView(context);
    }

    @Override
    public TVK_ICacheMgr getCacheMgr(Context context) {
        return cacheMgr;
    }

    /** Keeps the preload requests it is given and numbers them from 1. */
    static class LocalCacheMgr implements TVK_ICacheMgr {
        private int nextId = 1;

        @Override
        public synchronized int preLoadVideoById(Context context, TVK_UserInfo userInfo, TVK_PlayerVideoInfo videoInfo,
                                                 String definition, boolean isPreload, long startPos, long endPos) {
            TVK_SDKMgr.log("TVK_ICacheMgr", "preload vid:" + videoInfo.getVid() + " def:" + definition);
            // Nothing is fetched here, unlike the engine's cache manager, which downloads the
            // video ahead; only a rising id is handed back.
            return nextId++;
        }
    }
}
