/*
 * Base feedback that stores an ItemCallback for subclasses, while its own processFeedback ignores
 * every result.
 */
package com.app.launcher.data;

import com.app.launcher.viewpresenter.base.ItemCallback;
import com.lib.trans.event.EventParams;

public class LauncherFeedback implements EventParams.Feedback {
    public ItemCallback presenter;

    public LauncherFeedback(ItemCallback presenter) {
        this.presenter = presenter;
    }

    @Override
    public <T> void processFeedback(int result, String msg, boolean isSuccess, T obj) {

    }
}
