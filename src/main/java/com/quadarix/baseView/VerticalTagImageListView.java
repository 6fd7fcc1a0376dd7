/*
 * Wraps an inflated TagImageListView with previous/next page indicator views, both hidden at
 * first. Key events go straight to the inner list, and each consumed key refreshes the indicators
 * from isAtStart/isAtEnd. setParams forces vertical orientation before passing the parameters on.
 */
package com.quadarix.baseView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.quadarix.c.TagListParams;
import com.quadarix.kids.R;

public class VerticalTagImageListView extends LinearLayout {

	private View prevPageView;
	private View nextPageView;
	private TagImageListView listView;
	private LayoutParams listLayoutParams;

	public VerticalTagImageListView(Context context) {
		super(context);

		// These layout params are later applied to the inflated content when it is added.
		listLayoutParams = generateDefaultLayoutParams();

		initViews();
	}

	public VerticalTagImageListView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);

		listLayoutParams = generateLayoutParams(attributeSet);

		initViews();
	}

	private void initViews() {
		Context context = getContext();
		LayoutInflater inflater = LayoutInflater.from(context);

		View contentView = inflater.inflate(R.layout.view_vertical_tagimage_list, null);

		prevPageView = contentView.findViewById(R.id.view_vertical_tagImage_prev_page);
		nextPageView = contentView.findViewById(R.id.view_vertical_tagImage_next_page);
		listView = (TagImageListView) contentView.findViewById(R.id.view_vertical_tagImageList);
		addView(contentView, listLayoutParams);

		prevPageView.setVisibility(View.INVISIBLE);
		nextPageView.setVisibility(View.INVISIBLE);

		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	/**
	 * INVISIBLE keeps the indicators' space, so the list does not shift when they toggle.
	 */
	private void updatePageArrows() {

		if (listView.isAtStart()) {
			prevPageView.setVisibility(View.INVISIBLE);
		} else {
			prevPageView.setVisibility(View.VISIBLE);
		}

		if (listView.isAtEnd()) {
			nextPageView.setVisibility(View.INVISIBLE);
		} else {
			nextPageView.setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * adpater must be non-null. count is the number of items that fit at once, e.g. 8 items with
	 * count 5 shows the next indicator immediately.
	 */
	public void setAdapter(ListAdapter adpater,int count) {
		listView.setAdapter(adpater);
        int len = adpater.getCount();
		if (len > count) {
			nextPageView.setVisibility(View.VISIBLE);
		}
		
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		boolean bRet;

		// Indicators are refreshed only when the list consumed the key.
		bRet = listView.dispatchKeyEvent(event);
		if (bRet) {
			updatePageArrows();
		}

		return bRet;
	}
	
	public TagImageListView getView() {
		return (TagImageListView) listView;
	}
	
	public void setCallBack(TagClickListener callback) {

		if (listView != null) {
			 listView.setCallBack(callback);
		}
	}
    
	public void setFocus(boolean flag) {
		listView.setFocus(flag);
	}
    
	public void setParams(TagListParams params) {
		// This changes the caller's params object itself.
		params.horizontal = false;
		listView.setParams(params);
		updatePageArrows();
	}
    	
}
