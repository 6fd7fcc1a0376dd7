package com.telvino.lib.uisdk.c;

import android.graphics.Bitmap;

/**
 * 应用模糊到位图的实现的接口
 *
 */
public interface BlurStrategy {

	/**
	 * 默认的模糊半径
	 */
	static final int DEFAULT_RADIUS = 16;

	/**
	 * 虚化图片提供的策略和半径
	 * 
	 * @param radius 模糊半径(取决于上下文的范围)
	 * @param original 要模糊的原始图片
	 * @return 模糊图片
	 */
	Bitmap blur(int radius, Bitmap original);
}
