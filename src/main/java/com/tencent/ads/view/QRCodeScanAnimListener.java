/*
 * Updates the scan image on each animation frame. Type 1 moves the beam down by the animated
 * value; any other type keeps the image's bottom edge at that value.
 */
package com.tencent.ads.view;

import android.animation.ValueAnimator;

/**
 * Moves the scan animation: the beam (type 1) slides down the scan area; otherwise the scan image
 * is revealed from the top down to the animated height.
 */
class QRCodeScanAnimListener implements ValueAnimator.AnimatorUpdateListener {
    final AdQRCodeView view;
    final float ratio;

    QRCodeScanAnimListener(AdQRCodeView view, float ratio) {
        this.view = view;
        this.ratio = ratio;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must give Integer values; a float animator would fail this cast.
        int value = (Integer) animation.getAnimatedValue();
        // Frames are ignored until the view has its scan image.
        if (view.aniImage == null) {
            return;
        }
        if (view.animType == 1) {
            view.aniImage.setTranslationY(value);
        } else {
            // Example: height 200 and value 50 give a translation of -150, so only the lowest 50
            // pixels sit below the top.
            view.aniImage.setTranslationY(value - view.aniImage.getHeight());
        }
    }
}
