/*
 * Holds the live channel list's callback interface, which reports item clicks and focus changes by
 * position.
 */
package com.app.basic.play.liveChannel;

import android.view.View;

/**
 * 直播频道列表的回调
 */
public class LiveChannelCallbacks {

    /**
     * 分类、节目列表项的点击与焦点变化
     */
    public interface ItemFocusListener {
        void onItemClick(View view, int position);

        void onItemFocusChanged(View view, int position, boolean hasFocus);
    }
}
