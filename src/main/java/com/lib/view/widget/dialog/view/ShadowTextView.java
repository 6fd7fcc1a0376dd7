/*
 * Switches between two rounded backgrounds and text colours based on one flag, drawFocus, which
 * both real focus changes and setFocusStatus write. Whichever happened last wins: gaining or
 * losing focus overwrites a value set by setFocusStatus, and the reverse.
 */
package com.lib.view.widget.dialog.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Dialog button: draws itself highlighted while it holds the focus or while setFocusStatus(true)
 * marks it as the dialog's chosen button.
 */
public class ShadowTextView extends TextView {

	private boolean drawFocus;
	private final GradientDrawable normalBg = new GradientDrawable();
	private final GradientDrawable focusBg = new GradientDrawable();

	public ShadowTextView(Context context) {
		super(context);
		init();
	}

	public ShadowTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ShadowTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setGravity(Gravity.CENTER);
		normalBg.setColor(0x33FFFFFF);
		// The corner radius is in raw pixels, not scaled.
		normalBg.setCornerRadius(8);
		focusBg.setColor(0xFFFF9A1F);
		focusBg.setCornerRadius(8);
		// drawFocus starts false, so every new button shows the unfocused look.
		updateState();
	}

	public void setFocusStatus(boolean focus) {
		drawFocus = focus;
		updateState();
	}

	public boolean getDrawFocus() {
		return drawFocus;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		// Losing focus clears a highlight set by setFocusStatus(true).
		drawFocus = focused;
		updateState();
	}

	private void updateState() {
		// Both drawables are created once and reused, so switching states allocates nothing.
		setBackgroundDrawable(drawFocus ? focusBg : normalBg);
		setTextColor(drawFocus ? Color.WHITE : 0xCCFFFFFF);
		invalidate();
	}
}
