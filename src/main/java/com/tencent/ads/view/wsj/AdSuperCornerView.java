package com.tencent.ads.view.wsj;

import android.view.View;
import android.view.ViewGroup;

/**
 * ad super corner related view
 */
public interface AdSuperCornerView {
    void play();

    void setListener(PlayStateListener listener);

    void setStartPosition(int position);

    /**
     * bind requesting moment data
     * @param playInfo 播放位置信息
     */
    void bindAnchor(PlayInfo2 playInfo);
   
    View getView();
    
    void stop();
    
    void pause();
    
    void resume();

    /**
     * Both implementations are FrameLayouts, so this and setLayoutParams come from View.
     */
    void invalidate();

    void setLayoutParams(ViewGroup.LayoutParams layoutParams);
}
