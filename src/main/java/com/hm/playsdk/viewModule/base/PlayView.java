/*
 * Contract for a view module hosted by the player: it is attached into a parent layout at a layer,
 * then driven through show, pause, hide, resume and destroy while reporting one of the STATE
 * constants.
 */
package com.hm.playsdk.viewModule.base;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 播放器child
 */
public interface PlayView {
    /**
     * PlayViewModule starts in this state and leaves it on attach.
     */
    int STATE_NONE = -1;
    int STATE_INIT = 0;
    int STATE_SHOWN = 1;
    int STATE_PAUSED = 2;
    int STATE_HIDDEN = 3;
    int STATE_DESTROYED = 4;
    int STATE_RECYCLED = 5;

    void attach(Context context, RelativeLayout parent, int layer);

    void show(Object data);

    void onRectChanged(boolean needReset, Rect rect);

    void pause(Object data);

    void hide(Object data);

    void resume(Object data);

    void resetAnimation(Object data);

    void destroy();

    int getState();

    String getTag();

    String getName();

    boolean isEnabled();

    View getView();

    int getLayer();
}
