/*
 * Loads an image from the app's assets and wraps it as a stretchable nine-patch or as a plain
 * bitmap drawable, depending on the chunk decoded with it.
 */
package com.iflytek.xiri.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

public class NinePatchUtils {

	/** A drawable from an asset image: nine-patch when the image carries a chunk, else plain. */
	public static Drawable decodeDrawableFromAsset(Context context, String fileName) {
		Bitmap bitmap = XiriUtil.getImageFromAssetsFile(context, fileName);
		// A missing or undecodable asset yields null rather than a drawable.
		if (bitmap == null)
			return null;
		byte[] chunk = bitmap.getNinePatchChunk();
		// The empty Rect gives the drawable zero padding.
		if (chunk != null && NinePatch.isNinePatchChunk(chunk))
			return new NinePatchDrawable(context.getResources(), bitmap, chunk, new Rect(), null);
		return new BitmapDrawable(context.getResources(), bitmap);
	}
}
