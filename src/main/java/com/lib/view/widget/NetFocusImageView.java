/*
 * Every public display and load method builds DisplayImageOptions from the DisplayOptions
 * singleton and ends in the private display method. That method records the URL and hands the
 * request to the ImageLoader singleton. The methods differ only in which buildOptions overload
 * they call, whether they pass a listener, and whether they target this view or a caller-supplied
 * ImageAware. The loadImage variants just forward to the matching display methods. Loading is
 * asynchronous, so getImageUrl reports the last URL requested, not necessarily the picture on
 * screen.
 */
package com.lib.view.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.lib.tc.image.DisplayOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.telvino.lib.uisdk.widget.FocusImageView;

/**
 * Focusable image view that loads its picture from a URL through the image loader. The radius
 * arguments round the corners (Integer.MAX_VALUE draws a circle); the three drawables or resource
 * ids are shown while loading, on failure and for an empty URL.
 */
public class NetFocusImageView extends FocusImageView {

	/**
	 * The last URL requested. It is recorded before loading starts, even when the target is a
	 * different ImageAware.
	 */
	private String imageUrl;

	public NetFocusImageView(Context context) {
		super(context);
	}

	public NetFocusImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NetFocusImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * Forwards to displayImage. Subclasses such as BadgeView override it to filter requests.
	 */
	public void setImageUrl(String url) {
		displayImage(url);
	}

	public void displayImage(String url) {
		// A new ImageViewAware wraps this view on every call, and the default options apply.
		display(url, new ImageViewAware(this), DisplayOptions.getInstance().buildDefaultOptions(), null);
	}

	/** Like displayImage, but an empty URL clears the picture instead of keeping the old one. */
	public void displayImageOrClear(String url) {
		if (TextUtils.isEmpty(url)) {
			// Cancels any pending load for this view first, so a late result cannot replace the
			// cleared picture.
			ImageLoader.getInstance().cancelDisplayTask(this);
			// The URL is still recorded, so getImageUrl reflects the empty request.
			imageUrl = url;
			setImageDrawable(null);
			return;
		}
		displayImage(url);
	}

	public void displayImageWithListener(String url, ImageLoadingListener listener) {
		display(url, new ImageViewAware(this), DisplayOptions.getInstance().buildDefaultOptions(), listener);
	}

	public void displayImageWithRadius(String url, int radius) {
		// Passes 0 for all three placeholder resource ids along with the radius.
		display(url, new ImageViewAware(this), DisplayOptions.getInstance().buildOptions(0, 0, 0, radius), null);
	}

	public void displayImageWithStyle(String url, int loadingRes, int failRes, int emptyRes) {
		// The cast selects the buildOptions overload that takes a displayer and passes none, so no
		// radius is applied.
		display(url, new ImageViewAware(this), DisplayOptions.getInstance().buildOptions(loadingRes, failRes, emptyRes, (BitmapDisplayer) null), null);
	}

	public void displayImageWithPadding(String url, int radius, int loadingRes, int failRes, int emptyRes) {
		// Like displayImageWithStyle, but with the radius overload in place of a displayer.
		display(url, new ImageViewAware(this), DisplayOptions.getInstance().buildOptions(loadingRes, failRes, emptyRes, radius), null);
	}

	public void displayImageWithDisplayer(String url, int loadingRes, int failRes, int emptyRes, BitmapDisplayer displayer) {
		display(url, new ImageViewAware(this), DisplayOptions.getInstance().buildOptions(loadingRes, failRes, emptyRes, displayer), null);
	}

	public void displayImageWithPlaceholders(String url, int radius, Drawable loading, Drawable fail, Drawable empty) {
		// Passes no listener.
		displayImageWithPlaceholdersAndListener(url, radius, loading, fail, empty, null);
	}

	public void displayImageWithPlaceholdersAndListener(String url, int radius, Drawable loading, Drawable fail, Drawable empty,
			ImageLoadingListener listener) {
		// The listener, if any, receives the loader's callbacks for this request.
		display(url, new ImageViewAware(this), DisplayOptions.getInstance().buildOptions(loading, fail, empty, radius), listener);
	}

	public void displayImageWithPlaceholdersAndDisplayer(String url, Drawable loading, Drawable fail, Drawable empty, BitmapDisplayer displayer) {
		display(url, new ImageViewAware(this), DisplayOptions.getInstance().buildOptions(loading, fail, empty, displayer), null);
	}

	/**
	 * Loads into the given target instead of this view, yet still records the URL in this view's
	 * imageUrl.
	 */
	public void displayImageInAware(String url, ImageAware aware, int radius) {
		display(url, aware, DisplayOptions.getInstance().buildOptions(0, 0, 0, radius), null);
	}

	public void displayImageInAwareWithPlaceholders(String url, ImageAware aware, int radius, Drawable loading, Drawable fail, Drawable empty) {
		display(url, aware, DisplayOptions.getInstance().buildOptions(loading, fail, empty, radius), null);
	}

	public void displayImageInAwareWithDisplayer(String url, ImageAware aware, Drawable loading, Drawable fail, Drawable empty,
			BitmapDisplayer displayer) {
		display(url, aware, DisplayOptions.getInstance().buildOptions(loading, fail, empty, displayer), null);
	}

	public void loadImage(String url) {
		displayImage(url);
	}

	public void loadImage(String url, int radius, Drawable loading, Drawable fail, Drawable empty) {
		displayImageWithPlaceholders(url, radius, loading, fail, empty);
	}

	public void loadImageWithAware(String url, ImageAware aware, int radius, Drawable loading, Drawable fail, Drawable empty) {
		displayImageInAwareWithPlaceholders(url, aware, radius, loading, fail, empty);
	}

	public void loadImageWithDisplayer(String url, Drawable loading, Drawable fail, Drawable empty, BitmapDisplayer displayer) {
		displayImageWithPlaceholdersAndDisplayer(url, loading, fail, empty, displayer);
	}

	/**
	 * The single exit point for all loads. Setting imageUrl here keeps getImageUrl consistent
	 * across every variant.
	 */
	private void display(String url, ImageAware aware, DisplayImageOptions options, ImageLoadingListener listener) {
		imageUrl = url;
		ImageLoader.getInstance().displayImage(url, aware, options, listener);
	}
}
