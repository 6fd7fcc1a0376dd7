package org.syvobex.colorart.library;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Finds the colour of an image's background: the colour seen most often along its left edge,
 * counted after scaling the image down.
 */
public class ColorArt {
    private static final int SCALED_SIZE = 120;
    /** Edge colours seen fewer times than this are taken for noise. */
    private static final int MIN_EDGE_COUNT = 2;

    private final Bitmap bitmap;
    private Integer backgroundColor;

    public ColorArt(Bitmap bitmap) {
        this.bitmap = bitmap.getWidth() > SCALED_SIZE || bitmap.getHeight() > SCALED_SIZE
                ? Bitmap.createScaledBitmap(bitmap, SCALED_SIZE, SCALED_SIZE, false) : bitmap;
    }

    /** The background colour; white when the edge has no colour that repeats. */
    public int b() {
        if (backgroundColor == null) {
            backgroundColor = findEdgeColor();
        }
        return backgroundColor;
    }

    private int findEdgeColor() {
        CountMap<Integer> edgeColors = new CountMap<>();
        for (int y = 0; y < bitmap.getHeight(); y++) {
            int pixel = bitmap.getPixel(0, y);
            if (Color.alpha(pixel) > 127) {
                edgeColors.increment(pixel | 0xFF000000);
            }
        }
        int best = Color.WHITE;
        int bestCount = MIN_EDGE_COUNT - 1;
        for (java.util.Iterator<Integer> it = edgeColors.keyIterator(); it.hasNext(); ) {
            Integer color = it.next();
            int count = edgeColors.getCount(color);
            if (count > bestCount) {
                best = color;
                bestCount = count;
            }
        }
        return best;
    }
}
