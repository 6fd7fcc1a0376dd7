/*
 * Removes the manager's subtitle root from the mid layout of the parent when one exists, or else
 * from the parent itself. It then clears subtitleRoot so a later layout task builds a fresh one.
 */
package com.tencent.qqlive.mediaplayer.plugin;

import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

class SubtitleDetachTask implements Runnable {
    final SubtitleManager manager;

    SubtitleDetachTask(SubtitleManager instance) {
        manager = instance;
    }

    @Override
    public void run() {
        if (manager.parentView != null) {
            if (((IVideoViewBase) manager.parentView).getMidLayout() != null) {
                ((IVideoViewBase) manager.parentView).getMidLayout().removeView(manager.subtitleRoot);
            } else {
                manager.parentView.removeView(manager.subtitleRoot);
            }

            manager.subtitleRoot = null;
        }
    }
}
