/*
 * Groups abstract inner classes, each declaring that it implements one listener interface from
 * TVK_IMediaPlayer. None of them provides a method body, so a concrete subclass must implement
 * that interface's methods. Because the classes are not static, each instance needs an enclosing
 * PlayerListeners instance.
 */
package com.tencent.qqlive.mediaplayer.listener;

import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;

public class PlayerListeners {
    public abstract class OnVideoSizeChangedListener implements TVK_IMediaPlayer.OnVideoSizeChangedListener {}
    public abstract class OnLogoPositonlistener implements TVK_IMediaPlayer.OnLogoPositonlistener {}
    public abstract class OnAdClickedListener implements TVK_IMediaPlayer.OnAdClickedListener {}
    public abstract class OnInfoListener implements TVK_IMediaPlayer.OnInfoListener {}
    public abstract class OnErrorListener implements TVK_IMediaPlayer.OnErrorListener {}
    public abstract class OnCaptureImageListener implements TVK_IMediaPlayer.OnCaptureImageListener {}
    public abstract class OnSeekCompleteListener implements TVK_IMediaPlayer.OnSeekCompleteListener {}
    public abstract class OnPermissionTimeoutListener implements TVK_IMediaPlayer.OnPermissionTimeoutListener {}
    public abstract class OnCompletionListener implements TVK_IMediaPlayer.OnCompletionListener {}
    /**
     * Implements TVK_IMediaPlayer.OnAdCustonCommandListener, whose spelling differs from this
     * class name.
     */
    public abstract class OnAdCustomCommandListener implements TVK_IMediaPlayer.OnAdCustonCommandListener {}
    public abstract class OnMidAdListener implements TVK_IMediaPlayer.OnMidAdListener {}
    public abstract class OnNetVideoInfoListener implements TVK_IMediaPlayer.OnNetVideoInfoListener {}
    public abstract class OnVideoPreparedListener implements TVK_IMediaPlayer.OnVideoPreparedListener {}
    public abstract class OnVideoPreparingListener implements TVK_IMediaPlayer.OnVideoPreparingListener {}
    public abstract class OnPostrollAdListener implements TVK_IMediaPlayer.OnPostrollAdListener {}
    /**
     * Implements the same TVK_IMediaPlayer.OnMidAdListener interface as OnMidAdListener above, so
     * the two classes are interchangeable for that interface.
     */
    public abstract class OnMidAdEventListener implements TVK_IMediaPlayer.OnMidAdListener {}
    public abstract class OnPreAdListener implements TVK_IMediaPlayer.OnPreAdListener {}
}
