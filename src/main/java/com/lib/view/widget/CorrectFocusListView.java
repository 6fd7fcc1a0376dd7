/*
 * Subclass of FocusListView that adds no behaviour of its own. Its three constructors pass
 * straight to the parent, so it can be created from code and from XML layouts, with or without a
 * style.
 */
package com.lib.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.telvino.lib.uisdk.widget.FocusListView;

/**
 * Focus list view used by the tab and channel lists.
 */
public class CorrectFocusListView extends FocusListView {

	public CorrectFocusListView(Context context) {
		super(context);
	}

	public CorrectFocusListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CorrectFocusListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
