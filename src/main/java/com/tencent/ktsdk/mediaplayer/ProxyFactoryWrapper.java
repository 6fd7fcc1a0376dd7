/*
 * Adapts the TVK proxy factory to the KTTV factory interface, wrapping each view and player it
 * creates in its KTTV counterpart.
 */
package com.tencent.ktsdk.mediaplayer;

import android.content.Context;

import com.tencent.ktsdk.main.sdk_interface.player.KTTV_IMediaPlayer;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_IProxyFactory;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_IVideoViewBase;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_IProxyFactory;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

public class ProxyFactoryWrapper implements KTTV_IProxyFactory{
    private TVK_IProxyFactory proxyFactory = null;
    public ProxyFactoryWrapper(TVK_IProxyFactory proxy){
        proxyFactory = proxy;
    }
    @Override
    public KTTV_IMediaPlayer createMediaPlayer(Context context,KTTV_IVideoViewBase videoView){
        // The view must be a non-null VideoViewWrapper as returned by createVideoView, because the
        // TVK factory needs the TVK view held inside it; any other implementation fails this cast
        // with ClassCastException.
        VideoViewWrapper viewWrapper = (VideoViewWrapper)videoView;
        TVK_IMediaPlayer player = proxyFactory.createMediaPlayer(context,viewWrapper.videoView);
        return new KttvMediaPlayer(player);
    }

    @Override
    public KTTV_IVideoViewBase createVideoView(Context context){
        IVideoViewBase view = proxyFactory.createVideoView(context);
        return new VideoViewWrapper(view);
    }
}
