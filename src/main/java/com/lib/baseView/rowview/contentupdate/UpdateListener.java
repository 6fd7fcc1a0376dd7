package com.lib.baseView.rowview.contentupdate;

/**
 * Callbacks for content loaded, for a change of item position and for the list's scrolling: it
 * starts moving, and it stops with the first visible row at the given screen offset.
 */
public interface UpdateListener {
	void onLoaded();
	void onPositionChanged(int itemIndex);
	void onScrollStart();
	void onScrollIdle(int offset);
}
