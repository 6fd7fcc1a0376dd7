/*
 * A callback for changes in the ad's expanded state.
 */
package com.hm.playsdk.handler.listener;

/**
 * 播放状态通知
 *
 */
public interface PlayStateListener {
    void onAdStateChanged(boolean isExpanded);
}
