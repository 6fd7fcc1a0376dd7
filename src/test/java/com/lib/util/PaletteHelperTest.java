/*
 * Checks that the palette helper reports failure through its callback for an empty url and for a
 * null bitmap. Answer only notes whether onFailure was called.
 */
package com.lib.util;

import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaletteHelperTest {

    static class Answer implements PaletteHelper.PaletteCallback {
        boolean failed;

        public void onSuccess(Drawable bgDrawable) {
        }

        public void onFailure() {
            failed = true;
        }
    }

    @Test
    public void anEmptyUrlTellsTheCallerOfTheFailure() {
        Answer answer = new Answer();
        // The assertion comes straight after the call, so the failure must be reported before
        // loadFromUrl returns.
        new PaletteHelper().loadFromUrl("", answer);
        assertTrue(answer.failed);
    }

    @Test
    public void aNullBitmapTellsTheCallerOfTheFailure() {
        Answer answer = new Answer();
        new PaletteHelper().loadFromBitmap(null, answer);
        assertTrue(answer.failed);
    }
}
