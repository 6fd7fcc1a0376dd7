/*
 * Gives every item of a FocusRecyclerView the same fixed left, top, right and bottom offsets. They
 * are set once in the constructor and applied whatever the item's position.
 */
package com.lib.baseView.item;

import android.graphics.Rect;
import android.view.View;

import com.telvino.lib.uisdk.widget.FocusRecyclerView;

public class ItemSpacingDecoration extends FocusRecyclerView.ItemDecoration {
	private int left;
	private int top;
	private int right;
	private int bottom;

	public ItemSpacingDecoration(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, FocusRecyclerView parent, FocusRecyclerView.State state) {
		outRect.left = this.left;
		outRect.top = this.top;
		outRect.right = this.right;
		outRect.bottom = this.bottom;
	}
}
