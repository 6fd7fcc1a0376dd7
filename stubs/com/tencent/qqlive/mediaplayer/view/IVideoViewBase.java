// Stand-in for the closed TVK player engine: the video view interface.
package com.tencent.qqlive.mediaplayer.view;

import android.view.View;
import android.view.ViewGroup;

public interface IVideoViewBase {
    void addViewCallBack(IVideoViewCallBack callBack);

    void removeViewCallBack(IVideoViewCallBack callBack);

    boolean isSurfaceReady();

    View getCurrentDisplayView();

    ViewGroup getMidLayout();

    Object getRenderObject();

    void chooseDisplayView(int type);

    void setFixedSize(int width, int height);

    interface IVideoViewCallBack {
        void onSurfaceCreated(Object surface);

        void onSurfaceChanged(Object surface);

        void onSurfaceDestory(Object surface);

        void onVideoViewSize(int ratioWidth, int ratioHeight, int realWidth, int realHeight);
    }
}
