/*
 * Holds the image setting, the options builder and the built options that DisplayOptions fills
 * during init, plus a circular flag with plain accessors.
 */
package com.lib.tc.image;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 图片配置文件
 */
public class ImageConfig {

	/**
	 * Null until DisplayOptions.init sets it.
	 */
	private ImageSetting                 listener;		//图片设置监听器
	private DisplayImageOptions.Builder  builder;		//图片设置选项构建
	private DisplayImageOptions          options;		//图片设置选项
	/**
	 * Not read by DisplayOptions.isCircular, which asks the setting instead.
	 */
	private boolean                      circular;		// 是否圆形

	
	public boolean getCircular() {
		return circular;
	}
	
	public void setCircular(boolean circular) {
		this.circular = circular;
	}
	
	public DisplayImageOptions.Builder getBuilder() {
		return builder;
	}

	public void setBuilder(DisplayImageOptions.Builder builder) {
		this.builder = builder;
	}

	public DisplayImageOptions getOptions() {
		return options;
	}
	
	public void setOptions(DisplayImageOptions options) {
		this.options = options;
	}

	public ImageSetting getListener() {
		return listener;
	}

	public void setListener(ImageSetting listener) {
		this.listener = listener;
	}
}
