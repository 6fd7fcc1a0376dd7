/*
 * Binds a right-side panel by finding its title and content frames by id and turning off child
 * clipping on the root and content, so children can draw past their bounds; subclasses place
 * content with the fixed-size layout params.
 */
package com.lib.baseView.channel;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telvino.lib.uisdk.widget.FocusFrameLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.common.R;
import com.lib.trans.page.bus.BasePage;

public abstract class ChannelRightViewManager extends BasePage {
	protected FocusFrameLayout rootView;
	protected FocusTextView titleView;
	protected FocusFrameLayout contentView;
	
	@Override
	public void bindView(View view) {
		super.bindView(view);
		
		// The bound view must be a FocusFrameLayout, or this cast throws.
		rootView = (FocusFrameLayout) view;
		rootView.setClipChildren(false);
		
		titleView = (FocusTextView)view.findViewById(R.id.poster_right_menu_title);
		contentView = (FocusFrameLayout)view.findViewById(R.id.poster_right_content_view);
		contentView.setClipChildren(false);
	}
	
	/**
	 * do nothing
	 */
	@Override
	public <T> void setData(T t) {
	
	}
	
	/**
	 * Each call builds a new params object, so callers can change it without affecting other
	 * views.
	 */
	protected FrameLayout.LayoutParams getContentLayoutParams(){
		// The content is a fixed 1564 px wide and fills the parent's height.
		return new FrameLayout.LayoutParams(1564,ViewGroup.LayoutParams.MATCH_PARENT);
	}
}
