/*
 * Upload callback for io statistics that only logs a warning when the result status is anything
 * other than 200.
 */
package com.tencent.odk.client.storage;

import com.tencent.odk.client.utils.FileCallback;
import com.tencent.odk.client.utils.Logger;

class IoStatCallback implements FileCallback {
    final IoStatistics stats;

    IoStatCallback(IoStatistics stats) {
        this.stats = stats;
    }

    @Override
    public void onResult(int status, String data, Throwable e) {
        if (status != 200) {
            Logger.warn("report io stat failed");
        }
    }

}
