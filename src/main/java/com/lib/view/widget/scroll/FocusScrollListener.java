/*
 * The pause and resume calls act on the single ImageLoader instance, so they affect image loading
 * app-wide and not just this list. The wrapped listener is optional and is always called after the
 * loader has changed state.
 */
package com.lib.view.widget.scroll;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telvino.lib.uisdk.widget.AbsListView;

/**
 * List scroll listener that pauses image loading while the list scrolls or flings (as chosen) and
 * resumes it when the list stops; every call is handed on to the wrapped listener.
 */
public class FocusScrollListener implements AbsListView.OnScrollListener {

	private final boolean pauseOnScroll;
	private final boolean pauseOnFling;
	private final AbsListView.OnScrollListener externalListener;

	public FocusScrollListener(boolean pauseOnScroll, boolean pauseOnFling, AbsListView.OnScrollListener listener) {
		this.pauseOnScroll = pauseOnScroll;
		this.pauseOnFling = pauseOnFling;
		this.externalListener = listener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Idle resumes even when neither flag is set, so a pause made elsewhere also ends when
		// this list stops.
		switch (scrollState) {
			case SCROLL_STATE_IDLE:
				ImageLoader.getInstance().resume();
				break;
			case SCROLL_STATE_TOUCH_SCROLL:
				if (pauseOnScroll) {
					ImageLoader.getInstance().pause();
				}
				break;
			case SCROLL_STATE_FLING:
				if (pauseOnFling) {
					ImageLoader.getInstance().pause();
				}
				break;
			default:
				break;
		}
		if (externalListener != null) {
			externalListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (externalListener != null) {
			externalListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
