/*
 * A vertical wheel picker that loops through itemCount numbers and draws three rows, with the row
 * at the vertical centre being the selected one. scrollOffset stays within (-loopHeight, 0] and
 * decides where each row is drawn. A D-pad key sets dragOffset to one row height, and each onDraw
 * moves both offsets by scrollStep until dragOffset reaches zero. At that point the listener
 * receives the new value. Rows shrink and fade in proportion to their distance from the centre.
 */
package com.lib.baseView.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.lib.common.R;
import com.plugin.res.ResManager;

public class PickerView extends FocusRelativeLayout {

	public interface OnDataChangedListener {
		void onDataChanged(int data);
	}

	private static final int WIDTH = 180;

	private static final int HEIGHT = 270;

	private static final int ITEM_HEIGHT = 90;

	private static final int SCROLL_STEP = 6;

	private static final int TEXT_SIZE = 48;

	private static final int TEXT_X = 90;

	private static final int TEXT_BASELINE_OFFSET = 18;

	private int measuredWidth;

	private int measuredHeight;

	private int itemHeight;

	private int minDrawY;

	private int maxDrawY;

	private int itemOffset;

	private int scrollStep;

	private int textX;

	private int centerY;

	private int textBaselineOffset;

	/**
	 * Current scroll position, kept in (-loopHeight, 0] by wrapOffset. With itemHeight 90, an
	 * offset of -360 puts row 5 at the centre.
	 */
	private int scrollOffset;

	/**
	 * Distance still left to animate. It is positive after UP and negative after DOWN, and onDraw
	 * moves it toward zero.
	 */
	private int dragOffset;

	/**
	 * Height of one full loop through all rows, itemHeight × itemCount; it is zero until
	 * setSpecial runs.
	 */
	private int loopHeight;

	private int textSize;

	private double alphaFactor;

	private double scaleFactor;

	private int itemCount;

	/**
	 * When false, row i shows i. When true, it shows i + 1, or i + 2004 in year mode.
	 */
	private boolean special;

	private boolean yearMode;

	private Paint paint = new Paint();

