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
import com.tencent.adcore.utility.AdUtils2;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class ImageUtil
{
  private static final HashMap<String, Drawable> drawableCache = new HashMap();

  public static Bitmap loadBitmap(String paramString)
  {
    String str = AdConfigService.getInstance().getCacheDir();
    Object localObject1;
    Object localObject2;
    if (str == null)
      localObject1 = AdUtils2.appContext.getAssets();
    else
    {
      localObject1 = null;
      try
      {
        // a separate asset manager reading from the configured path
        localObject2 = AssetManager.class.newInstance();
        File localFile = new File(str);
        localObject1 = localObject2;
        if (localFile.exists())
        {
          localObject2.getClass().getMethod("addAssetPath", new Class[] { String.class }).invoke(localObject2, new Object[] { str });
          localObject1 = localObject2;
        }
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
    }
    if (localObject1 != null)
    {
      try
      {
        return BitmapFactory.decodeStream(((AssetManager)localObject1).open(paramString));
      }
      catch (IOException localIOException)
      {
        AdLog.error(localIOException.getMessage());
        return null;
      }
      catch (OutOfMemoryError localOutOfMemoryError)
      {
        AdLog.error(localOutOfMemoryError.getMessage());
      }
    }
    return null;
  }

  private static BitmapFactory.Options createDecodeOptions(String paramString)
  {
    if (TextUtils.isEmpty(paramString))
      return null;
    int i = AdUtils2.screenShortSide;
    BitmapFactory.Options localOptions = new BitmapFactory.Options();
    localOptions.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(paramString, localOptions);
    if ((localOptions.outHeight > 0) && (localOptions.outWidth > 0))
    {
      localOptions.inSampleSize = 1;
      // one more sample step for each doubling of the limit the width still exceeds
      while (localOptions.outWidth > i)
      {
        localOptions.inSampleSize = (1 + localOptions.inSampleSize);
        i <<= 1;
      }
    }
    localOptions.inJustDecodeBounds = false;
    return localOptions;
  }

  public static Bitmap decodeBitmapNoScale(String paramString)
  {
    if (new File(paramString).exists())
    {
      try
      {
        BitmapFactory.Options localOptions = new BitmapFactory.Options();
        localOptions.inSampleSize = 1;
        localOptions.inJustDecodeBounds = false;
        localOptions.inDither = false;
        return BitmapFactory.decodeFile(paramString, localOptions);
      }
      catch (Throwable localThrowable)
      {
      }
    }
    return null;
  }

  public static Bitmap decodeScaledBitmap(String paramString)
  {
    AdLog.debug("AdImgUtil", "fromFileToBitmap: " + paramString);
    if (new File(paramString).exists())
    {
      try
      {
        BitmapFactory.Options localOptions = createDecodeOptions(paramString);
        return BitmapFactory.decodeFile(paramString, localOptions);
      }
      catch (Throwable localThrowable)
      {
      }
    }
    return null;
  }

  public static Drawable createRoundRectDrawable(int paramInt1, int paramInt2)
  {
    float[] arrayOfFloat = new float[8];
    for (int i = 0; ; i++)
    {
      if (i >= 8)
      {
        RoundRectShape localRoundRectShape = new RoundRectShape(arrayOfFloat, null, null);
        ShapeDrawable localShapeDrawable = new ShapeDrawable(localRoundRectShape);
        localShapeDrawable.getPaint().setColor(paramInt1);
        localShapeDrawable.getPaint().setStyle(Paint.Style.FILL);
        return localShapeDrawable;
      }
      arrayOfFloat[i] = paramInt2;
    }
  }

  public static Drawable loadDrawable(String paramString, float paramFloat)
  {
    return loadDrawableCached(paramString, paramFloat, true);
  }

  public static Drawable loadDrawableCached(String paramString, float paramFloat, boolean paramBoolean)
  {
    Context localContext = AdUtils2.appContext;
    if ((localContext == null) || (TextUtils.isEmpty(paramString)))
      return null;
    String str = paramString + paramFloat;
    if ((paramBoolean) && (drawableCache.containsKey(str)))
      return drawableCache.get(str);
    Object localObject = loadBitmap(paramString);
    if ((paramFloat != 1.0F) && (localObject != null))
    {
      try
      {
        Bitmap localBitmap = Bitmap.createScaledBitmap((Bitmap)localObject, (int)(paramFloat * ((Bitmap)localObject).getWidth()), (int)(paramFloat * ((Bitmap)localObject).getHeight()), true);
        if (localBitmap != localObject)
        {
          ((Bitmap)localObject).recycle();
          localObject = localBitmap;
        }
      }
      catch (Exception localException)
      {
        AdLog.error(localException.getMessage());
      }
      catch (OutOfMemoryError localOutOfMemoryError)
      {
        AdLog.error(localOutOfMemoryError.getMessage());
      }
    }
    if (localObject == null)
      return null;
    BitmapDrawable localBitmapDrawable = new BitmapDrawable(localContext.getResources(), (Bitmap)localObject);
    if (paramBoolean)
      drawableCache.put(str, localBitmapDrawable);
    return localBitmapDrawable;
  }
}
