/*
 * Wraps a MediaEventCallback and forwards each play event to it. If postFromThread returns false,
 * the event goes straight through on the calling thread. Otherwise it is posted as a Message to a
 * handler bound to the thread that built the wrapper. That handler holds the wrapper only weakly.
 */
package com.belravex.player.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.belravex.player.core.MediaEventCallback;

public abstract class WapperedMediaEventHandler implements MediaEventCallback {
    private MediaEventCallback wapperedEventCallback = null;
    Handler videoEventHandler = null;

    public abstract boolean postFromThread();

    public WapperedMediaEventHandler(MediaEventCallback handler) {
        this.wapperedEventCallback = handler;
        // The handler takes the constructing thread's Looper, so posted events are delivered on
        // that thread.
        this.videoEventHandler = new VideoPlayerEvnetHandler(this);
    }

    static class VideoPlayerEvnetHandler extends WeakHandler<WapperedMediaEventHandler> {
        public VideoPlayerEvnetHandler(WapperedMediaEventHandler owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            WapperedMediaEventHandler mediaEventHandler = getOwner();
            if (mediaEventHandler != null) {
                mediaEventHandler.wapperedEventCallback.onPlayEvent(msg.what, msg.getData());
            }
        }
    }

    @Override
    public void onPlayEvent(int event, Bundle bundle) {
        if (!postFromThread()) {
            this.wapperedEventCallback.onPlayEvent(event, bundle);
        } else if (this.videoEventHandler != null) {
            if (bundle == null) {
                // handleMessage reads msg.getData(), which gives an empty Bundle here, so posted
                // events never pass null to the wrapped callback.
                this.videoEventHandler.sendEmptyMessage(event);
                return;
            }
            Message m = Message.obtain();
            m.what = event;
            m.setData(bundle);
            this.videoEventHandler.sendMessage(m);
        }
    }
}
