/*
 * A Runnable that blanks the subtitles. It reads the manager's two line views only when it runs,
 * and does nothing if either is null at that moment.
 */
package com.tencent.qqlive.mediaplayer.plugin;

/** Empties both subtitle lines. */
class SubtitleClearTask implements Runnable {
    final SubtitleManager manager;

    SubtitleClearTask(SubtitleManager instance) {
        manager = instance;
    }

    @Override
    public void run() {
        if (manager.firstLine != null && manager.secondLine != null) {
            manager.firstLine.setSubtitleText("");
            manager.secondLine.setSubtitleText("");
        }
    }
}
