package com.lib.baseView.rowview.contentupdate;

/**
 * Callbacks for content loaded and for a change of item position.
 */
public interface UpdateListener {
	void onLoaded();
	void onPositionChanged(int itemIndex);
}
