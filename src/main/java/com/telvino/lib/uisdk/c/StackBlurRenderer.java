/*
 * Blurs a bitmap in place with the stack blur script. The bitmap is copied into an allocation and
 * the script gets its size, radius and optional saturation and colour overlay. A vertical and a
 * horizontal kernel pass then run, and the allocation is copied back into the same bitmap, which
 * is returned.
 */
package com.telvino.lib.uisdk.c;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;

/**
 * 模糊一张图片的实现,使用{@link StackBlurScript}
 *
 */
public class StackBlurRenderer implements BlurStrategy {

	@ColorInt
	private int overlayColor = Color.TRANSPARENT;
	private float saturation = 1f;
	private Context context;
	private RenderScript renderScript;

	/**
	 * @param context 调用的上下文
	 * @param renderScript 从应用程序的上下文中提取的渲染脚本对象
	 */
	public StackBlurRenderer(RenderScript renderScript, Context context) {
		this.context = context;
		this.renderScript = renderScript;
	}

	/**
	 * 增加颜色层模糊结果之上
	 * 
	 * @param overlayColor 要添加的颜色
	 */
	public void setOverlayColor(@ColorInt int overlayColor) {
		this.overlayColor = overlayColor;
	}

	/**
	 * 设置模糊的饱和度，参数为0f - 1f之间
	 * 
	 * @param saturation 值之间0f - 1f
	 */
	public void setSaturation(float saturation) {
		this.saturation = saturation;
	}

	@Override
	public Bitmap blur(int radius, Bitmap original) {
		final int width = original.getWidth();
		final int height = original.getHeight();

		StackBlurScript stackBlurScript = new StackBlurScript(renderScript);
		Allocation inputAllocation = Allocation.createFromBitmap(renderScript, original);
		stackBlurScript.setInput(inputAllocation);
		stackBlurScript.setWidth(width);
		stackBlurScript.setHeight(height);
		stackBlurScript.setRadius(radius);

		// Values above 1 skip the call and leave the script's own value.
		if (saturation <= 1f) {
			stackBlurScript.setSaturation(saturation);
		}

		if (overlayColor != Color.TRANSPARENT) {
			// For 0x80FF0000, >>> 24 gives alpha 128 without sign extension, and the masked shifts
			// give red 255, green 0 and blue 0; a fully transparent 0 colour skips the overlay
			// entirely.
			stackBlurScript.setOverlayAlpha(overlayColor >>> 24);
			stackBlurScript.setOverlayRed(overlayColor >> 16 & 0xFF);
			stackBlurScript.setOverlayGreen(overlayColor >> 8 & 0xFF);
			stackBlurScript.setOverlayBlue(overlayColor & 0xFF);
			stackBlurScript.invokeSetOverlay(inputAllocation);
		}

		// 产生行索引
		int yIn[] = new int[height];
		// Each kernel launch runs once per element of a U32 index list, so rows are passed as
		// 0..height−1 and columns as 0..width−1.
		for (int i = 0; i < height; i++) {
			yIn[i] = i;
		}

		// 将行索引复制到新的分配
		Allocation yAlloc = Allocation.createSized(renderScript, Element.U32(renderScript), height, 1);
		yAlloc.copyFrom(yIn);

		// 产生列索引
		int xIn[] = new int[width];
		for (int i = 0; i < width; i++) {
			xIn[i] = i;
		}

		// 将列索引复制到新的分配
		Allocation xAlloc = Allocation.createSized(renderScript, Element.U32(renderScript), width, 1);
		xAlloc.copyFrom(xIn);

		// The vertical kernel runs over the row indices, then the horizontal kernel over the
		// column indices; the result is read back from inputAllocation, the same allocation bound
		// as the script input.
		stackBlurScript.forEachVertical(yAlloc);
		stackBlurScript.forEachHorizontal(xAlloc);

		inputAllocation.copyTo(original);
		return original;
	}
}
