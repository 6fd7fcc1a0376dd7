// Stand-in for the closed native player core of the TVK player engine: the callbacks of its frame capture.
package com.tencent.qqlive.mediaplayer.capture;

import android.graphics.Bitmap;

public class CaptureCallbacks {
    public interface CaptureListener {
        void onCaptureSucceed(int captureId, long position, int width, int height, Bitmap bitmap, int type);

        void onCaptureFailed(int captureId, int errorCode);
    }
}
