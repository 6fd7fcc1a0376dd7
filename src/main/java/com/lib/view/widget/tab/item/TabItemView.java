/*
 * A text label inside a tab item that never takes focus itself and changes its look through
 * callbacks from the enclosing TabItemWidget. A mode change picks one of three text colours and
 * sets bold or normal weight. A draw-animation callback scales the text between 1 and 1 +
 * scaleRatio.
 */
package com.lib.view.widget.tab.item;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public class TabItemView extends TextView
implements TabItemWidget.OnDrawAnimationListener, TabItemWidget.OnItemModeChangeListener {
	
	/**可放大的倍率**/
	private float scaleRatio = 0.125f;
	
	/**文字颜色**/
	private int focusTextColor;
	/**
	 * Colours stay 0, which is transparent, until setTextColors is called.
	 */
	private int selectedTextColor;
	private int normalTextColor;

	public TabItemView(Context context) {
		super(context);
		setupView(context);
	}

	public TabItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupView(context);
	}
	
	public TabItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupView(context);
	}
	
	private void setupView(Context context) {
		// Focus stays with the enclosing widget, which passes its state on through the listener
		// callbacks.
		setFocusable(false); // 不让TextView自己拿焦点
	}
	
	/**设置大小(单位：像素)**/
	private void setTextSizeInner(int pixel) {
		setTextSize(TypedValue.COMPLEX_UNIT_PX, pixel);
	}
	
	/**设置字体是否加粗显示**/
	public void setBoldText(boolean isBoldText) {
		// Bold is faked on the paint instead of by switching the typeface.
		TextPaint tp = getPaint();
		if (tp != null) {
			if (isBoldText) {
				tp.setFakeBoldText(true);
			} else {
				tp.setFakeBoldText(false);
			}
		}
	}
	
	/**设置文字的三种状态颜色
	 * @param focusColor 		焦点
	 * @param selectedColor		选择
	 * @param normalColor		正常
	 */
	public void setTextColors(int focusColor, int selectedColor, int normalColor) {
		// Only the normal colour is applied now. The other two are used on the next onModeChanged.
		this.focusTextColor = focusColor;
		this.selectedTextColor = selectedColor;
		this.normalTextColor = normalColor;
		
		// 默认正常颜色
		setTextColor(this.normalTextColor);
	}
	
	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	public void OnDrawAnimation(boolean isFocused, int now, int count) {
		float scaleX = getScaleX();
        // Skips the work when the scale is already at its end value, 1.125 when focused or 1 when
        // not.
        if (isFocused && scaleX == scaleRatio + 1) {
            return;
        }
        if (!isFocused && scaleX == 1) {
            return;
        }
		
		// The scale is computed from the progress alone. For example, now 5 of count 10 gives 1 +
		// 0.5 × 0.125 = 1.0625.
		float scale = 1 + (float)now / count * scaleRatio;
		setScaleX(scale);
		setScaleY(scale);
	}

	@Override
	public void onModeChanged(View v, boolean focused, boolean selected) {
		// Focus wins over selection: a focused tab always uses the focus colour and bold text.
		if (focused) {
			setTextColor(focusTextColor);
			setBoldText(true); // 焦点，加粗显示
		} else {
			setTextColor(selected ? selectedTextColor : normalTextColor);
			setBoldText(selected); // 选中，加粗显示
		}
	}
}
