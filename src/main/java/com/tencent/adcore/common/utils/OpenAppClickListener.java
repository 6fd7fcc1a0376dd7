/*
 * Handles the confirm button of the open-app dialog by launching the URL in a new task, tagged
 * with the isOpenApp extra.
 */
package com.tencent.adcore.common.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.tencent.adcore.utility.AdCoreUtils;

class OpenAppClickListener implements DialogInterface.OnClickListener {

    private final String url;
    private final Context context;
    private final String prefKey;
    private final AppOpener.OpenAppCallback callback;

    OpenAppClickListener(String url, Context context, String prefKey, AppOpener.OpenAppCallback callback) {
        this.url = url;
        this.context = context;
        this.prefKey = prefKey;
        this.callback = callback;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("isOpenApp", true);
        // If no activity can handle the URL, the callback gets false and the opened flag stays
        // unset, so the dialog appears again next time.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (callback != null) {
                callback.onOpenResult(false);
            }
            return;
        }
        // Stored only after a successful start, this flag makes openAppWithConfirm skip the dialog
        // and launch directly on later calls.
        AdCoreUtils.setStringPref(prefKey, "true");

        if (callback != null) {
            callback.onOpenResult(true);
        }
    }

}
