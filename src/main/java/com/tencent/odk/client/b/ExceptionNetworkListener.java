/*
 * Asks the exception report manager to send its stored exceptions on a network change, unless the
 * new network type is 3.
 */
package com.tencent.odk.client.b;

import com.tencent.odk.client.service.dispatch.NetworkChangeListener;

/** Sends the stored exceptions whenever a network comes up. */
class ExceptionNetworkListener implements NetworkChangeListener {
    private final ExceptionReportManager manager;

    ExceptionNetworkListener(ExceptionReportManager manager) {
        this.manager = manager;
    }

    @Override
    public void onNetworkChanged(int oldType, int newType) {
        // Only the new type decides, and the old type is ignored.
        if (newType != 3) {
            manager.sendStoredExceptions();
        }
    }
}
