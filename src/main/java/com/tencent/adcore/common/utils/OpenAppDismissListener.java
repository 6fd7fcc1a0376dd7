/*
 * Treats a dialog cancelled without a button, such as with the back key, the same way as the deny
 * button: it calls onDismissed, then stores count + 1 and the current time.
 */
package com.tencent.adcore.common.utils;

import android.content.DialogInterface;

import com.tencent.adcore.utility.AdCoreUtils;

class OpenAppDismissListener implements DialogInterface.OnCancelListener {

    private final AppOpener.OpenAppCallback callback;
    private final String cancelCountKey;
    private final long count;
    private final String timeKey;

    OpenAppDismissListener(AppOpener.OpenAppCallback callback, String cancelCountKey, long count, String timeKey) {
        this.callback = callback;
        this.cancelCountKey = cancelCountKey;
        this.count = count;
        this.timeKey = timeKey;
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        if (callback != null) {
            callback.onDismissed();
        }
        // Shares its preference keys with OpenAppDenyListener, so denials and cancellations add up
        // toward the same limit of three.
        AdCoreUtils.setLongPref(cancelCountKey, count + 1);
        AdCoreUtils.setLongPref(timeKey, System.currentTimeMillis());
    }

}
