/*
 * Lays out one row of centred text cells holding filter titles and restyles single cells for
 * normal, focused and selected states. setParams creates the cells and must come first, because
 * before it setDatas and setItemState find no cells and do nothing.
 */
package com.quadarix.baseView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.quadarix.common.FilterItem;
import com.quadarix.helper.ScreenAdapter;
import com.quadarix.kids.R;

import java.util.ArrayList;

public class SortListView extends AbsoluteLayout {

	private Context context = null;
	/**
	 * Raw pixel width used to place cells; getItemWidth returns the ScreenAdapter-scaled form of
	 * the same 98.
	 */
	private final int itemWidth = 98;
	private int maxShowNum = 0;
	private ArrayList textViews = new ArrayList();

	public SortListView(Context context) {
		super(context);
		this.context = context;
	}

	public SortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public SortListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * Appends maxShowNum cells, cell i at x = i*98 with height 50, so a second call adds another
	 * set at the same positions.
	 */
	private void createTextViews() {
		for (int i = 0; i < maxShowNum; i++) {
			TextView tv = new TextView(context);
			AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
					0, 0, 0, 0);
			params.x = i * itemWidth;
			params.y = 0;
			params.width = itemWidth;
			params.height = 50;
			tv.setLayoutParams(params);
			this.addView(tv);
			tv.setGravity(Gravity.CENTER);
			textViews.add(tv);
		}
	}

	/**
	 * Out-of-range indexes are ignored. State 0 is normal colour at scaled size 26 with no
	 * background, 1 is the focus colour at size 32, and 2 adds the select background. Any other
	 * value applies the normal colour and size and leaves the background unchanged.
	 */
	public void setItemState(int index, int state) {
		if (index < 0 || index >= textViews.size())
			return;

		int textColor = getResources().getColor(R.color.color_tagImage_title_normal);
		
		ScreenAdapter.init(getContext());
		int textSize_normal = ScreenAdapter.scale(26);
		
		switch (state) {
		case 0:
			((TextView) textViews.get(index)).setBackgroundDrawable(null);
			break;
		case 1:
			textColor = getResources().getColor(R.color.color_tagImage_title_focus);
			(((TextView) textViews.get(index))).setBackgroundDrawable(null);
			
			ScreenAdapter.init(getContext());
			textSize_normal = ScreenAdapter.scale(32);
			
			break;
		case 2:
			textColor = getResources().getColor(R.color.color_sort_text_select);
			(((TextView) textViews.get(index)))
			.setBackgroundResource(R.drawable.retrieval_sort_select);
			break;
		}
		
		(((TextView) textViews.get(index))).setTextColor(textColor);
		(((TextView) textViews.get(index))).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize_normal);
	}
	
	public int getItemWidth() {
		ScreenAdapter.init(getContext());
		return ScreenAdapter.scale(98);
	}
	
	public int getMaxShowNum() {
		return maxShowNum;
	}

	/**
	 * Fills cells in order from the FilterItem titles: cells past the data are hidden, data past
	 * the cells is dropped, and every cell is reset to state 0.
	 */
	public void  setDatas(ArrayList datas) {
		for (int i = 0; i < textViews.size(); i++) {
			TextView tv = (TextView) textViews.get(i);
			if (i < datas.size()) {
				tv.setText(((FilterItem) datas.get(i)).title);
				tv.setVisibility(View.VISIBLE);
			} else {
				tv.setVisibility(View.INVISIBLE);
			}
			this.setItemState(i, 0);
		}
	}
	
	/**
	 * Stores the count and builds the cells at once.
	 */
	public void setParams(int maxShowNum) {
		this.maxShowNum = maxShowNum;
		this.createTextViews();
	}
}
