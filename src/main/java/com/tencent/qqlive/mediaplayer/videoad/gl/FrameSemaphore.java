/*
 * Wraps a counting semaphore so a render pass can release one permit per frame while another
 * thread blocks in acquire; interruption or other errors are logged and swallowed, returning
 * without a permit.
 */
package com.tencent.qqlive.mediaplayer.videoad.gl;

import com.tencent.qqlive.mediaplayer.utils.Logger;

import java.util.concurrent.Semaphore;

public class FrameSemaphore {
    Semaphore semaphore = null;

    public FrameSemaphore(int permits) {
        this.semaphore = new Semaphore(permits);
    }

    public void release() {
        this.semaphore.release();
    }

    public void acquire() {
        try {
            this.semaphore.acquire();
            return;
        }
        catch (Throwable e) {
            Logger.logException("MediaPlayerMgr", e);
            return;
        }
    }
}
