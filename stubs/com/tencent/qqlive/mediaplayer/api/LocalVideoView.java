// Stand-in for the closed TVK player engine: a plain view that reports its surface as ready.
package com.tencent.qqlive.mediaplayer.api;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import java.util.ArrayList;
import java.util.List;

class LocalVideoView extends FrameLayout implements IVideoViewBase {
    private final List<IVideoViewCallBack> callBacks = new ArrayList<IVideoViewCallBack>();
    private final FrameLayout midLayout;

    LocalVideoView(Context context) {
        super(context);
        midLayout = new FrameLayout(context);
        addView(midLayout);
    }

    @Override
    public void addViewCallBack(IVideoViewCallBack callBack) {
        if (!callBacks.contains(callBack)) {
            callBacks.add(callBack);
            // Reported at once on adding, and isSurfaceReady is always true, whereas a real
            // surface view reports creation only when its surface comes up.
            callBack.onSurfaceCreated(this);
        }
    }

    @Override
    public void removeViewCallBack(IVideoViewCallBack callBack) {
        callBacks.remove(callBack);
    }

    @Override
    public boolean isSurfaceReady() {
        return true;
    }

    @Override
    public View getCurrentDisplayView() {
        return this;
    }

    @Override
    public ViewGroup getMidLayout() {
        return midLayout;
    }

    @Override
    public Object getRenderObject() {
        return this;
    }

    @Override
    public void chooseDisplayView(int type) {
    }

    @Override
    public void setFixedSize(int width, int height) {
        for (IVideoViewCallBack callBack : new ArrayList<IVideoViewCallBack>(callBacks)) {
            callBack.onVideoViewSize(width, height, width, height);
        }
    }
}