	private OnDataChangedListener dataChangedListener;

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PickerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		init();
	}

	public PickerView(Context context, boolean yearMode) {
		super(context);
		this.yearMode = yearMode;
		init();
	}

	/**
	 * Must be called before selecting or drawing, because itemCount and loopHeight start at zero
	 * and are used as divisors. itemHeight is already set by the constructor.
	 */
	public void setSpecial(int count, boolean special) {
		this.special = special;
		itemCount = count;
		loopHeight = itemHeight * itemCount;
	}

	public int getSelectedData() {
		// Returns the value at the centre row, which may lag by up to one row while an animation
		// is still running.
		return offsetToValue(scrollOffset);
	}

	public void setSelectedData(int data) {
		// Jumps straight to the value with no animation and does not notify the listener.
		scrollOffset = valueToOffset(data);
		invalidate();
	}

	public void setOnDataChangedListener(OnDataChangedListener listener) {
		dataChangedListener = listener;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			// UP can add one row of drag while any remaining drag is below a row, so a repeat
			// during a DOWN animation cancels it instead of stacking a second row.
			if (dragOffset < itemHeight) {
				dragOffset += itemHeight;
				invalidate();
			}
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			// DOWN adds one row of drag only while the current drag is zero or negative and above
			// minus one row.
			if (dragOffset > -itemHeight && dragOffset <= 0) {
				dragOffset -= itemHeight;
				invalidate();
			}
			break;
		default:
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, @Nullable Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The size is always the fixed scaled 180 × 270, whatever the parent asks for.
		setMeasuredDimension(View.MeasureSpec.makeMeasureSpec(measuredWidth, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(measuredHeight, View.MeasureSpec.EXACTLY));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		boolean shouldUpdate = false;
		// Each frame moves scrollStep pixels and schedules another frame. With itemHeight 90 and
		// scrollStep 6, one key press takes 15 frames.
		if (dragOffset != 0) {
			shouldUpdate = true;
			if (dragOffset < 0) {
				dragOffset += scrollStep;
				scrollOffset -= scrollStep;
				scrollOffset = wrapOffset(scrollOffset);
			} else {
				dragOffset -= scrollStep;
				scrollOffset += scrollStep;
				scrollOffset = wrapOffset(scrollOffset);
			}
			// The listener fires once per completed row step, on the frame where the drag reaches
			// zero.
			if (dragOffset == 0 && dataChangedListener != null)
				dataChangedListener.onDataChanged(offsetToValue(scrollOffset));
		}
		drawItems(canvas);
		if (shouldUpdate)
			invalidate();
	}

	/**
	 * Folds any offset into (-loopHeight, 0]. With loopHeight 2160, 90 becomes 90 % 2160 - 2160 =
	 * -2070, and -2160 becomes 0.
	 */
	private int wrapOffset(int offset) {
		if (offset > 0)
			offset = offset % loopHeight - loopHeight;
		else if (offset <= -loopHeight)
			offset = -((-offset) % loopHeight);
		return offset;
	}

	private void drawItems(Canvas canvas) {
		for (int i = 0; i < itemCount; i++) {
			int y = itemY(i);
			// Only rows within half a row of the visible area are drawn: with itemHeight 90 and
			// height 270, y must lie in [-45, 315].
			if (y >= minDrawY && y <= maxDrawY) {
				canvas.save();
				paint.setAlpha(itemAlpha(y));
				float scale = itemScale(y);
				// Scales about the row's own centre so that rows shrink in place.
				canvas.scale(scale, scale, textX, y);
				canvas.drawText(
						formatValue(special ? (yearMode ? i + 2004 : i + 1)
								: i, yearMode), textX, y + textBaselineOffset,
						paint);
				canvas.restore();
			}
		}
	}

	private String formatValue(int data, boolean yearMode) {
		return yearMode ? String.valueOf(data) : String.format("%02d", data);
	}

	private int valueToOffset(int value) {
		// With itemHeight 90 and 24 rows, 5 gives -360, and 0 gives wrapOffset(90) = -2070.
		return wrapOffset(-(value - 1) * itemHeight);
	}

	private int offsetToValue(int offset) {
		// Integer division turns the offset into a row count: -360 gives (1 + 4) % 24 = 5, and
		// -2070 gives (1 + 23) % 24 = 0.
		return (1 - offset / itemHeight) % itemCount;
	}

	private int itemY(int i) {
		// The half-row itemOffset puts row i's centre at scrollOffset + 90i + 45, so offset 0 puts
		// row 1 on centre y 135.
		int y = scrollOffset + itemHeight * i + itemOffset;
		// Rows that have scrolled more than one loop above the area are moved down one loop, so
		// the wheel wraps. At offset -2070, row 1 at -1935 becomes 225.
		if (y <= -loopHeight + measuredHeight)
			y += loopHeight;
		return y;
	}

	private float itemScale(int y) {
		// Scale drops by 0.25 per row of distance from the centre: 1.0 at the centre, 0.75 one row
		// away.
		return (float) (1 - Math.abs(y - centerY) * scaleFactor);
	}

	private int itemAlpha(int y) {
		// Alpha drops by 40% per row of distance: 255 at the centre, 153 one row away.
		return (int) (255 * (1 - Math.abs(y - centerY) * alphaFactor));
	}

	private void init() {
		measuredWidth = ScaleUtil.scale(WIDTH);
		measuredHeight = ScaleUtil.scale(HEIGHT);
		centerY = measuredHeight / 2;
		itemHeight = ScaleUtil.scale(ITEM_HEIGHT);
		itemOffset = itemHeight / 2;
		scrollStep = ScaleUtil.scale(SCROLL_STEP);
		textSize = ScaleUtil.scale(TEXT_SIZE);
		textX = ScaleUtil.scale(TEXT_X);
		textBaselineOffset = ScaleUtil.scale(TEXT_BASELINE_OFFSET);
		// Half a row of margin above and below, so partly visible rows are still drawn.
		minDrawY = -itemHeight / 2;
		maxDrawY = measuredHeight + itemHeight / 2;
		alphaFactor = 0.4 / (double) itemHeight;
		scaleFactor = 0.25 / (double) itemHeight;
		setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.bg_time_setting_normal));
		FocusParams params = new FocusParams(1.0f, 1.0f, 0, 1.0f);
		Drawable d = ResManager.getInstance().getDrawable(R.drawable.bg_time_setting_focused);
		FocusDrawable fd = new FocusDrawable(d);
		if (yearMode)
			setFocusPadding(new Rect(ScaleUtil.scale(20), 0, ScaleUtil.scale(20), 0));
		else
			setFocusPadding(new Rect(0, 0, 0, 0));
		params.setFocusDrawable(fd);
		setFocusParams(params);
		setDrawFocusAboveContent(false);
		setFocusable(true);
		setFocusableInTouchMode(true);
		paint.setAntiAlias(true);
		paint.setColor(0xFFFFFFFF);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
	}

}
