/*
 * The constructor does all the work once: a single pass over the pixels fills two counters, one
 * for the left column and one for the whole image, then four picks run in order, each later pick
 * excluding the colours already chosen. The getters only return those stored results, and nothing
 * of the bitmap is kept.
 */
package org.syvobex.colorart.library;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Iterator;

/**
 * The colours of an image: getBackgroundColor() its background, the colour seen most often along its
 * left edge; getPrimaryColor(), getSecondaryColor() and getDetailColor() its primary, secondary and
 * detail colours, the most frequent coloured ones that stand out from the background and from each
 * other. Colours are counted on a scaled-down copy, with the low bits of each channel dropped.
 */
public class ColorArt {
    private static final int SCALED_SIZE = 120;
    /** Edge colours seen fewer times than this are taken for noise. */
    private static final int MIN_EDGE_COUNT = 2;
    private static final float MIN_SATURATION = 0.15f;
    private static final double MIN_DISTANCE = 60;

    private final int backgroundColor;
    private final int primaryColor;
    private final int secondaryColor;
    private final int detailColor;

    public ColorArt(Bitmap bitmap) {
        // Only an image larger than 120 on either side is scaled, to exactly 120 by 120 with no
        // aspect ratio kept and no filtering; a smaller one is read as it is.
        Bitmap scaled = bitmap.getWidth() > SCALED_SIZE || bitmap.getHeight() > SCALED_SIZE
                ? Bitmap.createScaledBitmap(bitmap, SCALED_SIZE, SCALED_SIZE, false) : bitmap;
        CountMap<Integer> edge = new CountMap<>();
        CountMap<Integer> all = new CountMap<>();
        for (int y = 0; y < scaled.getHeight(); y++) {
            for (int x = 0; x < scaled.getWidth(); x++) {
                int pixel = scaled.getPixel(x, y);
                // Pixels more than half transparent are skipped, so a transparent margin can't
                // become the background.
                if (Color.alpha(pixel) > 127) {
                    // & binds tighter than |, so each channel loses its low 3 bits and alpha is
                    // then forced to opaque: 0x808F3A27 becomes 0xFF883820, and nearby shades
                    // count as one colour.
                    int color = pixel & 0xFFF8F8F8 | 0xFF000000;
                    all.increment(color);
                    if (x == 0) {
                        edge.increment(color);
                    }
                }
            }
        }
        // With nothing to exclude, the background skips the saturation test, so a grey edge can
        // win; it needs at least 2 hits in the left column.
        backgroundColor = mostFrequent(edge, MIN_EDGE_COUNT, Color.WHITE);
        // The fallback contrasts with the background: the white default background yields black.
        int fallback = isDark(backgroundColor) ? Color.WHITE : Color.BLACK;
        primaryColor = mostFrequent(all, 1, fallback, backgroundColor);
        // Each pick passes the colours chosen before it, so it must stand out from all of them;
        // when none qualifies, several picks can end up as the same fallback.
        secondaryColor = mostFrequent(all, 1, fallback, backgroundColor, primaryColor);
        detailColor = mostFrequent(all, 1, fallback, backgroundColor, primaryColor, secondaryColor);
    }

    /** The background colour; white when the edge has no colour that repeats. */
    public int getBackgroundColor() {
        return backgroundColor;
    }

    /** The primary colour; white on a dark background and black on a light one when none stands out. */
    public int getPrimaryColor() {
        return primaryColor;
    }

    public int getSecondaryColor() {
        return secondaryColor;
    }

    public int getDetailColor() {
        return detailColor;
    }

    /** The most counted colour seen at least minCount times that stands out from every colour of apart. */
    private static int mostFrequent(CountMap<Integer> counts, int minCount, int fallback, int... apart) {
        int best = fallback;
        // Starting one below minCount makes count > bestCount demand at least minCount hits; the
        // strict > keeps the first colour met among equal counts.
        int bestCount = minCount - 1;
        for (Iterator<Integer> it = counts.keyIterator(); it.hasNext(); ) {
            int color = it.next();
            int count = counts.getCount(color);
            if (count > bestCount && standsOut(color, apart)) {
                best = color;
                bestCount = count;
            }
        }
        return best;
    }

    private static boolean standsOut(int color, int... others) {
        if (others.length == 0) {
            return true;
        }
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Colours with HSV saturation under 0.15, greys included, never stand out, so primary,
        // secondary and detail are either coloured or the fallback.
        if (hsv[1] < MIN_SATURATION) {
            return false;
        }
        for (int other : others) {
            int dr = Color.red(color) - Color.red(other);
            int dg = Color.green(color) - Color.green(other);
            int db = Color.blue(color) - Color.blue(other);
            // Plain RGB distance: 0xFF883820 against white is sqrt(119² + 199² + 223²), about 322,
            // well past 60, while two colours one mask step apart in every channel are only about
            // 14 apart.
            if (Math.sqrt(dr * dr + dg * dg + db * db) < MIN_DISTANCE) {
                return false;
            }
        }
        return true;
    }

    private static boolean isDark(int color) {
        // Luminance with Rec. 709 weights, which sum to 1: mid grey 128,128,128 scores exactly
        // 128, so it counts as light.
        return (0.2126 * Color.red(color) + 0.7152 * Color.green(color) + 0.0722 * Color.blue(color)) < 128;
    }
}
