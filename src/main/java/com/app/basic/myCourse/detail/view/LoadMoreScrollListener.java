/*
 * Calls onLoadMore with the next page number when a scroll brings the first visible item near the
 * end of the list. The loading flag blocks further calls until the item count grows past the total
 * recorded at the last load.
 */
package com.app.basic.myCourse.detail.view;

import com.telvino.lib.uisdk.widget.FocusLayoutManager;
import com.telvino.lib.uisdk.widget.FocusRecyclerView;

public abstract class LoadMoreScrollListener extends FocusRecyclerView.ScrollStateListener {
	private int currentPage = 1;
	private int previousTotal = 0;
	/**
	 * Starts true, so nothing loads until the first scroll that sees more than zero items.
	 */
	private boolean loading = true;
	private int visibleThreshold ;
	private int visibleItemCount;
	private int totalItemCount;
	private FocusLayoutManager layoutManager;

	public LoadMoreScrollListener(FocusLayoutManager mLayoutManager) {
		this.layoutManager = mLayoutManager;
	}

	@Override
	public void onScrolled(FocusRecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);

		visibleItemCount = recyclerView.getChildCount();
		totalItemCount=layoutManager.getItemCount();
		visibleThreshold = layoutManager.getVisibleThreshold();


		// Growth in the item count means the last page has arrived, which clears the flag and
		// records the new total.
		if (loading && (totalItemCount > previousTotal)) {
			loading = false;
			previousTotal = totalItemCount;
		}
		int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
		// With 50 items, 10 visible and a threshold of 5, loading starts once the first visible
		// position reaches 35.
		if (!loading && (totalItemCount - visibleItemCount)<=(firstVisibleItem + visibleThreshold )) {
			// End has been reached
			currentPage++;

			// The page count starts at 1, so the first load requests page 2.
			onLoadMore(currentPage);

			loading = true;
		}

	}

	public abstract void onLoadMore(int current_page);

}
