/*
 * Builds a time-axis cell that holds a poster tile, a time label and a pair of dot images. Focus
 * on the poster switches which dot shows: the focused dot while the poster holds focus, the normal
 * dot otherwise. The cell turns off child clipping so the poster's zoom and focus frame can draw
 * past its bounds.
 */
package com.app.sub.htime.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.app.sub.R;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.view.widget.NetFocusImageView;
import com.plugin.res.ResManager;

/**
 * 时间轴
 */
public class HTimeLineItemView extends FocusRelativeLayout {
	
	public FocusShortVideoPosterView posterView;
	
	public FocusTextView timeView;
	
	public FocusImageView normalDotView;
	
	public FocusImageView focusDotView;
	
	/**
	 * 小海报
	 */
	public NetFocusImageView imageView;
	
	/**
	 * 角标
	 */
	public NetFocusImageView vipView;

	public HTimeLineItemView(Context context) {
		super(context);
		initViews();
	}

	public HTimeLineItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public HTimeLineItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}


	private void initViews() {
		ResManager.getInstance().inflate(R.layout.subject_horizontal_time_list_item_view, this, true);
		// Each cast needs the layout's view with this id to be of the named class, or the cast
		// fails here at construction.
		posterView = (FocusShortVideoPosterView)findViewById(R.id.htimeline_shortvideo_view);
		timeView = (FocusTextView)findViewById(R.id.horizontaltime_time_view);
		normalDotView = (FocusImageView)findViewById(R.id.horizontaltime_item_dot_normal);
		focusDotView = (FocusImageView)findViewById(R.id.horizontaltime_item_dot_focus);
		imageView = (NetFocusImageView)findViewById(R.id.horizontaltime_item_img);
		vipView = (NetFocusImageView)findViewById(R.id.htimeline_short_video_view_vip);
		
		// The listener sits on the inner poster, not on this cell, so the dots follow the poster's
		// focus.
		posterView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				updateDotVisibility(hasFocus);
				
			}
		});
		setClipChildren(false);
	}
	
	/**
	 * Exactly one dot is visible after each focus change. INVISIBLE rather than GONE keeps each
	 * dot's space, so the layout does not shift when focus moves.
	 */
	private void updateDotVisibility(boolean hasFocus) {
		if(hasFocus) {
			normalDotView.setVisibility(View.INVISIBLE);
			focusDotView.setVisibility(View.VISIBLE);
		} else {
			normalDotView.setVisibility(View.VISIBLE);
			focusDotView.setVisibility(View.INVISIBLE);
		}
	}

}
