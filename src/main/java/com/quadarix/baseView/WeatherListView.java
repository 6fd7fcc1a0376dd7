/*
 * Shows a key-driven list of weather cities, four rows at a time, and lets the user confirm one.
 * bindViews must run first, because setAdapter, resetState and setFocus move and show the bound
 * background, marker and icons. setAdapter places a four-row window so the initial index is
 * visible, creates item views only for that window, and positions an inner container, a focus
 * background and a selection marker from one row offset. dispatchKeyEvent sends up and down to
 * scrollUp and scrollDown, and Enter or center to confirmSelection, which recolors rows and saves
 * the chosen code.
 */
package com.quadarix.baseView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;

import com.quadarix.model.WeatherCity;
import com.quadarix.model.SelectionController;
import com.quadarix.model.DataCallback;
import com.quadarix.baseCtrl.ScrollingTextView;
import com.quadarix.helper.ScaleHelper;
import com.quadarix.helper.SettingHelper;
import com.quadarix.kids.R;

import java.util.ArrayList;

public class WeatherListView extends AbsoluteLayout {

	/**
	 * Row size in scaled pixels; every vertical position below is a multiple of ITEM_HEIGHT plus a
	 * fixed scaled base offset.
	 */
	private final static int ITEM_WIDTH = ScaleHelper.scale(132);
	private final static int ITEM_HEIGHT = ScaleHelper.scale(73);
	
	SelectionController controller ;
	
	private WeatherCodeSaver weatherCodeSaver = null;
	ListDataUpdater listDataUpdater = null;
	
	private SettingHelper weatherStore = null;
	private View focusBackground = null;
	private View primaryIcon = null, secondaryIcon = null;
	
	/**
	 * mode:列表模式，为2时仅在当前天气位于窗口内时显示选中标志
	 */
	int mode = -1;
	BaseAdapter adapter = null;
	View selectionMarker;
	private View currentItemView = null;
	/**
	 * Rows from the newly focused row to the list end when paging down, or to the list start when
	 * paging up; only used to cap a page at four rows.
	 */
	private int pendingCount = -1;
	
	/**
	 * selectedIndex is the list index under the moving focus background, windowStart the list
	 * index of the first visible row, and focusedOffset the confirmed row's distance from
	 * windowStart as set by setAdapter or confirmSelection.
	 */
	int selectedIndex = -1, windowStart = -1, focusedOffset = -1;
	// highlightedIndex: list index of the highlighted row; loadedStart: list index of the container's first child.
	private int highlightedIndex = 0, loadedStart = 0;
	
	public WeatherListView(Context context) {
		super(context);
		initViews();
	}

