/*
 * Builds a fixed-size pause overlay: a translucent black AbsoluteLayout holding a clock view, an
 * ExhibitionView strip and a focus rectangle, placed from the ShortPauseLayout and ExitPageLayout
 * constants. Content arrives through setExhibitionData, which hands the focus rectangle to the
 * strip's listener, and every key event goes to the strip.
 */
package com.quadarix.baseView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quadarix.baseCtrl.ExitPageTimeView;
import com.quadarix.helper.ExitPageLayout;
import com.quadarix.helper.ShortPauseLayout;
import com.quadarix.helper.TimeViewLayout;
import com.quadarix.kids.R;
import com.quadarix.live.support.ExhibitionView;

import java.util.List;

/**
 * 精彩短片播放时按暂停显示的view
 * 
 */
public class ShortPauseView extends LinearLayout {

	private ExhibitionView exhibition;
	private ImageView focusImage;

	public ShortPauseView(Context context) {
		super(context);
		initView();
	}

	public ShortPauseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		Context context = getContext();
		AbsoluteLayout absoluteLayout = new AbsoluteLayout(context);

		// ARGB colour, black at about 70% opacity.
		absoluteLayout.setBackgroundColor(0xB2000000);

		ExitPageTimeView timeView = new ExitPageTimeView(context);

		exhibition = new ExhibitionView(context);

		focusImage = new ImageView(context);
		focusImage.setImageResource(R.drawable.rect_focused);
		focusImage.setScaleType(ImageView.ScaleType.FIT_XY);
		focusImage.setVisibility(INVISIBLE);

		absoluteLayout.addView(timeView, new AbsoluteLayout.LayoutParams(TimeViewLayout.width,
				TimeViewLayout.height, ShortPauseLayout.timeX,
				ShortPauseLayout.timeY));
		absoluteLayout.addView(exhibition, new AbsoluteLayout.LayoutParams(
				ExitPageLayout.width, ShortPauseLayout.exhibitionHeight, 0,
				ShortPauseLayout.exhibitionY));
		absoluteLayout.addView(focusImage, new AbsoluteLayout.LayoutParams(
				ShortPauseLayout.focusWidth, ShortPauseLayout.focusHeight, ShortPauseLayout.focusX,
				ShortPauseLayout.focusY));

		addView(absoluteLayout, new LinearLayout.LayoutParams(
				ExitPageLayout.width, ExitPageLayout.height));
	}

	/**
	 * Null or empty data hides the focus rectangle and detaches the listener. Otherwise a new
	 * ShortExhibitionAdapter receives the data, image URL, default focus index and focus
	 * rectangle, and the strip's state is set to true.
	 */
	public void setExhibitionData(List data, String imageUrl,
			int defaultFocusIndex, ExhibitionConverter converter) {

		if (data == null || data.isEmpty()) {
			focusImage.setVisibility(INVISIBLE);
			exhibition.setExhibitionListener(null);
		} else {
			focusImage.setVisibility(VISIBLE);
			exhibition
					.setExhibitionListener(new ShortExhibitionAdapter(
							getContext(), data, imageUrl, defaultFocusIndex,
							focusImage, converter));
			exhibition.setState(true);
			invalidate();
		}
	}

	/**
	 * Every key goes to the exhibition strip, and none reach the default dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return exhibition.dispatchKeyEvent(event);
	}
	
	/**
	 * The size is forced to the exit-page dimensions whatever specs the parent passes.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(ExitPageLayout.width, ExitPageLayout.height);
	}

}
