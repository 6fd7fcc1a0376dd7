/*
 * A Runnable that reads the parent view's size and the video's size at run time and hands all four
 * to layoutSubtitles. It is skipped while either the view or the player is null.
 */
package com.tencent.qqlive.mediaplayer.plugin;

/** Lays the subtitle lines out again for the current view and video sizes. */
class SubtitleRefreshTask implements Runnable {
    final SubtitleManager manager;

    SubtitleRefreshTask(SubtitleManager instance) {
        manager = instance;
    }

    @Override
    public void run() {
        if (manager.parentView != null && manager.player != null) {
            manager.layoutSubtitles(manager.parentView.getWidth(), manager.parentView.getHeight(),
                    manager.player.getVideoWidth(), manager.player.getVideoHeight());
        }
    }
}
