/*
 * A focusable poster tile that shows an image, a scrolling title, two optional tag icons and an
 * update-time label, all inflated from one layout. The outer layout is not focusable; focus lands
 * on the inner focusView, whose focus listener drives the title scroll and the update-time label
 * and then forwards the event to the caller's listener. The fade callbacks from focusView set the
 * title's alpha, so the title brightens as the focus frame fades in. Click and focus listeners
 * given to the outer view are also passed on to focusView.
 */
package com.lib.baseView.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.telvino.lib.uisdk.widget.ScrollingTextView;
import com.lib.baseView.rowview.visual.PosterLoader;
import com.lib.common.R;
import com.lib.share.AppShareManager;
import com.lib.util.DefaultValues;
import com.lib.view.widget.NetFocusImageView;
import com.plugin.res.ResManager;

public class FocusSubjectView extends FocusRelativeLayout {

	/**
	 * The only focusable child; focus drawing, the fade callbacks and resizing all act on this
	 * view, not on the outer layout.
	 */
	private FocusDrawRelativeLayout focusView;

	private NetFocusImageView posterView, vipView, cornerImageView;

	public ScrollingTextView titleView;

	private FocusTextView updateTimeView;

	public FocusSubjectView(Context context) {
		super(context);
		init(context);
	}

	public FocusSubjectView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public FocusSubjectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@Override
	public boolean canInside() {
		return true;
	}

	private void init(Context context) {
		// Focus goes to the inner focusView rather than this wrapper, so this wrapper never takes
		// focus itself.
		setFocusable(false);
		// Children may draw outside their own bounds, so a focus frame on focusView is not clipped
		// by this layout.
		setClipChildren(false);
		LayoutInflater.from(context).inflate(R.layout.focus_subject_view, this,
				true);
		// Each cast assumes the inflated layout declares these ids with exactly these view types;
		// a mismatch throws ClassCastException here.
		focusView = (FocusDrawRelativeLayout) findViewById(R.id.focus_subject_item_focus_view);
		posterView = (NetFocusImageView) findViewById(R.id.focus_subject_item_view_poster);
		vipView = (NetFocusImageView) findViewById(R.id.focus_subject_item_view_vip);
		cornerImageView = (NetFocusImageView) findViewById(R.id.focus_subject_item_view_corner_image);
		titleView = (ScrollingTextView) findViewById(R.id.focus_subject_item_view_title);
		updateTimeView = (FocusTextView) findViewById(R.id.focus_subject_item_view_update_time_view);

		Drawable d = ResManager.getInstance().getDrawable(
				R.drawable.long_video_mark_bg);
		updateTimeView.setBackgroundDrawable(d);
		focusView.setFocusable(true);
		initFocus();
	}

