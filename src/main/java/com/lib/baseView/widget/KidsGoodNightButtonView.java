/*
 * A button made of a background image, a border image and a text label, inflated through
 * ResManager. It starts in the unfocused look, with the background at half alpha. The owner
 * switches between the focused and unfocused looks by calling setFocusChangedState, because
 * nothing in this class calls it on a focus change.
 */
package com.lib.baseView.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.common.R;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.plugin.res.ResManager;

public class KidsGoodNightButtonView extends FocusRelativeLayout {

	private FocusImageView bgView, borderView;
	private FocusTextView textView;

	public KidsGoodNightButtonView(Context context) {
		super(context);
		init();
	}

	public KidsGoodNightButtonView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public KidsGoodNightButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		ResManager.getInstance().inflate(R.layout.kids_good_night_item_view,
				KidsGoodNightButtonView.this, true);

		bgView = (FocusImageView) findViewById(R.id.view_kids_goodnight_item_bg);
		bgView.setImageDrawable(ResManager.getInstance().getDrawable(
				R.drawable.kids_alarm_clock_back_normal));
		borderView = (FocusImageView) findViewById(R.id.view_kids_goodnight_item_border);
		textView = (FocusTextView) findViewById(R.id.view_kids_goodnight_item_text);

		// A duration of 0 applies the alpha at once, which matches the unfocused state of
		// setFocusChangedState.
		ViewPropertyAnimator.animate(bgView).alpha(0.5f)
				.setDuration(0);
	}

	public void setButtonText(String text) {
		textView.setText(text);
	}

	/**
	 * Focused: background fully opaque, white text, and the board drawable as the border.
	 * Unfocused: half-alpha background and white_50 text.
	 */
	public void setFocusChangedState(boolean hasFocus) {
		if (hasFocus) {
			ViewPropertyAnimator.animate(bgView).alpha(1.0f)
					.setDuration(0);
			textView.setTextColor(ResManager.getInstance().getColor(
					R.color.white));
			borderView.setImageDrawable(ResManager.getInstance().getDrawable(
					R.drawable.kids_alarm_clock_back_board));
		} else {
			ViewPropertyAnimator.animate(bgView).alpha(0.5f)
					.setDuration(0);
			textView.setTextColor(ResManager.getInstance().getColor(
					R.color.white_50));
			// Passing a null bitmap clears the border, so no frame shows while unfocused.
			borderView.setImageBitmap(null);
		}
	}

}
