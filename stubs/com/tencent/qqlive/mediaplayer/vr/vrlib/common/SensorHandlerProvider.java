// Stand-in for the closed VR sensor part of the TVK player engine: the thread that sensor events arrive on.
package com.tencent.qqlive.mediaplayer.vr.vrlib.common;

import android.os.Handler;
import android.os.HandlerThread;

public class SensorHandlerProvider {
    private static Handler handler;

    public static synchronized Handler getHandler() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("TVK_VRSensor");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }
}
