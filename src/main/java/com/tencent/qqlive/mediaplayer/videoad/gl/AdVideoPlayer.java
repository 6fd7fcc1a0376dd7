/*
 * Ad video player that reuses SelfPlayerAdapter unchanged except for decoder setup.
 */
package com.tencent.qqlive.mediaplayer.videoad.gl;

import android.content.Context;

import com.tencent.qqlive.mediaplayer.player.IPlayerBase;
import com.tencent.qqlive.mediaplayer.player.selfdeveloped.SelfPlayerAdapter;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

public class AdVideoPlayer extends SelfPlayerAdapter {

    public AdVideoPlayer(Context context, IPlayerBase.PlayerCallback playerCallback,
            IVideoViewBase videoView) throws Exception {
        super(context, playerCallback, videoView);
    }

    /**
     * Returns false without setting up any decoder; the base class decides what that result means.
     */
    @Override
    public boolean initDecoder() {
        return false;
    }
}
