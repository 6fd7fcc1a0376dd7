/*
 * Adds only a constructor, which forwards the pause flags and the wrapped scroll listener to the
 * scroll package's class.
 */
package com.lib.view.widget.listener;

import com.telvino.lib.uisdk.widget.AbsListView;

/** The scroll package's FocusScrollListener under the listener package. */
public class FocusScrollListener extends com.lib.view.widget.scroll.FocusScrollListener {

	public FocusScrollListener(boolean pauseOnScroll, boolean pauseOnFling, AbsListView.OnScrollListener listener) {
		super(pauseOnScroll, pauseOnFling, listener);
	}
}
