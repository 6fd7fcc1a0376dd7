/*
 * Records the last key pressed in the tab. On focus loss it converts that key to a focus direction
 * and asks the calc drawer whether the tab stays selected. Colours come from three slots chosen by
 * focus and selection: focused wins, then selected, then normal. setSelectStatus and resetStatus
 * change the selection flag and recolour, and setContentListener sends clicks, focus changes and
 * keys to one shared listener.
 */
package com.lib.view.widget.navi;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.telvino.lib.uisdk.widget.FocusFrameLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;

/**
 * Navigation tab showing a title. The text takes the normal, focused or selected colour; when the
 * focus leaves, the calc drawer decides whether the tab stays marked as selected.
 */
public class NaviTabLayout extends FocusFrameLayout implements INaviItemView {

	protected FocusTextView tabView;
	/**
	 * The last colour applied, kept in step with the text by applyColor.
	 */
	protected int textColor = Color.WHITE;
	protected int normalColor = Color.WHITE;
	protected int focusedColor = Color.WHITE;
	protected int selectedColor = Color.WHITE;
	protected INaviItemInfo itemInfo;
	protected int position;
	/**
	 * Passed to the calc drawer as its direct argument; this class never interprets it.
	 */
	protected int naviPath;
	private INaviTabCalcDrawer calcDrawer;
	/**
	 * Updated on key down only, so when focus is lost it holds the key that moved focus away.
	 */
	private int lastKeyCode;

	public NaviTabLayout(Context context) {
		super(context);
		setFocusable(true);
		tabView = new FocusTextView(context);
		tabView.setGravity(Gravity.CENTER);
		addView(tabView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public FocusTextView getTabView() {
		return tabView;
	}

	public void setNaviPath(int naviPath) {
		this.naviPath = naviPath;
	}

	public void setCalcDrawer(INaviTabCalcDrawer drawer) {
		this.calcDrawer = drawer;
	}

	public void setColor(int normal, int focused, int selected) {
		normalColor = normal;
		focusedColor = focused;
		selectedColor = selected;
		// Recolours at once using the new values.
		applyColor(hasFocus() ? focusedColor : isSelected() ? selectedColor : normalColor);
	}

	protected void applyColor(int color) {
		textColor = color;
		tabView.setTextColor(color);
	}

	@Override
	public void setData(INaviItemInfo itemInfo, int position) {
		this.itemInfo = itemInfo;
		this.position = position;
		tabView.setText(itemInfo == null ? "" : itemInfo.getTitle());
		// Only the selection flag is considered here, not focus.
		applyColor(isSelected() ? selectedColor : normalColor);
	}

	@Override
	public void setContentListener(IContentListener listener) {
		setOnClickListener(listener);
		// Replaces any focus-change listener set earlier; the tab's own colour handling in
		// onFocusChanged still runs.
		setOnFocusChangeListener(listener);
		setOnKeyListener(listener);
	}

	@Override
	public INaviItemInfo getItemInfo() {
		return itemInfo;
	}

	@Override
	public void setSelectStatus() {
		setSelected(true);
		// A focused tab keeps the focused colour; the selected colour shows once focus leaves.
		applyColor(hasFocus() ? focusedColor : selectedColor);
	}

	@Override
	public void resetStatus() {
		setSelected(false);
		applyColor(hasFocus() ? focusedColor : normalColor);
	}

	@Override
	public int getPosition() {
		return position;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			// Recorded before the event is passed on; key up events leave it unchanged.
			lastKeyCode = event.getKeyCode();
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		if (gainFocus) {
			// Gaining focus always shows the focused colour, whatever the selection, without
			// asking the calc drawer.
			applyColor(focusedColor);
			return;
		}
		// For example, pressing DPAD_DOWN to leave gives FOCUS_DOWN, while focus lost without a
		// D-pad key gives 0.
		int leaving = keyToDirection(lastKeyCode);
		if (calcDrawer != null && calcDrawer.calcDrawStatus(true, leaving, naviPath, lastKeyCode, position)) {
			setSelectStatus();
		} else if (calcDrawer != null) {
			resetStatus();
		} else {
			// Without a calc drawer the selection flag is left as it is, and only the colour is
			// refreshed.
			applyColor(isSelected() ? selectedColor : normalColor);
		}
	}

	private static int keyToDirection(int keyCode) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_LEFT:
				return View.FOCUS_LEFT;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				return View.FOCUS_RIGHT;
			case KeyEvent.KEYCODE_DPAD_UP:
				return View.FOCUS_UP;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				return View.FOCUS_DOWN;
			default:
				// Any other key, including none recorded yet, maps to 0.
				return 0;
		}
	}
}
