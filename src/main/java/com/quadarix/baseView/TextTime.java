/*
 * Displays the time text from TimeFormatUtil in a light, translucent white face. It registers a
 * TimeTickListener while attached and removes it on detach.
 */
package com.quadarix.baseView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.quadarix.helper.TimeChangeNotifier;
import com.quadarix.helper.TimeFormatUtil;

public class TextTime extends TextView {

	private TimeChangeNotifier timeListener;

	public TextTime(Context context) {
		super(context);

		timeListener = new TimeTickListener(this);
	}

	public TextTime(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);

		timeListener = new TimeTickListener(this);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		// ARGB: alpha 0x33 (about 20%) white.
		setTextColor(0x33FFFFFF);
		
		setTypeface(Typeface.create("sans-serif-light", 0));

		String text = TimeFormatUtil.getTimeText();
		setText(text);

		// A listener is added on every attach and removed on detach.
		TimeFormatUtil.addListener(timeListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removed before the superclass detaches, so no update arrives afterward.
		TimeFormatUtil.removeListener(timeListener);
		super.onDetachedFromWindow();
	}

}
