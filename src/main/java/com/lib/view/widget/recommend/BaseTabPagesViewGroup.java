/*
 * Couples a horizontal tab strip with a paged horizontal list so that each follows the other's
 * page changes, and sends focus back to the selected tab or item when focus comes back into the
 * group from another child. Every constructor runs initView before binding, so subclasses must
 * assign scrollListView and tabView there.
 */
package com.lib.view.widget.recommend;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.telvino.lib.uisdk.widget.FocusLinearLayout;

public abstract class BaseTabPagesViewGroup extends FocusLinearLayout implements View.OnFocusChangeListener {
	protected HorizontalScrollListView scrollListView;
	protected HorizontalTabView tabView;
	
	/**上次失去焦点时的焦点子View**/
	private View lastFocusedChild;
	public BaseTabPagesViewGroup(Context context) {
		super(context);
		bindListeners();
	}

	public BaseTabPagesViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		bindListeners();
	}

	public BaseTabPagesViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		bindListeners();
	}
	
	private void bindListeners() {
		initView();
		// If initView leaves either view null, no page or focus listeners are bound.
		if (scrollListView != null && tabView != null) {
			tabView.setOnPageChangeListener(scrollListView);
			scrollListView.setOnPageChangeListener(tabView);
			
			tabView.setOnFocusChangeListener(this);
			scrollListView.setOnFocusChangeListener(this);
		}
	}
	
	protected abstract void initView();
	
	public HorizontalTabView getHorizontalTabView() {
		return tabView;
	}
	
	public HorizontalScrollListView getHorizontalScrollListView() {
		return scrollListView;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			View view = getFocusedChild();
			// lastFocusedChild is recorded whenever a bound child loses focus. The restore below
			// runs only when focus lands on a different child than that one, for example when
			// moving from the list up to the tabs.
			if (lastFocusedChild != null && view != lastFocusedChild) {
				if (view == tabView) { // 焦点到了Tab
					// Despite its name, this call moves focus onto the currently selected tab.
					tabView.isVertical();
				} else {
					scrollListView.focusSelectedItem();
				}
			}
		} else {
			this.lastFocusedChild = getFocusedChild();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// While the list reports that it blocks down, the down key is consumed here and never
		// reaches any child.
		if (scrollListView.blocksKeyDown() && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
			return true ;
		}else{
			return super.dispatchKeyEvent(event);
		}
	}
}
