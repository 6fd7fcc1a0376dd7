/*
 * Stacks a full-size image view over the inherited title text and chooses which is visible
 * whenever data is set or focus changes. While the image shows, the text stays laid out as
 * INVISIBLE, so the tab keeps its size. Colours and selection handling come from the parent.
 */
package com.lib.view.widget.navi;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.lib.view.widget.NetFocusImageView;

/**
 * Navigation tab that shows the item's image (the focus image while focused) when the item has
 * one, and its title otherwise.
 */
public class NaviImgTextTabLayout extends NaviTabLayout {

	private final NetFocusImageView imageView;

	public NaviImgTextTabLayout(Context context) {
		super(context);
		imageView = new NetFocusImageView(context);
		// Hidden until showImage finds a URL.
		imageView.setVisibility(View.GONE);
		addView(imageView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setData(INaviItemInfo itemInfo, int position) {
		super.setData(itemInfo, position);
		// Chooses the image for the current focus state straight away rather than waiting for a
		// focus change.
		showImage(hasFocus());
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		// Runs after the parent's colour and selection handling.
		showImage(gainFocus);
	}

	private void showImage(boolean focused) {
		// Example: when focused with an empty focus URL, the default URL is used; when both are
		// empty, the title shows instead.
		String url = itemInfo == null ? null : (focused && !TextUtils.isEmpty(itemInfo.getFocusUrl()) ? itemInfo.getFocusUrl() : itemInfo.getDefaultUrl());
		boolean hasImage = !TextUtils.isEmpty(url);
		imageView.setVisibility(hasImage ? View.VISIBLE : View.GONE);
		tabView.setVisibility(hasImage ? View.INVISIBLE : View.VISIBLE);
		if (hasImage) {
			imageView.displayImage(url);
		}
	}
}
