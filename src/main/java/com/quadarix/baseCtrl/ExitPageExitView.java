/*
 * A fixed-size button for the exit dialog that holds one centred line of text, whose colour and
 * background switch between a focused and a normal style. Focus changes drive the style through
 * onFocusChanged. clearFocus and requestFocus are overridden so the style still changes when the
 * view's real focus state does not.
 */
package com.quadarix.baseCtrl;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadarix.helper.ExitPageSize;
import com.quadarix.kids.R;

/**
 * 退出对话框中的退出文字，带有选中背景
 */
public class ExitPageExitView extends LinearLayout {

	private TextView exitText;

	public ExitPageExitView(Context context) {
		super(context);

		initViews();
	}

	public ExitPageExitView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initViews();
	}

	private int getTextColor(boolean focused) {
		if (focused) {
			return getContext().getResources()
					.getColor(R.color.exit_page_eixt_focused);
		} else {
			return getContext().getResources()
					.getColor(R.color.exit_page_eixt_normal);
		}
	}

	private void initViews() {
		Context context = this.getContext();
		exitText = new TextView(context);

		// The size is given in raw pixels, so it is not scaled by screen density or the user's
		// font scale.
		exitText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				ExitPageSize.EXIT_PAGE_EXIT_FONT_SIZE);

		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		addView(exitText, textParams);

		this.setGravity(Gravity.CENTER);

		// A new button starts with the normal colour and the unfocused background.
		applyFocusStyle(false);
	}

	private void applyFocusStyle(boolean focused) {
		exitText.setTextColor(getTextColor(focused));
		if (focused) {
			this.setBackgroundResource(R.drawable.paul_dialog_button_focus);
		} else {
			this.setBackgroundResource(R.drawable.paul_dialog_button_unfocus);
		}
	}

	/**
	 * If the view holds no focus, super.clearFocus has nothing to clear and reports no change, so
	 * onFocusChanged(false) is called directly to force the normal style.
	 */
	@Override
	public void clearFocus() {
		if (hasFocus()) {
			super.clearFocus();
		} else {
			this.onFocusChanged(false, 0, null);
		}
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {

		// The style is applied before super runs, so it is already set by the time the framework's
		// focus handling continues.
		applyFocusStyle(gainFocus);

		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The size comes from ExitPageSize no matter what the parent offered, so the background
		// drawable always fills the same box.
		setMeasuredDimension(ExitPageSize.EXIT_PAGE_BUTTON_WIDTH,
				ExitPageSize.EXIT_PAGE_BUTTON_HEIGHT);
	}

	/**
	 * Always reports success to the caller, even when the view cannot really take focus, for
	 * example when it is not focusable.
	 */
	@Override
	public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
		if (!super.requestFocus(direction, previouslyFocusedRect)) {
			// 未能获得焦点时也显示选中样式
			this.onFocusChanged(true, direction, previouslyFocusedRect);
		}

		return true;
	}


	public void setExitText(String text) {
		exitText.setText(text);
	}
}
