/*
 * Blurs a bitmap with RenderScript's built-in blur intrinsic, writes the result back into the
 * given bitmap and returns that same object.
 */
package com.telvino.lib.uisdk.c;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * 使用{@link ScriptIntrinsicBlur}模糊一张图片的实现
 *
 */
public class IntrinsicBlur implements BlurStrategy {

	private RenderScript renderScript;

	/**
	 * @param renderScript 从应用程序的上下文中提取的渲染脚本对象
	 */
	public IntrinsicBlur(RenderScript renderScript) {
		this.renderScript = renderScript;
	}

	@Override
	public Bitmap blur(int radius, Bitmap original) {
		Allocation tempAllocation = Allocation.createFromBitmap(renderScript, original);

		// 创建输出的目标和图像处理核心
		Allocation outAllocation = Allocation.createTyped(renderScript, tempAllocation.getType());
		// The U8_4 element matches four-byte RGBA pixels; setRadius accepts values above 0 up to
		// 25 and throws otherwise.
		ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
		blurScript.setRadius(radius);
		blurScript.setInput(tempAllocation);
		blurScript.forEach(outAllocation);

		// 复制结果到位图
		outAllocation.copyTo(original);

		return original;
	}
}
