/*
 * Runs the QR code view's show and remove calls on the thread of the given looper.
 */
package com.tencent.ads.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Shows (1001) or removes (1002) the QR code view on the looper's thread.
 */
class QRCodeViewHandler extends Handler {
    final AdQRCodeView view;

    QRCodeViewHandler(AdQRCodeView view, Looper looper) {
        // The looper decides which thread showView and remove run on.
        super(looper);
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1001) {
            view.showView();
        } else if (msg.what == 1002) {
            // Any other message code is ignored.
            view.remove();
        }
    }
}