	public WeatherListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public WeatherListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}
	/**
	 * 初始化view
	 */
	private void initViews() {
		this.controller = new SelectionController();
		// The container holds the item views and is what scrolls; it is attached to this view only
		// in setAdapter.
		listContainer = new AbsoluteLayout(this.getContext());
		
		weatherStore = SettingHelper.getInstance();		
		
		selectedIndex = 0;
		windowStart = selectedIndex;
		focusedOffset = selectedIndex - windowStart;		
	}
	
	
	/**
	 * which: 0 shows both icons, 1 only primaryIcon, 2 only secondaryIcon, 3 neither; other values
	 * change nothing.
	 */
	private void applyVisibility(int which) {
		switch (which) {
		case 0:
			primaryIcon.setVisibility(View.VISIBLE);
			secondaryIcon.setVisibility(View.VISIBLE);
			break;
			
		case 1:
			primaryIcon.setVisibility(View.VISIBLE);
			secondaryIcon.setVisibility(View.INVISIBLE);
			break;
			
		case 2:
			primaryIcon.setVisibility(View.INVISIBLE);
			secondaryIcon.setVisibility(View.VISIBLE);
			break;
			
		case 3:
			primaryIcon.setVisibility(View.INVISIBLE);
			secondaryIcon.setVisibility(View.INVISIBLE);
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * 选中的位置在天气集合边缘，则动画移动背景和天气集合
	 * @param index 位置计算值
	 * @return 是否在边缘
	 */
	private boolean isAtWindowEdge(int index) {
		// True when index is one row past the window's four rows or one row above it; e.g. with
		// windowStart 4, indexes 8 and 3 are edges and 4..7 are not. Callers test it after moving
		// selectedIndex, so true means the focus has just left the window.
		return ((index - windowStart == 4) || (index + 1 == windowStart));
	}
	
	
	private AbsoluteLayout listContainer = null;
	/** 确认选择：更新高亮项和选中标志，并保存选中天气code */
	private boolean confirmSelection(KeyEvent event) {
		// The previously highlighted row gets the unfocused color and the row under the focus
		// background gets the focused color; children are addressed as list index minus
		// loadedStart because they run contiguously from loadedStart.
		this.controller.onSelect();
		
		((ScrollingTextView)this.listContainer.getChildAt(this.highlightedIndex - this.loadedStart)).setTextColor(-2131759121);
	    ((ScrollingTextView)this.listContainer.getChildAt(this.highlightedIndex - this.loadedStart)).setFocus(false);
	    
	    ((ScrollingTextView)this.listContainer.getChildAt(this.selectedIndex - this.loadedStart)).setTextColor(-1052689);
	    ((ScrollingTextView)this.listContainer.getChildAt(this.selectedIndex - this.loadedStart)).setFocus(true);
	    
	    // The confirmed row's offset places the marker; e.g. selectedIndex 6 with windowStart 4
	    // gives offset 2 and marker y = 2 * ITEM_HEIGHT + scale(235).
	    this.focusedOffset = this.selectedIndex - this.windowStart;
	    this.highlightedIndex = this.selectedIndex;
	    
	    // A running slide is cleared first so the old translation does not play over the absolute
	    // position set below.
	    this.selectionMarker.clearAnimation();
	    AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) this.selectionMarker.getLayoutParams();
	    layoutParams.y = this.focusedOffset * ITEM_HEIGHT + ScaleHelper.scale(235);
	    this.selectionMarker.setLayoutParams(layoutParams);
	    this.selectionMarker.setVisibility(VISIBLE);
		// The code is stored both in the SettingHelper store and through weatherCodeSaver, which
		// must have been set with setSaveWeatherCode; items is indexed by the same list positions
		// as the adapter.
		this.weatherStore.saveWeatherCode(((WeatherCity)this.items.get(this.selectedIndex)).code);
		this.selectedCode = ((WeatherCity)this.items.get(this.selectedIndex)).code;
		this.weatherCodeSaver.saveWeatherCode(selectedCode);
		return true;
	}
	
	private int initialIndex = -1;
	public void setAdapter(BaseAdapter adapter, int initialIndex, int mode) {
		listContainer.clearAnimation();

		// Re-adding the container gives it AbsoluteLayout params sized for every row (10 rows give
		// 10 * ITEM_HEIGHT), which resetState then casts and edits.
		this.removeAllViews();
		
		this.addView(this.listContainer, ITEM_WIDTH, ITEM_HEIGHT * adapter.getCount());
		
		// resetState clears adapter and mode, so the new values are stored only after it runs.
		this.resetState();
		
		this.initialIndex = initialIndex;
		this.adapter = adapter;
		this.mode = mode;
		
		/* 首先判断selectedIndex的可见性：
		 * windowStart 默认为0，如果总个数大于等于4，且 总个数 - 选择index >= 4，windowStart为选择index
		 * 如果总个数 - 选择index < 4,  windowStart = 总个数 - 4
		 */ 
		int visibleCount = 0;
		// E.g. 10 rows with initialIndex 8: 10 - 8 = 2 < 4, so windowStart = 6 and focusedOffset =
		// 2; with 3 rows the window starts at 0 and shows all 3.
		if (this.adapter.getCount() >= 4) {
			if (adapter.getCount() - this.initialIndex >= 4)
				windowStart = this.initialIndex;
			else {
				windowStart = adapter.getCount() - 4;
			}
			
			visibleCount = 4;
		} else {
			windowStart = 0;
			visibleCount = adapter.getCount();
		}
		selectedIndex = this.initialIndex;
		focusedOffset = this.initialIndex - windowStart;
		highlightedIndex = this.initialIndex;
		// Only the window's rows are created here, so the loaded range starts at windowStart.
		loadedStart = windowStart;
		//显示上下框：
		if ((windowStart + 0 > 0) && (this.adapter.getCount() - windowStart > 4)) {
			// Both icons when rows are hidden above and below; case 1 keeps only primaryIcon when
			// rows are hidden only above, and case 2 keeps only secondaryIcon when rows are hidden
			// only below. E.g. 10 rows with windowStart 6 gives case 1, and four or fewer rows
			// leave both hidden from resetState.
			applyVisibility(0);
		} else if ((windowStart + 0 > 0) && (this.adapter.getCount() - windowStart <= 4)) {
			applyVisibility(1);
		}
		if ((windowStart + 0 == 0) && (this.adapter.getCount() - windowStart > 4)) {
			applyVisibility(2);
		}

		//添加可见的itemView 
		for (int i = 0; i < visibleCount; i++) {
			// Each row sits at its absolute list position, ITEM_HEIGHT * index + scale(18), inside
			// the container, so scrolling moves only the container, never the rows.
			this.currentItemView = adapter.getView(windowStart + i, null,
					WeatherListView.this);
			this.listContainer.addView(this.currentItemView,
					new AbsoluteLayout.LayoutParams(ITEM_WIDTH, -2, 0, ITEM_HEIGHT
							* (windowStart + i) + ScaleHelper.scale(18)));
		}
		AbsoluteLayout.LayoutParams layoutParams1 = (AbsoluteLayout.LayoutParams) this.listContainer.getLayoutParams();
		// Shifting the container up by windowStart rows brings row windowStart to the top; e.g.
		// windowStart 6 gives y = -6 * ITEM_HEIGHT.
		layoutParams1.y = -ITEM_HEIGHT * windowStart;
		this.listContainer.setLayoutParams(layoutParams1);
		
		//设置初始背景位置
		AbsoluteLayout.LayoutParams layoutParams2 = (AbsoluteLayout.LayoutParams) this.focusBackground
				.getLayoutParams();
		// Background and marker are placed focusedOffset rows below their own base offsets.
		layoutParams2.y = ScaleHelper.scale(191) + focusedOffset * ITEM_HEIGHT;
		this.focusBackground.setLayoutParams(layoutParams2);
		
		//设置选中标志初始位置
		AbsoluteLayout.LayoutParams layoutParams3 = (AbsoluteLayout.LayoutParams) this.selectionMarker.getLayoutParams();
	    layoutParams3.y = ScaleHelper.scale(240) + focusedOffset * ITEM_HEIGHT;
	    this.selectionMarker.setLayoutParams(layoutParams3);
	}
	/** 初始化状态 */
	private void resetState() {
		// Back to an empty list at index 0, with the container at x = scale(50) and no rows, and
		// with background, marker and both icons hidden; setFocus(true) makes the background and
		// marker visible again.
		initialIndex = -1;
		adapter = null;		
		this.mode = -1;
		
		this.selectedIndex = 0;
		this.windowStart = selectedIndex;
		this.focusedOffset = selectedIndex - windowStart;
		this.highlightedIndex = 0;
		this.loadedStart = 0;
		
		AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) this.listContainer.getLayoutParams();
		layoutParams.x = ScaleHelper.scale(50);
		layoutParams.y = 0;
		this.listContainer.setLayoutParams(layoutParams);		
		this.listContainer.removeAllViews();
		
		layoutParams = (AbsoluteLayout.LayoutParams) this.focusBackground.getLayoutParams();
		layoutParams.y = ScaleHelper.scale(-23);
		this.focusBackground.setLayoutParams(layoutParams);
		this.focusBackground.setVisibility(View.INVISIBLE);		
		
		layoutParams = (AbsoluteLayout.LayoutParams) this.selectionMarker.getLayoutParams();
		layoutParams.y = ScaleHelper.scale(22);
		this.selectionMarker.setLayoutParams(layoutParams);
		this.selectionMarker.setVisibility(View.INVISIBLE);       
		
		this.applyVisibility(3);
	}
	
	/**
	 * Must be called before setAdapter, resetState or setFocus, which all move or show these
	 * views.
	 */
	public void bindViews(View bgView, View primary, View recondary, View selection) {
		this.focusBackground = bgView;
		this.primaryIcon = primary;
		this.secondaryIcon = recondary;
		this.selectionMarker = selection;
	}
	
	
	//更新数据，并设置当前选中天气code
	private String selectedCode = null;
	private ArrayList items = new ArrayList();
	/**
	 * The list reference is stored as given and must line up with the adapter's rows, since
	 * updateSelection and confirmSelection index it by list position. Only in mode 2 is the marker
	 * re-evaluated; mode 2 comes only from setAdapter, so the adapter exists by then.
	 */
	public void setData(ArrayList data, String code) {
		this.items = data;
		this.selectedCode = code;
		//更新选中天气标志
		if (mode == 2) {
			boolean flag = updateSelection(windowStart);
			if (flag) {
				selectionMarker.setVisibility(VISIBLE);
			} else {
				selectionMarker.setVisibility(INVISIBLE);
			}
		}
	}
	
	/**  
	 * 在窗口内查找当前天气，找到则更新选中标志位置
	 * @return 当前天气是否在窗口内
	 */ 
	private boolean updateSelection(int windowStart) {
		// The loop end is an index: windowStart + 4 for a full window, otherwise count -
		// windowStart, which equals the row count when windowStart is 0; e.g. 10 rows from
		// windowStart 6 scan 6..9, and 3 rows scan 0..2.
		int visibleCount = 0;
		if (adapter.getCount() - windowStart >= 4) {
			visibleCount = windowStart + 4;
		} else {
			visibleCount = adapter.getCount() - windowStart;
		}
		
		for (int i = windowStart; i < visibleCount; i++) {
			WeatherCity item = (WeatherCity) items.get(i);
			// String.equals returns false for a null selectedCode, so no row matches and the
			// caller hides the marker.
			if (item.code.equals(selectedCode)) {
				LayoutParams layoutParams = (LayoutParams) selectionMarker.getLayoutParams();
				// The marker takes the row's place in the window on the same scale(235) base that
				// confirmSelection uses.
				layoutParams.y = ScaleHelper.scale(235) + (i - windowStart) * ITEM_HEIGHT;
				selectionMarker.setLayoutParams(layoutParams);
				
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Reads the adapter, so setAdapter must have run; with an empty adapter, selectedIndex 0 never
	 * equals -1.
	 */
	public boolean isLastItem() {
		return selectedIndex == adapter.getCount() - 1;
	}
	
	public boolean isFirstItem() {
		return selectedIndex == 0;
	}
	
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag = false;
		// Both key-down and repeat events are handled; key-up is reported as handled only for
		// the keys handled here.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			int keyCode = event.getKeyCode();
			flag = keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP
					|| keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER;
		} else {
			// Up and down return false at the list ends, leaving the key-down unconsumed; super is
			// not called, so this method passes no keys on to child views.
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_DPAD_DOWN:
				flag = scrollDown(event);
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				flag = scrollUp(event);
				break;
			case KeyEvent.KEYCODE_ENTER:
				flag = confirmSelection(event);
				break;
			case KeyEvent.KEYCODE_DPAD_CENTER:
				flag = confirmSelection(event);
				break;
			default:
				flag = false;
				break;
			}
		}
		
		return flag;
	}
	

	private boolean scrollDown(KeyEvent event) {
		boolean flag = false;
		int visibleCount = 0;
		//判断是否已到列表底部
		if (this.selectedIndex >= adapter.getCount() - 1) {
			// Nothing moves at the last row and the key-down is left unconsumed.
			flag = false;
		} else {
			//移动选择index
			this.selectedIndex += 1;
			
			// Leaving the window's bottom on a list of more than four rows pages forward;
			// otherwise only the focus background (and, outside mode 2, the marker) slides down
			// one row.
			if (isAtWindowEdge(selectedIndex) && adapter.getCount() > 4) {
				if (isAtWindowEdge(selectedIndex)
						&& adapter.getCount() > 4) {
					// E.g. 10 rows, windowStart 0, focus moving to 4: pendingCount 6 gives a page
					// of 4, rows 4..7 are added and windowStart becomes 4. From there, moving to 8
					// gives pendingCount 2, a page of 2, rows 8..9 and windowStart 6, keeping a
					// full window at the end.
					pendingCount = adapter.getCount() - selectedIndex;
					
					visibleCount = pendingCount < 4 ? pendingCount : 4;
					/* 从windowStart + 3 + 1开始添加
					 */
					for (int i = 1; i <= visibleCount; i++) {
						// Rows below loadedStart + childCount already exist from an earlier page
						// and are skipped; new rows are appended, so children stay contiguous and
						// in list order.
						if (windowStart + 3 + i < loadedStart + this.listContainer.getChildCount())
							continue;
						this.currentItemView = adapter.getView(
								windowStart + 3 + i, null, this);
						this.listContainer.addView(this.currentItemView,
								new AbsoluteLayout.LayoutParams(ITEM_WIDTH,
										-2, 0, ITEM_HEIGHT * (windowStart + 3 + i) + ScaleHelper.scale(18)));
					}
					
					windowStart += visibleCount;
					
					// The background moves up visibleCount - 1 rows while the rows move up
					// visibleCount, so the focus lands on selectedIndex; in the move to 8 with
					// windowStart 6 it goes from offset 3 to 2.
					animateSlide(focusBackground, -(visibleCount - 1), ITEM_HEIGHT, true);
					this.animateSlide(this.listContainer, -visibleCount, ITEM_HEIGHT, false);
					
					return true;
				}

				flag = false;
			} else {
				this.animateSlide(this.focusBackground, 1, ITEM_HEIGHT, true);
				flag = true;
			}
		}
		
		return flag;
	}
	 
	
	private boolean scrollUp(KeyEvent event) {
		boolean flag = false;
		int visibleCount = 0;
		if (selectedIndex <= 0) {
			flag = false;
		} else {
			--selectedIndex;
			if(this.isAtWindowEdge(selectedIndex) && this.adapter.getCount() > 4) {
				if (isAtWindowEdge(selectedIndex)
						&& adapter.getCount() > 4) {
					// E.g. 10 rows, windowStart 6, focus moving to 5: pendingCount 6 gives a page
					// of 4, rows 2..5 are inserted as needed and windowStart becomes 2. The
					// background moves down 3 rows, from offset 0 to 3, which is 5 - 2.
					pendingCount = selectedIndex + 1;
					visibleCount = pendingCount < 4 ? pendingCount : 4;

					for (int i = 1; i <= visibleCount; i++) {
						// Rows at or above loadedStart already exist; each new row is inserted at
						// child 0 and loadedStart is lowered, so descending list indexes keep the
						// children in ascending order.
						if (windowStart - i >= loadedStart)
							continue;
						this.currentItemView = adapter.getView(
								windowStart - i, null, WeatherListView.this);
						this.listContainer.addView(this.currentItemView, 0,
								new AbsoluteLayout.LayoutParams(ITEM_WIDTH,
										-2, 0, ITEM_HEIGHT * (windowStart - i) + ScaleHelper.scale(18)));
						loadedStart = windowStart - i;
					}

					this.windowStart -= visibleCount;

					this.animateSlide(this.focusBackground, visibleCount - 1,
							ITEM_HEIGHT, true);
					this.animateSlide(this.listContainer, visibleCount, ITEM_HEIGHT, false);
					
					flag = true;
				} else {
					flag = false;
				}
			} else {
				this.animateSlide(this.focusBackground, -1, ITEM_HEIGHT, true);
				flag = true;
			}
		}
		
		return flag;
	}

	/**
	 * Moves the view's layout y by steps * stepHeight at once, then plays a 30 ms linear
	 * translation from the old spot to the new one, so the view appears to glide; positive steps
	 * move down. With moveMarker set outside mode 2, the marker jumps by the same amount without
	 * its own animation.
	 */
	private void animateSlide(View view, int steps, int stepHeight, boolean moveMarker) {
		view.clearAnimation();
		AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) view.getLayoutParams();
		layoutParams.y += steps * stepHeight;
		view.setLayoutParams(layoutParams);
		
		if ((moveMarker) && (this.mode != 2)) {
			this.selectionMarker.clearAnimation();
			AbsoluteLayout.LayoutParams params3 = (AbsoluteLayout.LayoutParams) this.selectionMarker.getLayoutParams();
			params3.y = (params3.y + steps * stepHeight);
			this.selectionMarker.setLayoutParams(params3);
		}
		
		TranslateAnimation translateAnimation = new TranslateAnimation(0.0F,
				0.0F, -steps * stepHeight, 0.0F);
		translateAnimation.setDuration(30L);
		translateAnimation.setInterpolator(new LinearInterpolator());
		translateAnimation.setAnimationListener(new SlideAnimationListener(this, moveMarker, steps));
		view.startAnimation(translateAnimation);
	}

	
	/**
	 * Focus lights the highlighted (confirmed) row rather than selectedIndex, shows the marker (in
	 * mode 2 only if the saved code is in the window) and sets the focus drawable on the
	 * background. Losing focus only swaps the drawable and leaves row colors and marker unchanged.
	 */
	public void setFocus(boolean focused) {
		if (focused) {
			focusBackground.clearAnimation();
			((ScrollingTextView) this.listContainer.getChildAt(this.highlightedIndex - this.loadedStart))
					.setTextColor(-1052689);
			((ScrollingTextView) this.listContainer.getChildAt(this.highlightedIndex - this.loadedStart))
					.setFocus(true);
			
			if (mode == 2) {
				boolean flag = this.updateSelection(windowStart);

				if (flag) {
					this.selectionMarker.setVisibility(View.VISIBLE);
				} else {
					this.selectionMarker.setVisibility(View.INVISIBLE);
				}
			} else {
				this.selectionMarker.setVisibility(View.VISIBLE);
			}
			
			this.focusBackground
					.setBackgroundResource(R.drawable.paul_setting_weather_focus);
			this.focusBackground.setVisibility(View.VISIBLE);
		} else {
			this.focusBackground.clearAnimation();
			this.focusBackground
					.setBackgroundResource(R.drawable.paul_setting_weather_unfocus);
		}
	}
	

	
	
	public void setSaveWeatherCode(WeatherCodeSaver saver) {
		this.weatherCodeSaver = saver;
	}
	

	public void setUpdateListData(ListDataUpdater updater) {
		this.listDataUpdater = updater;
	}
	
	
	DataCallback listener = new WeatherListCallback(this);
}
