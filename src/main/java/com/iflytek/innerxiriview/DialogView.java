/*
 * A scrolling dialog list whose children live in one vertical LinearLayout, mContainer. Most
 * changes go through Runnables posted on mHandler, so they run on a later turn of the message loop
 * of the thread that built the view. User views are added at once after the list is trimmed to its
 * newest entries. adapteTheHeight moves the view to the top of its FrameLayout parent when the
 * content is short.
 */
package com.iflytek.innerxiriview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class DialogView extends ScrollView {

	private Context mContext;
	public LinearLayout mContainer;

	private Handler mHandler = new Handler();

	public DialogView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setVerticalScrollBarEnabled(false);

		mContainer = new LinearLayout(context);
		mContainer.setOrientation(LinearLayout.VERTICAL);

		ViewGroup.LayoutParams lparam = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		mContainer.setLayoutParams(lparam);

		addView(mContainer);
		this.setFadingEdgeLength(0);

		this.setOverScrollMode(OVER_SCROLL_NEVER);
	}

	/**
	 * Removing first moves a view that is already present to the end instead of adding it a second
	 * time.
	 */
	final void _addAppView(View view) {
		// 加入的应用条时，先移除
		mContainer.removeView(view);

		mContainer.addView(view);
	}

	private void _addUserView(View view) {
		mContainer.addView(view);
	}

	final void _removeMyView(View view) {
		mContainer.removeView(view);
	}

	/**
	 * Sums each child's current height plus its top and bottom margins. If the sum is more than 20
	 * below the given height, for example 500 against 600, it sets top gravity. This requires a
	 * FrameLayout parent and LinearLayout params on the children, or the casts fail.
	 */
	public void adapteTheHeight(int height) {
		int finalheight = 0;
		int childCount = 0;
		int childMWidth = MeasureSpec.makeMeasureSpec(getWidth(),
				MeasureSpec.EXACTLY);
		int childMHeight = MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED);

		childCount = mContainer.getChildCount();
		for (int i = 0; i < childCount; i++) {
			mContainer.getChildAt(i).measure(childMWidth, childMHeight);
			finalheight += mContainer.getChildAt(i).getHeight();
			// get margin
			LinearLayout.LayoutParams lparam = (LinearLayout.LayoutParams) mContainer
					.getChildAt(i).getLayoutParams();
			if (lparam != null) {
				finalheight += lparam.bottomMargin;
				finalheight += lparam.topMargin;
			}
		}

		if (finalheight < height - 20) {
			FrameLayout.LayoutParams lparam = (FrameLayout.LayoutParams) getLayoutParams();
				lparam.gravity = Gravity.NO_GRAVITY | Gravity.TOP;
			setLayoutParams(lparam);
		}
	}

	public void addAppView(View view) {

		mHandler.post(new AddAppViewRunnable(this, view));
	}

	public void addUserView(View view, boolean shouldbottom) {

		// 超过6个view就删除
		if (mContainer.getChildCount() > 6) {
			mContainer.removeViews(0, mContainer.getChildCount() - 6);
		}

		this._addUserView(view);

		if (shouldbottom) {
			// The scroll is posted rather than run now, so it happens on a later turn of the
			// handler's loop.
			mHandler.post(new ScrollToBottomRunnable(this));
		}
	}

	public void fullDown() {
		mHandler.post(new FullDownRunnable(this));
	}

	public void rmAllViews() {
		mContainer.removeAllViews();
	}

	public void rmErrorView(View view) {

		mHandler.post(new RemoveErrorViewRunnable(this, view));
	}
}
