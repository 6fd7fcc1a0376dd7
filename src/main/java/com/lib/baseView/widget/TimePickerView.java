/*
 * A fixed-size time picker made of two PickerView wheels placed side by side: hours 00–23 and
 * minutes 00–59. Each wheel's change callback reports its own new value together with the other
 * wheel's current value, so the listener always receives a complete hour and minute.
 */
package com.lib.baseView.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusLinearLayout;

public class TimePickerView extends FocusLinearLayout {

	public interface OnTimeChangeListener {
		void onTimeChanged(int hour, int minute);
	}

	private static final int WIDTH = 378;

	private static final int HEIGHT = 270;

	private PickerView hourPicker;

	private PickerView minutePicker;

	private OnTimeChangeListener timeChangeListener;

	private int measuredWidth;

	private int measuredHeight;

	public TimePickerView(@NonNull Context context) {
		super(context);
		init();
	}

	public TimePickerView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TimePickerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	/**
	 * Sets both wheels without animation and without calling the time listener, because PickerView
	 * notifies only when a key-driven scroll finishes.
	 */
	public void setTime(int hour, int minute) {
		hourPicker.setSelectedData(hour);
		minutePicker.setSelectedData(minute);
	}

	public int getHour() {
		return hourPicker.getSelectedData();
	}

	public int getMinute() {
		return minutePicker.getSelectedData();
	}

	public void setOnTimeChangeListener(OnTimeChangeListener listener) {
		timeChangeListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The size is always the scaled 378 × 270, which holds the two 180-wide wheels side by
		// side.
		setMeasuredDimension(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY));
	}

	private void init() {
		measuredWidth = ScaleUtil.scale(WIDTH);
		measuredHeight = ScaleUtil.scale(HEIGHT);
		Context context = getContext();
		hourPicker = new PickerView(context, false);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Non-special mode, so each row shows its index: 24 rows give 00–23.
		hourPicker.setSpecial(24, false);
		hourPicker.setOnDataChangedListener(new PickerView.OnDataChangedListener() {
			@Override
			public void onDataChanged(int data) {
				// The minute is read from the other wheel at the moment the hour settles.
				if (timeChangeListener != null)
					timeChangeListener.onTimeChanged(data, minutePicker.getSelectedData());
			}
		});
		minutePicker = new PickerView(context, false);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params2.gravity = Gravity.RIGHT;
		// 60 rows give minutes 00–59.
		minutePicker.setSpecial(60, false);
		minutePicker.setOnDataChangedListener(new PickerView.OnDataChangedListener() {
			@Override
			public void onDataChanged(int data) {
				if (timeChangeListener != null)
					timeChangeListener.onTimeChanged(hourPicker.getSelectedData(), data);
			}
		});
		addView(hourPicker, params);
		addView(minutePicker, params2);
	}

	/**
	 * Returns the hour wheel as the view to focus first.
	 */
	public View getFocusView() {
		return hourPicker;
	}

}
