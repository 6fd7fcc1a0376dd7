package com.telvino.lib.uisdk.c;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.annotation.ColorInt;
import android.renderscript.RenderScript;
import com.lib.service.Logger;

/**
 * 虚化工具类
 *
 */
public class BlurUtil {

	private static final String TAG = "BlurUtil";

	/**
	 * A single RenderScript is shared by all calls and created lazily from the application
	 * context, so an Activity is never held.
	 */
	private static RenderScript renderScript;

	/**
	 * 提早加载 RenderScript
	 * 
	 */
	public static void initRenderScript(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("The context is null, please check your code");
		}
		// This uses a double-checked lazy init. The field is not volatile, so the check outside
		// the lock relies on RenderScript.create publishing a fully built object.
		if (renderScript == null) {
			synchronized (BlurUtil.class) {
				if (renderScript == null) {
					renderScript = RenderScript.create(context.getApplicationContext());
				}
			}
		}
	}

	/**
	 * 模糊原图片
	 * 
	 * @param context 上下文
	 * @param original 需要模糊化的原始图片
	 * @param radius 模糊效果的半径
	 * @return 返回模糊通过的位图, 如果原始位图是 null，那么返回null
	 */
	public static Bitmap blur(Context context, Bitmap original, int radius) {
		if (context == null) {
			throw new IllegalArgumentException("The context is null, please check your code");
		}
		if (original == null) {
			Logger.getInstance().log(TAG, "the original bitmap is null..");
			return null;
		}

		if (renderScript == null) {
			synchronized (BlurUtil.class) {
				if (renderScript == null) {
					renderScript = RenderScript.create(context.getApplicationContext());
				}
			}
		}

		// If creation yielded null, this call makes the method call itself with the same
		// arguments. The same pattern appears in each method below.
		if (renderScript == null) {
			return BlurUtil.blur(context, original, radius);
		}

		// A new renderer and script are built per call. The blur is written into original, which
		// is also the bitmap returned.
		BlurStrategy blurRenderer = new StackBlurRenderer(renderScript, context.getApplicationContext());
		return blurRenderer.blur(radius, original);
	}

	/**
	 * 应用颜色模糊位图
	 * 
	 * @param context 需要使用的上下文
	 * @param original 需要被模糊的原始位图
	 * @param radius 模糊半径的强度
	 * @param color 要应用的颜色(包括透明) http://developer.android.com/intl/zh-cn/
	 *            reference/android/support/annotation/ColorInt.html
	 * @return 模糊的位图, 原始位图为 null 时返回 null
	 */
	public static Bitmap blurWithColor(Context context, Bitmap original, int radius, @ColorInt int color) {
		if (context == null)
			throw new IllegalArgumentException("The context is null, please check your code");
		if (original == null) {
			Logger.getInstance().log(TAG, "the original bitmap is null..");
			return null;
		}

		if (renderScript == null) {
			synchronized (BlurUtil.class) {
				if (renderScript == null)
					renderScript = RenderScript.create(context.getApplicationContext());
			}
		}

		if (renderScript == null) {
			// This fallback goes to blur() without the color, so the overlay is dropped on that
			// path.
			return BlurUtil.blur(context, original, radius);
		}

		BlurStrategy blurRenderer = new StackBlurRenderer(renderScript, context.getApplicationContext());
		((StackBlurRenderer) blurRenderer).setOverlayColor(color);
		return blurRenderer.blur(radius, original);
	}

	/**
	 * 模糊应用颜色和透明度调整位图
	 * 
	 * @param context 需要使用的上下文
	 * @param original 原始图片可以模糊
	 * @param radius 模糊强度
	 * @param color 颜色透明度 http://developer.android.com/intl/zh-cn/reference
	 *            /android/support/annotation/ColorInt.html
	 * @param saturation 0.0 (黑白) to 1.0 (不变) 的饱和度值
	 * @return 模糊的位图, 原始位图为 null 时返回 null
	 */
	public static Bitmap blurWithColorAndSaturation(Context context, Bitmap original, int radius, @ColorInt int color,
			float saturation) {
		if (context == null)
			throw new IllegalArgumentException("The context is null, please check your code");
		if (original == null) {
			Logger.getInstance().log(TAG, "the original bitmap is null..");
			return null;
		}

		if (renderScript == null) {
			synchronized (BlurUtil.class) {
				if (renderScript == null)
					renderScript = RenderScript.create(context.getApplicationContext());
			}
		}

		if (renderScript == null) {
			// This fallback goes to blur() and drops both color and saturation.
			return BlurUtil.blur(context, original, radius);
		}

		BlurStrategy blurRenderer = new StackBlurRenderer(renderScript, context.getApplicationContext());
		((StackBlurRenderer) blurRenderer).setOverlayColor(color);
		((StackBlurRenderer) blurRenderer).setSaturation(saturation);
		return blurRenderer.blur(radius, original);
	}

	/**
	 * 使用渲染脚本框架固有的模糊方式模糊原始图片
	 * 
	 * @param context 需要使用的上下文
	 * @param original 原始图片模糊
	 * @param radius 模糊强度
	 * @return 模糊的位图, 原始位图为 null 时返回 null
	 */
	public static Bitmap blurIntrinsic(Context context, Bitmap original, int radius) {
		if (context == null) {
			throw new IllegalArgumentException("The context is null, please check your code");
		}
		if (original == null) {
			Logger.getInstance().log(TAG, "the original bitmap is null..");
			return null;
		}

		if (renderScript == null) {
			synchronized (BlurUtil.class) {
				if (renderScript == null) {
					renderScript = RenderScript.create(context.getApplicationContext());
				}
			}
		}

		if (renderScript == null) {
			return BlurUtil.blurIntrinsic(context, original, radius);
		}

		// The intrinsic blur also overwrites original. For ScriptIntrinsicBlur, the radius must be
		// in (0, 25].
		BlurStrategy blurRenderer = new IntrinsicBlur(renderScript);
		return blurRenderer.blur(radius, original);
	}

	/**
	 * 缩小后使用渲染脚本框架固有的模糊方式模糊原始图片
	 * 
	 * @param context 需要使用的上下文
	 * @param original 原始图片模糊
	 * @param radius 模糊强度
	 * @param scaleFactor 按系数缩小原始图片(1=no缩小,2=缩小 x2,
	 *            3=缩小 x3, ect)
	 * @return 模糊的位图, 原始位图为 null 时返回 null
	 */
	public static Bitmap blurIntrinsicDownscaled(Context context, Bitmap original, int radius, int scaleFactor) {
		if (context == null) {
			throw new IllegalArgumentException("The context is null, please check your code");
		}
		if (original == null) {
			Logger.getInstance().log(TAG, "the original bitmap is null..");
			return null;
		}

		if (renderScript == null) {
			synchronized (BlurUtil.class) {
				if (renderScript == null) {
					renderScript = RenderScript.create(context.getApplicationContext());
				}
			}
		}

		if (renderScript == null) {
			return BlurUtil.blurIntrinsic(context, original, radius);
		}

		BlurStrategy blurRenderer = new IntrinsicBlur(renderScript);
		// Downscaling only happens for factors above 1. In that case a new smaller bitmap is
		// blurred and returned, and original is left untouched.
		return blurRenderer.blur(radius, scaleFactor > 1 ? downscale(original, scaleFactor) : original);
	}

	/**
	 * 按系数压缩原始位图(1=no缩小,2=缩小 x2, 3=缩小 x3, ect)
	 * 
	 * @param original 原始位图
	 * @param factor 缩小的系数
	 * @return 返回一个缩小后的新位图
	 */
	private static Bitmap downscale(Bitmap original, int factor) {

		int width = original.getWidth();
		int height = original.getHeight();
		Matrix matrix = new Matrix();
		// This scales both axes by 1/factor. For example, factor 2 turns 800x600 into 400x300. A
		// factor of 0 would divide by zero, but the caller only passes factors above 1.
		matrix.postScale(1f / factor, 1f / factor);
		// The filter flag set to true gives bilinear smoothing while shrinking.
		return Bitmap.createBitmap(original, 0, 0, width, height, matrix, true);
	}

}
