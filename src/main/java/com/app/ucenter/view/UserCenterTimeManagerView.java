/*
 * Builds a time-limit settings screen with three layers: a first layout with two items (watch
 * length and regular rest) and one hidden panel per item. Clicking an item, or calling
 * setRightKeyEvent, hides the first layout and shows that item's panel. Picking a watch length
 * saves the minutes to shared preferences at once and returns to the first layout. The rest
 * panel's two time pickers only update the hour and minute string fields; pressing BACK while that
 * panel is shown saves them and passes them to ForbiddenTimeManager. Every panel change moves
 * focus through the enclosing FocusManagerLayout, and setRestFocusView refreshes both items'
 * status text on each return.
 */
package com.app.ucenter.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;

import com.app.ucenter.R;
import com.app.ucenter.basicFunctionSet.manager.UserCenterBasicFunctionSetViewManager;
import com.app.ucenter.view.item.UCHorizontalLongItemView;
import com.app.ucenter.view.widget.UCFunctionListButtonView;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.baseView.widget.TimePickerView;
import com.lib.core.CoreInitializer;
import com.lib.share.ForbiddenTimeManager;
import com.plugin.res.ResManager;

public class UserCenterTimeManagerView extends FocusRelativeLayout {
	
	public FocusRelativeLayout firstLayout;
	private UCHorizontalLongItemView watchLengthItem ;
	private UCHorizontalLongItemView regularRestItem ;
	private View focusedItem;
	public FocusRelativeLayout watchLengthLayout ;
	private UCFunctionListButtonView watchLengthListButton ;
	private String watchLengthText;//观看时长
	private int watchLengthValue ;//观看时长
	private FocusTextView sleepTimeText ;
	private FocusTextView getUpTimeText ;
	public FocusRelativeLayout regularRestLayout ;
	/**
	 * Index of the item that last gained focus: 0 for watch length, 1 for regular rest;
	 * setRightKeyEvent reads it to choose a panel.
	 */
	private int focusIndex = 0;
	/**
	 * Parallel to watchLengthMinutes: label i describes minute value i, and the first label pairs
	 * with -1. selectedWatchLengthIndex indexes both arrays and the list button's items.
	 */
	private String[] watchLengthOptions = {"不限制","15分钟","30分钟","60分钟","90分钟","120分钟","180分钟"} ;
	private int[] watchLengthMinutes = {-1,15,30,60,90,120,180} ;
	private int selectedWatchLengthIndex = 0;
	/**
	 * Times are kept as two-digit strings, as stored in preferences and shown as "HH:MM".
	 */
	private String sleepHour = "00";
	private String sleepMinute = "00";
	private String getUpHour = "00";
	private String getUpMinute = "00" ;
	private TimePickerView sleepTimePicker;
	private TimePickerView getUpTimePicker;
	View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if(view.getId()==R.id.user_center_time_watch_length){
				showWatchLengthPanel();
			}else if(view.getId()==R.id.user_center_time_regular_rest){
				showRegularRestPanel();
			}
		}
	};
	/**
	 * Only focus gains update focusIndex, so losing focus leaves the last value in place.
	 */
	View.OnFocusChangeListener itemFocusChangeListener = new OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			if(hasFocus){
				if(view.getId()==R.id.user_center_time_watch_length){
					focusIndex = 0 ;
				}else if(view.getId()==R.id.user_center_time_regular_rest){
					focusIndex = 1 ;
				}
			}
		}
	};
	public UserCenterTimeManagerView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public UserCenterTimeManagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public UserCenterTimeManagerView(Context context) {
		super(context);
		initViews();
	}

	private void initViews() {
		 setClipChildren(false);
	     this.setFocusable(false);
	     // The layout is attached to this view, so every findViewById below depends on this
	     // inflate running first.
	     ResManager.getInstance().inflate(R.layout.view_uc_second_time_view,this,true);
	     
	     firstLayout = (FocusRelativeLayout) findViewById(R.id.user_center_time_manager_first_layout);
	     watchLengthItem = (UCHorizontalLongItemView) findViewById(R.id.user_center_time_watch_length);
	     regularRestItem = (UCHorizontalLongItemView) findViewById(R.id.user_center_time_regular_rest);
	     watchLengthItem.setOnClickListener(itemClickListener);
	     regularRestItem.setOnClickListener(itemClickListener);
	     watchLengthItem.setOnFocusChangeListener(itemFocusChangeListener);
	     regularRestItem.setOnFocusChangeListener(itemFocusChangeListener);
	     watchLengthItem.setData(ResManager.getInstance().getString(R.string.user_center_watch_length));
	     regularRestItem.setData(ResManager.getInstance().getString(R.string.user_center_regular_rest));
	     // Default target, so setRestFocusView has an item to focus before any panel has been
	     // opened.
	     focusedItem = watchLengthItem;
	     initWatchLengthView();
	     initRegularRestView();
	}

	/**
	 * 初始化观看时长界面
	 */
	private void initWatchLengthView(){
		  watchLengthLayout = (FocusRelativeLayout) findViewById(R.id.user_center_time_three_view_watch_length_view) ;
		  watchLengthListButton = (UCFunctionListButtonView) findViewById(R.id.user_center_time_three_view_watch_length_list_button) ;
		  
		  // The clicked index selects both the label and the minutes; e.g. index 3 gives the
		  // fourth label and 60, which is saved before the panel closes.
		  watchLengthListButton.setFunctionListButtonItemClickListener(new UserCenterBasicFunctionSetViewManager.ItemClickListener() {
			
			@Override
			public void onItemClick(View view, int index) {
				selectedWatchLengthIndex = index ;
				watchLengthText =  watchLengthOptions[index];
				watchLengthValue = watchLengthMinutes[index];
				CoreInitializer.getStorageManager().saveSharedPreferenceData("KEY_UC_WATCH_CUMULATIVE_TIME", watchLengthValue, 2);
				watchLengthLayout.setVisibility(View.INVISIBLE);
		        firstLayout.setVisibility(View.VISIBLE);
				setRestFocusView();
			}
		  });
		  
		  // A missing value defaults to -1, which maps to the first label.
		  watchLengthValue = (Integer) CoreInitializer.getStorageManager().getSharedPreferenceData("KEY_UC_WATCH_CUMULATIVE_TIME", -1, 2);
		  // Only watchLengthText is set here; selectedWatchLengthIndex is synced later in
		  // setRestFocusView by matching this text.
		  selectWatchLengthOption(watchLengthValue) ;
	}
	
	/**
	 * 根据保存的观看时长提示
	 * @param minutes
	 */
	private void selectWatchLengthOption(int minutes){
		 watchLengthText = watchLengthOptions[0];
		 switch (minutes) {
		case -1:
			 watchLengthText = watchLengthOptions[0];
			break;
		case 15:
			 watchLengthText = watchLengthOptions[1];
			break;
		case 30:
			 watchLengthText = watchLengthOptions[2];
			break;
		case 60:
			 watchLengthText = watchLengthOptions[3];
			break;
		case 90:
			 watchLengthText = watchLengthOptions[4];
			break;
		case 120:
			 watchLengthText = watchLengthOptions[5];
			break;
		case 180:
			 watchLengthText = watchLengthOptions[6];
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化定时休息设置界面
	 */
	private void initRegularRestView(){
		regularRestLayout = (FocusRelativeLayout) findViewById(R.id.user_center_time_three_view_regular_rest_view) ;
		sleepTimeText = (FocusTextView) findViewById(R.id.user_center_regular_rest_baby_sleep_time);
		getUpTimeText = (FocusTextView) findViewById(R.id.user_center_regular_rest_baby_getup_time);
		sleepTimePicker = (TimePickerView) findViewById(R.id.user_center_regular_rest_baby_sleep_time_timepicker_view);
		getUpTimePicker  = (TimePickerView) findViewById(R.id.user_center_regular_rest_baby_getup_time_timepicker_view);
		// Pads each part to two digits, e.g. hour 7 and minute 5 show "07:05"; nothing is saved
		// until BACK.
		sleepTimePicker.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() { 
			@Override
			public void onTimeChanged(int hour, int minute) {
				if(hour < 10){
					sleepHour = "0" + hour;
				}else{
					sleepHour = "" + hour;
				}
				if(minute < 10){
					sleepMinute = "0" + minute; 
				}else{
					sleepMinute = "" + minute;
				}
				sleepTimeText.setText(sleepHour + ":" + sleepMinute);
			}
		});
		
		getUpTimePicker.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() { 
			@Override
			public void onTimeChanged(int hour, int minute) {
				if(hour < 10){
					getUpHour = "0" + hour;
				}else{
					getUpHour = "" + hour;
				}
				if(minute < 10){
					getUpMinute = "0" + minute; 
				}else{
					getUpMinute = "" + minute;
				}
				getUpTimeText.setText(getUpHour + ":" + getUpMinute);
			}
		});
		
		// Empty stored values are replaced by "00" below, so the "HH:MM" text and the parseInt
		// calls in showRegularRestPanel get a number.
		sleepHour = (String) CoreInitializer.getStorageManager().getSharedPreferenceData("KEY_UC_BABY_SLEEPING_TIME_HOUR", "00", 2);
		sleepMinute = (String) CoreInitializer.getStorageManager().getSharedPreferenceData("KEY_UC_BABY_SLEEPING_TIME", "00", 2);
		getUpHour = (String) CoreInitializer.getStorageManager().getSharedPreferenceData("KEY_UC_BABY_GET_UP_TIME_HOUR", "00", 2);
		getUpMinute = (String) CoreInitializer.getStorageManager().getSharedPreferenceData("KEY_UC_BABY_GET_UP_TIME_MINUTE", "00", 2);
		
		if(TextUtils.isEmpty(sleepHour)){
			sleepHour = "00";
		}
		if(TextUtils.isEmpty(sleepMinute)){
			sleepMinute = "00";
		}
		sleepTimeText.setText(sleepHour + ":" + sleepMinute);

		if(TextUtils.isEmpty(getUpHour)){
			getUpHour = "00";
		}
		if(TextUtils.isEmpty(getUpMinute)){
			getUpMinute = "00";
		}
		getUpTimeText.setText(getUpHour + ":" + getUpMinute);
	}
	/**
	 *  右键事件回调显示页面
	 */
	private void showWatchLengthPanel(){
		focusedItem = watchLengthItem;
		// The first layout and the other panel are hidden, so only this panel is shown.
		watchLengthLayout.setVisibility(View.VISIBLE);
		firstLayout.setVisibility(View.INVISIBLE);
		regularRestLayout.setVisibility(View.INVISIBLE);
		// The count 7 matches the length of watchLengthOptions.
		watchLengthListButton.setData(7, false, watchLengthOptions, false);
		// Focus lands on the currently selected option rather than the first one.
		findFocusManagerLayout().setFocusedView(watchLengthListButton.getItemView(selectedWatchLengthIndex), View.FOCUS_DOWN);
	}
	
	/**
	 *  右键事件回调显示页面
	 */
	private void showRegularRestPanel(){
		focusedItem = regularRestItem;
		regularRestLayout.setVisibility(View.VISIBLE);
		watchLengthLayout.setVisibility(View.INVISIBLE);
		firstLayout.setVisibility(View.INVISIBLE);
		findFocusManagerLayout().setFocusedView(sleepTimePicker.getFocusView(), View.FOCUS_DOWN);
		int sleepHourValue = 0;
		int sleepMinuteValue = 0;
		int getUpHourValue = 0;
		int getUpMinuteValue = 0;
		// Converts the stored strings back to ints for the pickers, e.g. "07" becomes 7; an empty
		// string leaves 0.
		if(!TextUtils.isEmpty(sleepHour)){
			sleepHourValue = Integer.parseInt(sleepHour);
		}
		if(!TextUtils.isEmpty(sleepMinute)){
			sleepMinuteValue = Integer.parseInt(sleepMinute);
		}
		if(!TextUtils.isEmpty(getUpHour)){
			getUpHourValue = Integer.parseInt(getUpHour);
		}
		if(!TextUtils.isEmpty(getUpMinute)){
			getUpMinuteValue = Integer.parseInt(getUpMinute);
		}
  
		sleepTimePicker.setTime(sleepHourValue, sleepMinuteValue);
		getUpTimePicker.setTime(getUpHourValue,getUpMinuteValue);
	}
	
	/**
	 * Returns focus to the item whose panel was last opened, then writes both status lines; the
	 * rest line reads like "22:30-07:00".
	 */
	public void setRestFocusView(){
	    if(focusedItem!=null){
	    	findFocusManagerLayout().setFocusedView(focusedItem, View.FOCUS_DOWN);
	    }
	    setWatchLengthData(watchLengthText);
	    setRegularRestData(sleepHour + ":" + sleepMinute + "-" + getUpHour + ":" + getUpMinute);
	    // Re-derives the selected index from the label, so a value loaded at startup also
	    // preselects its option the next time the list opens.
	    for (int i = 0; i < watchLengthOptions.length; i++) {
	    	if(watchLengthText.equals(watchLengthOptions[i])){
	    		selectedWatchLengthIndex = i;
	    		break;
	    	}
		}
	}
	
	public void setWatchLengthData(String data){
		watchLengthItem.setContentStatusData(data);
	}
	
	public void setRegularRestData(String data){
		regularRestItem.setContentStatusData(data);
	}
	
	/**
	 * Opens the panel for whichever item last had focus; any other focusIndex does nothing.
	 */
	public void setRightKeyEvent(){
		if(focusIndex==0){
			showWatchLengthPanel();
		}else if(focusIndex==1){
			showRegularRestPanel();
		}
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only BACK key-downs are consumed here; BACK key-ups and all other keys go to the
		// superclass.
		if(event.getAction()==KeyEvent.ACTION_DOWN){
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				// Rest times are saved only when leaving the rest panel; the watch length was
				// already saved on click, so BACK from that panel just closes it.
				if(regularRestLayout.isShown()){
					ForbiddenTimeManager.getInstance().setSleepTimes(sleepHour, sleepMinute, getUpHour, getUpMinute);
					CoreInitializer.getStorageManager().saveSharedPreferenceData("KEY_UC_BABY_SLEEPING_TIME_HOUR", sleepHour, 2);
					CoreInitializer.getStorageManager().saveSharedPreferenceData("KEY_UC_BABY_SLEEPING_TIME", sleepMinute, 2);
					CoreInitializer.getStorageManager().saveSharedPreferenceData("KEY_UC_BABY_GET_UP_TIME_HOUR", getUpHour, 2);
					CoreInitializer.getStorageManager().saveSharedPreferenceData("KEY_UC_BABY_GET_UP_TIME_MINUTE", getUpMinute, 2);
				}
				watchLengthLayout.setVisibility(View.INVISIBLE);
				regularRestLayout.setVisibility(View.INVISIBLE);
				firstLayout.setVisibility(View.VISIBLE);
				setRestFocusView();
				return true;
			}
		}
	    return super.dispatchKeyEvent(event);
	    
	}
	
	/**
	 * Walks up the parent chain and returns the first FocusManagerLayout ancestor, or null if
	 * there is none; callers use the result without a null check.
	 */
	public FocusManagerLayout findFocusManagerLayout(){
		FocusManagerLayout managerLayout = null;
		ViewParent parent = getParent();
		while(!(parent instanceof FocusManagerLayout) && parent!=null){
			parent =parent.getParent();
			if(parent instanceof FocusManagerLayout){
				managerLayout = (FocusManagerLayout) parent;
			}
		}
		if(parent instanceof FocusManagerLayout){
			managerLayout = (FocusManagerLayout) parent;
		}
		return managerLayout;
	}
	
}
