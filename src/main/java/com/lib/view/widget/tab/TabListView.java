/*
 * A vertical tab list that follows key events with fast scrolling and marks one row as selected
 * through TabItemWidget. After each layout, the top and bottom preview lengths are recomputed from
 * the view height and itemHeight. selectItem deselects and resets the old selected row before
 * selecting the new one.
 */
package com.lib.view.widget.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.lib.view.widget.CorrectFocusListView;
import com.lib.view.widget.tab.item.TabItemWidget;

public class TabListView extends CorrectFocusListView {
	private int itemHeight;

	public TabListView(Context context) {
		super(context);
		initFastScroll();
	}

	public TabListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFastScroll();
	}

	public TabListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initFastScroll();
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		updatePreviewLength();
	}

	public void selectItem(final int position) {
		// Positions outside the adapter range, or a missing adapter, are ignored.
		if (getAdapter() == null 
				|| position < 0 
				|| position >= getAdapter().getCount()) {
			return;
		}
		
		// 选中选项
		View old = getSelectedView();
		// The old row loses its selected look, and reset clears its remembered key, direction and
		// frame drawing.
		if (old != null && old instanceof TabItemWidget) {
			((TabItemWidget)old).setSelectedStatus(false);
			((TabItemWidget)old).reset();
		}
		setSelectionInt(position);
		// Children are indexed by visible slot, so the adapter position is shifted by the first
		// visible position.
		View selectedView = getChildAt(position - getFirstVisiblePosition());
		if (selectedView != null && selectedView instanceof TabItemWidget) {
			((TabItemWidget)selectedView).setSelectedStatus(true);
		}
		
		// 子View尚未布局时，延后设置选中状态
		if (selectedView == null) {
			post(new Runnable() {
				@Override
				public void run() {
					View selectedView = getChildAt(position - getFirstVisiblePosition());
					if (selectedView != null && selectedView instanceof TabItemWidget) {
						((TabItemWidget)selectedView).setSelectedStatus(true);
					}
				}
			});
		}
	}
	
	private void initFastScroll() {
		this.setFollowKeyEventToFastScrolling(true);
	}
	
	/**
	 * 设置itemView的高度
	 * @param height
	 */
	public void setItemHeight(int height) {
		// Used only when laying out, so a new height takes effect on the next layout pass.
		this.itemHeight = height;
	}
	
	/**
	 * 根据当前高度和item高度计算上下预览长度
	 */
	private void updatePreviewLength() {
		// Centres one item: with height 600 and itemHeight 100, both previews become 300 - 50 =
		// 250. Integer division drops odd halves.
		setPreviewBottomLength(getHeight() / 2 - itemHeight / 2);
		setPreviewTopLength(getHeight() / 2 - itemHeight / 2);
	}
}