	private void initFocus() {
		FocusParams params = new FocusParams(1.1f, 1.1f, 0, 1.0f, 0, -10f,
				12, 200);
		Drawable d = ResManager.getInstance().getDrawable(
				R.drawable.common_normal_focused);
		FocusDrawable drawable = new FocusDrawable(d);
		params.setFocusDrawable(drawable);
		focusView.setFocusableInTouchMode(true);
		focusView.setFocusParams(params);
		focusView.setFocusPadding(new Rect(30, 18, 30, 54));
		focusView.setOnDrawFocusListener(focusDrawListener);
		focusView
				.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// The title marquee runs only while focusView holds focus.
						if (hasFocus) {
							titleView.startScroll();
						} else {
							titleView.stopScroll();
						}
						// The label follows focus only when the flag is set; when it is cleared,
						// setUpdateTimeVisible has already hidden the label and focus changes
						// leave it hidden.
						if (updateTimeVisible) {
							if (hasFocus) {
								updateTimeView.setVisibility(View.VISIBLE);
							} else {
								updateTimeView.setVisibility(View.INVISIBLE);
							}
						}
						// The caller's listener runs after the tile's own updates, so it sees the
						// title and label already in their new state.
						if (outerFocusListener != null) {
							outerFocusListener.onFocusChange(v, hasFocus);
						}
					}

				});
	}

	/**
	 * Bounds of the title's alpha as a fraction of opaque; maxAlpha works out to exactly 1.0.
	 */
	private float minAlpha = 0.6f;
	private float maxAlpha = 255 / 255f;
	/**
	 * Fade-in and fade-out both pass the animation fraction straight to applyTextAlpha.
	 */
	private FocusDrawRelativeLayout.DrawFocusListener focusDrawListener = new FocusDrawRelativeLayout.DrawFocusListener() {
		@Override
		public void onFadeIn(float fraction) {
			applyTextAlpha(fraction);
		}

		@Override
		public void onFadeOut(float fraction) {
			applyTextAlpha(fraction);
		}
	};

	private void applyTextAlpha(float fraction) {
		// Maps the fraction linearly from minAlpha to maxAlpha and then to 0–255: fraction 0 gives
		// 0.6 × 255 = 153, 0.5 gives 0.8 × 255 = 204, and 1 gives 255.
		int alpha = (int) ((minAlpha + (maxAlpha - minAlpha) * fraction) * 255);
		// The title is always white; only its alpha changes.
		int color = Color.argb(alpha, 255, 255, 255);
		titleView.setTextColor(color);
		titleView.invalidate();
	}

	public void setData(String imageurl, String title) {
		// One default colour fills all four entries of the placeholder, and the same drawable
		// serves as all three placeholder images.
		int color = DefaultValues.DEFAULT_COLOR;
		int[] argb = new int[] { color, color, color, color };
		Drawable defaultBitmap = PosterLoader.createPlaceholder(argb);

		posterView.displayImageWithPlaceholders(imageurl, color,
				defaultBitmap, defaultBitmap, defaultBitmap);
		// A null or empty title leaves the text that is already shown, so a reused tile keeps its
		// previous title.
		if (!TextUtils.isEmpty(title))
			titleView.setText(title);
	}

	public void setTagIcon(String iconUrlKey, String iconFlag) {
		// Both arguments are config keys, not URLs; the actual image paths are read from the
		// shared config, and a missing or empty value hides that icon with GONE so it takes no
		// space.
		String vipPath = AppShareManager.getInstance().getConfigValue(
				iconUrlKey);
		if (!TextUtils.isEmpty(vipPath)) {

			vipView.setVisibility(View.VISIBLE);
			vipView.displayImage(vipPath);
		} else {
			vipView.setVisibility(View.GONE);
		}

		String cornerPath = AppShareManager.getInstance().getConfigValue(
				iconFlag);
		if (!TextUtils.isEmpty(cornerPath)) {
			cornerImageView.setVisibility(View.VISIBLE);
			cornerImageView.displayImage(cornerPath);
		} else {
			cornerImageView.setVisibility(View.GONE);
		}
	}

	/**
	 * Resizes only focusView, not the outer layout; the cast requires focusView's parent in the
	 * inflated layout to be a RelativeLayout.
	 */
	public void setWidthHeight(int width, int height) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) focusView
				.getLayoutParams();
		params.width = width;
		params.height = height;
		focusView.setLayoutParams(params);
	}

	/**
	 * Whether the update-time label may appear on focus; false by default.
	 */
	private boolean updateTimeVisible;

	private OnFocusChangeListener outerFocusListener;

	public void setUpdateTimeVisible(boolean visible) {
		updateTimeVisible = visible;
		// Setting true does not show the label at once; it appears on the next focus gain.
		if (!visible) {
			updateTimeView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The listener is set on the wrapper and also called from focusView's own listener, so it can
	 * fire for either view.
	 */
	@Override
	public void setOnFocusChangeListener(OnFocusChangeListener listener) {
		super.setOnFocusChangeListener(listener);
		outerFocusListener = listener;
	}

	/**
	 * Set on both views because focusView is the one that takes focus and receives key clicks.
	 */
	@Override
	public void setOnClickListener(@Nullable OnClickListener l) {
		super.setOnClickListener(l);
		focusView.setOnClickListener(l);
	}

}
