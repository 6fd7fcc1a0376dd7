/*
 * Upload callback for io_stat posts. It writes a debug line only on status 200, and other codes or
 * errors produce no action.
 */
package com.tencent.odk.client.storage;

import com.tencent.odk.client.utils.FileCallback;
import com.tencent.odk.client.utils.Logger;

class IoStatSendCallback implements FileCallback {

    final EventSqliteDao store;

    IoStatSendCallback(EventSqliteDao store) {
        this.store = store;
    }


    @Override
    public void onResult(int statusCode, String responseMsg, Throwable e) {
        if (statusCode == 200) {
            Logger.debug("send one stored io stat");
        }
    }

}
