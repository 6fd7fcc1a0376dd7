/*
 * Loads images for ads. loadBitmap opens a path from the app's assets or, when AdConfigService
 * gives a cache directory, from a new AssetManager pointed at that directory. loadDrawableCached
 * scales that bitmap and keeps the drawable in a static map keyed by path and scale. The two
 * decode helpers read files directly, one at full size and one downsampled against the screen's
 * short side. Most failures come back as null rather than as exceptions.
 */
package com.tencent.tads.utility;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;

import com.tencent.adcore.service.AdConfigService;
import com.tencent.adcore.utility.AdLog;
import com.tencent.adcore.utility.AdCoreUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class ImageUtil
{
  /**
   * Nothing in this class removes entries, so each distinct path and scale keeps its drawable for
   * the life of the process.
   */
  private static final HashMap<String, Drawable> drawableCache = new HashMap();

  public static Bitmap loadBitmap(String path)
  {
    String cacheDir = AdConfigService.getInstance().getCacheDir();
    Object assets;
    Object cacheAssets;
    if (cacheDir == null)
      assets = AdCoreUtils.appContext.getAssets();
    else
    {
      assets = null;
      try
      {
        // a separate asset manager reading from the configured path
        cacheAssets = AssetManager.class.newInstance();
        File cacheDirFile = new File(cacheDir);
        assets = cacheAssets;
        if (cacheDirFile.exists())
        {
          cacheAssets.getClass().getMethod("addAssetPath", new Class[] { String.class }).invoke(cacheAssets, new Object[] { cacheDir });
          assets = cacheAssets;
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    if (assets != null)
    {
      try
      {
        return BitmapFactory.decodeStream(((AssetManager)assets).open(path));
      }
      catch (IOException e)
      {
        AdLog.error(e.getMessage());
        return null;
      }
      catch (OutOfMemoryError oom)
      {
        // OutOfMemoryError falls through to the null return below.
        AdLog.error(oom.getMessage());
      }
    }
    return null;
  }

  private static BitmapFactory.Options createDecodeOptions(String path)
  {
    if (TextUtils.isEmpty(path))
      return null;
    // Example: short side 720, width 2000. 2000 > 720 gives size 2 and limit 1440; 2000 > 1440
    // gives size 3 and limit 2880, so the loop stops at 3.
    int maxWidth = AdCoreUtils.screenShortSide;
    BitmapFactory.Options options = new BitmapFactory.Options();
    // Bounds-only pass: fills outWidth and outHeight without allocating pixels.
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(path, options);
    if ((options.outHeight > 0) && (options.outWidth > 0))
    {
      options.inSampleSize = 1;
      // one more sample step for each doubling of the limit the width still exceeds
      while (options.outWidth > maxWidth)
      {
        options.inSampleSize = (1 + options.inSampleSize);
        maxWidth <<= 1;
      }
    }
    // Cleared so the caller's decode with these options returns a bitmap; if the bounds could not
    // be read, inSampleSize keeps its default.
    options.inJustDecodeBounds = false;
    return options;
  }

  public static Bitmap decodeBitmapNoScale(String path)
  {
    if (new File(path).exists())
    {
      try
      {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        options.inJustDecodeBounds = false;
        options.inDither = false;
        return BitmapFactory.decodeFile(path, options);
      }
      catch (Throwable t)
      {
      }
    }
    return null;
  }

  public static Bitmap decodeScaledBitmap(String path)
  {
    AdLog.debug("AdImgUtil", "fromFileToBitmap: " + path);
    if (new File(path).exists())
    {
      try
      {
        BitmapFactory.Options options = createDecodeOptions(path);
        // Any Throwable, including OutOfMemoryError, gives null.
        return BitmapFactory.decodeFile(path, options);
      }
      catch (Throwable t)
      {
      }
    }
    return null;
  }

  public static Drawable createRoundRectDrawable(int color, int radius)
  {
    // Eight radii are four corners, each as an x and y pair, all set to radius; the null inset and
    // inner radii make a solid rounded rectangle.
    float[] radii = new float[8];
    for (int i = 0; ; i++)
    {
      if (i >= 8)
      {
        RoundRectShape shape = new RoundRectShape(radii, null, null);
        ShapeDrawable drawable = new ShapeDrawable(shape);
        drawable.getPaint().setColor(color);
        drawable.getPaint().setStyle(Paint.Style.FILL);
        return drawable;
      }
      radii[i] = radius;
    }
  }

  public static Drawable loadDrawable(String path, float scale)
  {
    return loadDrawableCached(path, scale, true);
  }

  public static Drawable loadDrawableCached(String path, float scale, boolean useCache)
  {
    Context context = AdCoreUtils.appContext;
    if ((context == null) || (TextUtils.isEmpty(path)))
      return null;
    // Key joins the path and the scale's text, e.g. "a.png" with 1.5 gives "a.png1.5".
    String cacheKey = path + scale;
    if ((useCache) && (drawableCache.containsKey(cacheKey)))
      return drawableCache.get(cacheKey);
    Object bitmap = loadBitmap(path);
    if ((scale != 1.0F) && (bitmap != null))
    {
      try
      {
        // Target size truncates: a 101-pixel-wide bitmap at scale 0.5 becomes 50 wide.
        Bitmap scaled = Bitmap.createScaledBitmap((Bitmap)bitmap, (int)(scale * ((Bitmap)bitmap).getWidth()), (int)(scale * ((Bitmap)bitmap).getHeight()), true);
        // createScaledBitmap can return the same bitmap, so the original is recycled only when a
        // new one was made; if scaling throws, the unscaled bitmap is used.
        if (scaled != bitmap)
        {
          ((Bitmap)bitmap).recycle();
          bitmap = scaled;
        }
      }
      catch (Exception e)
      {
        AdLog.error(e.getMessage());
      }
      catch (OutOfMemoryError oom)
      {
        AdLog.error(oom.getMessage());
      }
    }
    // Failed loads are not cached, so a later call tries again.
    if (bitmap == null)
      return null;
    BitmapDrawable drawable = new BitmapDrawable(context.getResources(), (Bitmap)bitmap);
    // With useCache false the map is neither read nor written.
    if (useCache)
      drawableCache.put(cacheKey, drawable);
    return drawable;
  }
}
