/*
 * Checks the draw order of an unfocused focus image button: its normal background must be drawn
 * before its icon. Each Marked drawable adds its name to one shared list when drawn, so after a
 * single draw pass the list shows the order. The button is measured and laid out at 300 by 100
 * first, so the draw has bounds to work in.
 */
package com.lib.baseView.widget;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.quadarix.android.InitHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FocusImageButtonTest {

    /** A drawable that notes its name each time it is drawn. */
    public static class Marked extends ColorDrawable {
        private final String name;
        private final List<String> drawn;

        /**
         * The grey colour only gives the drawable something to paint; the test reads the names,
         * not the pixels.
         */
        public Marked(String name, List<String> drawn) {
            super(Color.GRAY);
            this.name = name;
            this.drawn = drawn;
        }

        @Override
        public void draw(Canvas canvas) {
            // The name is noted before the colour is painted, so the list order is the order in
            // which draw was called.
            drawn.add(name);
            super.draw(canvas);
        }
    }

    /** Unfocused, the normal background goes down first and the icon is drawn over it. */
    @Test
    public void theUnfocusedBackgroundIsDrawnBehindTheIcon() {
        InitHelper.initPlugins();
        List<String> drawn = new ArrayList<>();
        FocusImageButton button = new FocusImageButton(RuntimeEnvironment.getApplication());
        button.setFocusParams(new Marked("background", drawn), null, new Rect());
        button.setBtnIcons(new Marked("icon", drawn), null);
        button.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        button.layout(0, 0, 300, 100);

        button.draw(new Canvas(Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888)));

        // Comparing the list's whole text catches a missing, extra or swapped draw, not just the
        // presence of both names.
        assertEquals("[background, icon]", drawn.toString());
    }
}
