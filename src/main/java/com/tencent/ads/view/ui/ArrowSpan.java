/*
 * Image span that centres its drawable vertically between the line's top and bottom instead of
 * aligning it to the baseline.
 */
package com.tencent.ads.view.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * 箭头: draws the arrow image in the text, centred on the line.
 */
class ArrowSpan extends ImageSpan {

    ArrowSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
            Paint paint) {
        Drawable drawable = getDrawable();
        // save and restore keep the translation from leaking into the text drawn after the span.
        canvas.save();
        // Example: top 0, bottom 40 and a drawable 20 high give a shift of 10; the baseline y is
        // not used.
        int shift = top + (bottom - top - drawable.getBounds().height()) / 2;
        canvas.translate(x, shift);
        drawable.draw(canvas);
        canvas.restore();
    }
}
