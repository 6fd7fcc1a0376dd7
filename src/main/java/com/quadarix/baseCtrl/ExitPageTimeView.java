/*
 * Shows a clock icon next to the current time in a fixed-size row. The text is filled from
 * TimeFormatUtil.getTimeText at construction and again on each attach. Between attach and detach,
 * updates come through timeListener.
 */
package com.quadarix.baseCtrl;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadarix.helper.TimeChangeNotifier;
import com.quadarix.helper.TimeFormatUtil;
import com.quadarix.helper.TimeViewLayout;
import com.quadarix.kids.R;

/**
 * 退出页时间视图
 */
public class ExitPageTimeView extends LinearLayout {

	/**
	 * Shows a clock icon and the current time. The text is kept up to date by a listener
	 * registered with TimeFormatUtil while the view is attached.
	 */
	TextView timeText;
	private TimeChangeNotifier timeListener = new TimeChangeNotifier() {

		@Override
		public void onTimeChanged(String time) {
			// Shows whatever string the notifier passes, without reformatting it.
			timeText.setText(time);
		}

	};

	public ExitPageTimeView(Context context) {
		super(context);

		initViews();
	}
	
	public ExitPageTimeView(Context context, AttributeSet attrs){
		super(context, attrs);
		
		initViews();
	}
	
	private void initViews() {
		Context context = this.getContext();
		
		ImageView timeImg = new ImageView(context);
		timeImg.setImageResource(R.drawable.exit_page_time_icon);
		timeImg.setScaleType(ImageView.ScaleType.FIT_XY);
		
		LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
				TimeViewLayout.ICON_WIDTH, TimeViewLayout.ICON_HEIGHT);
		// Only a top margin is set, which moves the icon down inside the row.
		imgParams.setMargins(0, TimeViewLayout.ICON_TOP_MARGIN, 0, 0);
		addView(timeImg, imgParams);
		timeText = new TextView(context);
		timeText.setGravity(Gravity.CENTER);
		// The colour is ARGB: white with alpha 0xCC, about 80% opaque.
		timeText.setTextColor(0xCCffffff);
		timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				TimeViewLayout.TEXT_SIZE);
		// A weight of 1 lets the text take the width left after the icon, and centred gravity
		// places the time in the middle of that space.
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		addView(timeText, textParams);
		
		timeText.setText(TimeFormatUtil.getTimeText());
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Refreshes the text on attach because no updates reach the view while it is detached.
		timeText.setText(TimeFormatUtil.getTimeText());
		// Added on every attach and removed on detach, so a discarded view is not kept.
		TimeFormatUtil.addListener(timeListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		// The listener is removed before super runs, so no callback arrives during teardown.
		TimeFormatUtil.removeListener(timeListener);
		super.onDetachedFromWindow();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(TimeViewLayout.WIDTH,
				TimeViewLayout.HEIGHT);
	}

}
