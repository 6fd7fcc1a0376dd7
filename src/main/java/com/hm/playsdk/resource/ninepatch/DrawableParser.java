/*
 * Turns a raw nine-patch image into a Drawable. create decodes the stream and rejects images too
 * small to have a border. The constructor strips the border and scans it into stretch runs and
 * padding. createDrawable then wraps either the bare bitmap or a NinePatchDrawable built from the
 * generated chunk.
 */
package com.hm.playsdk.resource.ninepatch;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a nine-patch picture as it stands in the assets (not compiled by aapt): the black pixels of
 * the one-pixel border mark the stretchable rows and columns (top, left) and the content padding
 * (bottom, right).
 */
public class DrawableParser {
    private final Bitmap content;
    private final List<Integer> xDivs;
    private final List<Integer> yDivs;
    private final Rect padding;

    private DrawableParser(Bitmap source) {
        int w = source.getWidth();
        int h = source.getHeight();
        content = Bitmap.createBitmap(source, 1, 1, w - 2, h - 2);
        xDivs = marks(source, true, 0);
        yDivs = marks(source, false, 0);
        List<Integer> padX = marks(source, true, h - 1);
        List<Integer> padY = marks(source, false, w - 1);
        // Only the first run of each padding line counts. Example: 10 content columns with a
        // bottom run over columns 2 to 6 give padX [2, 7], so left padding is 2 and right padding
        // is 10 - 7 = 3; no run on a line means zero padding on both of its sides.
        padding = new Rect(
                padX.isEmpty() ? 0 : padX.get(0), padY.isEmpty() ? 0 : padY.get(0),
                padX.isEmpty() ? 0 : w - 2 - padX.get(1), padY.isEmpty() ? 0 : h - 2 - padY.get(1));
    }

    /** Starts and ends (exclusive) of the black runs along one border line, in content coordinates. */
    private static List<Integer> marks(Bitmap bitmap, boolean horizontal, int line) {
        List<Integer> divs = new ArrayList<>();
        int length = (horizontal ? bitmap.getWidth() : bitmap.getHeight()) - 2;
        boolean inRun = false;
        for (int i = 0; i < length; i++) {
            int pixel = horizontal ? bitmap.getPixel(i + 1, line) : bitmap.getPixel(line, i + 1);
            // Only fully opaque pure black is a mark; any other pixel, including semi-transparent
            // black, ends a run.
            boolean black = Color.alpha(pixel) == 0xff && (pixel & 0xffffff) == 0;
            // Each change of state records an index, so the list alternates start, end: white,
            // black, black, white gives [1, 3].
            if (black != inRun) {
                divs.add(i);
                inRun = black;
            }
        }
        // A run that reaches the edge is closed at length, which keeps the list even-sized; the
        // padding code relies on that when it reads get(1).
        if (inRun) {
            divs.add(length);
        }
        return divs;
    }

    /** Null when the stream is not a picture. */
    public static DrawableParser create(Context context, InputStream stream) {
        Bitmap bitmap = BitmapFactory.decodeStream(stream);
        if (bitmap == null || bitmap.getWidth() < 3 || bitmap.getHeight() < 3) {
            return null;
        }
        return new DrawableParser(bitmap);
    }

    /** A NinePatchDrawable of the picture; a plain bitmap when no row or column stretches. */
    public Drawable createDrawable(Resources resources, String name) {
        if (xDivs.isEmpty() || yDivs.isEmpty()) {
            return new BitmapDrawable(resources, content);
        }
        return new NinePatchDrawable(resources, content, chunk(), padding, name);
    }

    /** The chunk of the nine-patch in the layout the framework reads (native byte order). */
    private byte[] chunk() {
        // One colour slot per grid region: xDivs [2, 5] and yDivs [3, 8] give 3 × 3 = 9 regions
        // and a buffer of 32 + 4 × (2 + 2 + 9) = 84 bytes.
        int colors = (xDivs.size() + 1) * (yDivs.size() + 1);
        ByteBuffer buffer = ByteBuffer.allocate(32 + 4 * (xDivs.size() + yDivs.size() + colors))
                .order(ByteOrder.nativeOrder());
        // The 32-byte header is the flag and three counts as single bytes, two zero ints, the
        // padding as left, right, top, bottom, then one zero int; the div and colour ints follow
        // it.
        buffer.put((byte) 1).put((byte) xDivs.size()).put((byte) yDivs.size()).put((byte) colors);
        buffer.putInt(0).putInt(0);
        buffer.putInt(padding.left).putInt(padding.right).putInt(padding.top).putInt(padding.bottom);
        buffer.putInt(0);
        for (int x : xDivs) {
            buffer.putInt(x);
        }
        for (int y : yDivs) {
            buffer.putInt(y);
        }
        for (int i = 0; i < colors; i++) {
            buffer.putInt(1);
        }
        return buffer.array();
    }
}
