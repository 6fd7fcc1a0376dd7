/*
 * Runnable that makes one call to the view's updatQRCode wherever it is scheduled.
 */
package com.tencent.ads.view;

/**
 * Lays the QR code out again after the view was resized.
 */
class QRCodeUpdateRunnable implements Runnable {
    final AdQRCodeView view;

    QRCodeUpdateRunnable(AdQRCodeView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.updatQRCode();
    }
}
