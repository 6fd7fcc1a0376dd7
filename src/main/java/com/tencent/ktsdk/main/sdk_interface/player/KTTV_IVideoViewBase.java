/*
 * Video view contract that exposes its Android View through translateView and lets callers add and
 * remove surface callbacks, with surfaces passed as plain Object.
 */
package com.tencent.ktsdk.main.sdk_interface.player;

import android.view.View;

public interface KTTV_IVideoViewBase {
    void addViewCallBack(IVideoViewCallBack callBack);

    void removeViewCallBack(IVideoViewCallBack callBack);

    View translateView();

    interface IVideoViewCallBack {
        void onSurfaceCreated(Object surface);

        void onSurfaceChanged(Object surface);

        void onSurfaceDestory(Object surface);
    }
}
