/*
 * Builds a horizontal row of tab views from an adapter and keeps track of which child is selected.
 * When focus moves onto a tab, that tab becomes selected and both the page-change listener and the
 * item-selected listener are told. A call to onPageChanged from the paired list changes the
 * selection without moving focus. isVertical moves focus to the selected tab through the nearest
 * FocusManagerLayout ancestor, and it sets skipFocusChange so that the focus event this causes is
 * not treated as a new selection.
 */
package com.lib.view.widget.recommend;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusScrollLinearLayout;

public class HorizontalTabView extends FocusScrollLinearLayout implements
		 android.view.View.OnFocusChangeListener , OnPageChangeListener {

	private static final String TAG = HorizontalTabView.class.getName();
	
	private int gap; // 间隔
	/**
	 * -1 until a page change or a focused tab sets it.
	 */
	private int selectedIndex = -1;
	private View selectedView;
	private OnPageChangeListener pageChangeListener;
	private OnItemSelectedListener itemSelectedListener;
	
	/**
	 * Set by isVertical and cleared by the next focus-gained event, so exactly one such event is
	 * ignored.
	 */
	private boolean skipFocusChange = false;
	
	public HorizontalTabView(Context context) {
		super(context);
		isHorizontal();
	}
	
	public HorizontalTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		isHorizontal();
	}

	public HorizontalTabView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		isHorizontal();
	}
	
	private void isHorizontal(){
		setOrientation(LinearLayout.HORIZONTAL);
	}

	public void setAdapter(BaseAdapter adapter) {
		// A null adapter leaves the current children as they are. Otherwise all children are
		// rebuilt, and no convert view is reused.
		if (adapter != null) {
			removeAllViews();
			int count = adapter.getCount();
			for (int i = 0; i < count; i++) {
				View view = adapter.getView(i, null, this);
				ViewGroup.LayoutParams params = view.getLayoutParams();
				// Turns any layout params into LinearLayout params: WRAP_CONTENT when the view has
				// none, and a copy of width and height when they are of another type.
				params = params == null ? new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
						: params instanceof LinearLayout.LayoutParams ? params : new LinearLayout.LayoutParams(params.width, params.height);
				
				// gap becomes the left margin of every tab but the first, and it replaces any left
				// margin already there. For example, with gap 20 and three tabs, tabs 1 and 2 get
				// a left margin of 20. setGap must be called before setAdapter to have effect.
				if (i != 0 && gap != 0) { // 不是第一个
					LinearLayout.LayoutParams params_ =  (LinearLayout.LayoutParams) params;
					params_.setMargins(gap, params_.topMargin, params_.rightMargin, params_.bottomMargin);
				}
				addView(view, (LinearLayout.LayoutParams)params);
				// Each tab reports its focus changes to this view, not to its own listener.
				view.setOnFocusChangeListener(this); // 设置item的焦点改变监听
			}
		}
	}
	
	public void setGap(int gap) {
		this.gap = gap;
	}

	public void setOnPageChangeListener(OnPageChangeListener pageChangeListener) {
		this.pageChangeListener = pageChangeListener;
	}
	
	public void setOnItemSelectedListener(OnItemSelectedListener itemSelectedListener) {
		this.itemSelectedListener = itemSelectedListener;
	}
	
	@Override
	public void onPageChanged(int oldPosition, int position) {
		this.selectedIndex = position;
		// getChildAt gives null for a position outside the children, so selectedView can be null
		// afterwards.
		this.selectedView = getChildAt(this.selectedIndex);
		
		if (itemSelectedListener != null) {
			itemSelectedListener.onItemSelected(selectedView, selectedIndex);
		}
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Forwards every tab's focus event to the listener set on this view, such as the enclosing
		// group.
		if (getOnFocusChangeListener() != null) {
			getOnFocusChangeListener().onFocusChange(v, hasFocus);
		}
		
		if (hasFocus) {
			if (!this.skipFocusChange) {
				// Focusing the tab that is already selected changes nothing.
				if (selectedView != v) {
					selectedView = v;
					int currentItemIndex = indexOfChild(selectedView);
					if(selectedIndex != currentItemIndex){
						if (pageChangeListener != null) {
							// The listener gets the old and new index. For example, moving from
							// tab 0 to tab 2 calls onPageChanged(0, 2).
							pageChangeListener.onPageChanged(selectedIndex, currentItemIndex);
						}
						onPageChanged(selectedIndex, currentItemIndex);
					}
					selectedIndex = currentItemIndex;
				}
			} else {
				this.skipFocusChange = false;
			}
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (calculateKeyScroll(event)) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * 处理Key事件
	 * @param event 事件
	 * @return true 拦截
	 */
	private boolean calculateKeyScroll(KeyEvent event) {
		// With no focused child, no key is consumed.
		View focusView = getFocusedChild();
		
		// 事件处理规则:
		// 第一个 且 左 拦截
		// 最后一个 且 右 拦截
		if (focusView != null) {
			// This local shadows the field. It is the focused tab's index, not the selected one.
			int selectedIndex = indexOfChild(focusView);
			final int count = getChildCount();
			final int keyCode = event.getKeyCode();
			// With 5 tabs, left on index 0 or right on index 4 returns true, so focus never leaves
			// the row sideways.
			if ((selectedIndex == 0 && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) // 拦截点
					|| ((selectedIndex == count - 1) && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) // 拦截点
					) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 把焦点交给当前选中的item
	 */
	public void isVertical(){
		FocusManagerLayout up_down = findFocusManagerLayout();
		// Does nothing when there is no FocusManagerLayout ancestor or no tab is selected yet.
		if (up_down != null && selectedView != null) {
			up_down.setFocusedView(selectedView, 0);
			this.skipFocusChange = true;
		}
	}
	
	/**
	 * Walks up the parent chain and returns the nearest FocusManagerLayout ancestor, or null if
	 * the chain ends first.
	 */
	private FocusManagerLayout findFocusManagerLayout() {
		ViewParent parent = getParent();
		
		while(true) {
			if (parent instanceof FocusManagerLayout)
				break;
			if (parent == null)
				return null;
			parent = parent.getParent();
		}
		
		// The loop exits only on a FocusManagerLayout, so this always gives the cast parent.
		return parent == null ? null : (parent instanceof FocusManagerLayout ? (FocusManagerLayout) parent : null);
	}
	
}
