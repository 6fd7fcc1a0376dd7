/*
 * Seeks the native reader, held in a static field, to this manager's lastPosition multiplied by
 * 1000 (12 becomes 12000). It does nothing when no native reader is set.
 */
package com.tencent.qqlive.mediaplayer.plugin;

/** The native reader lost its place (codes -101, -102): it is sought back to the last position shown. */
class SubtitleRetryTask implements Runnable {
    final SubtitleManager manager;

    SubtitleRetryTask(SubtitleManager instance) {
        manager = instance;
    }

    @Override
    public void run() {
        if (SubtitleManager.subtitleNative != null) {
            SubtitleManager.subtitleNative.subtitleSeekTo(manager.subtitleHandle, manager.lastPosition * 1000, 0);
        }
    }
}
