/*
 * Creates a video view and a player, and createMediaPlayer takes the view, so a view is needed
 * before the player.
 */
package com.tencent.ktsdk.main.sdk_interface.player;

import android.content.Context;

public interface KTTV_IProxyFactory {
    KTTV_IMediaPlayer createMediaPlayer(Context context, KTTV_IVideoViewBase videoView);

    KTTV_IVideoViewBase createVideoView(Context context);
}
