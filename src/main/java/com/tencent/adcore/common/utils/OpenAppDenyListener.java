/*
 * Handles the cancel button of the open-app dialog by calling onDismissed and recording one more
 * cancellation with its time, which openAppWithConfirm reads for its cooldown.
 */
package com.tencent.adcore.common.utils;

import android.content.DialogInterface;

import com.tencent.adcore.utility.AdCoreUtils;

class OpenAppDenyListener implements DialogInterface.OnClickListener {

    private final AppOpener.OpenAppCallback callback;
    private final String cancelCountKey;
    private final long count;
    private final String timeKey;

    OpenAppDenyListener(AppOpener.OpenAppCallback callback, String cancelCountKey, long count, String timeKey) {
        this.callback = callback;
        this.cancelCountKey = cancelCountKey;
        this.count = count;
        this.timeKey = timeKey;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (callback != null) {
            callback.onDismissed();
        }
        // Writes the captured count plus one; for example 2 becomes 3, which reaches the limit of
        // three that openAppWithConfirm checks.
        AdCoreUtils.setLongPref(cancelCountKey, count + 1);
        AdCoreUtils.setLongPref(timeKey, System.currentTimeMillis());
    }

}
