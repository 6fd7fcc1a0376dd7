/*
 * Shows the subject detail title and two tabs, "all" and "finished", and styles each tab according
 * to focus and to the tab that is currently selected. selectedTab holds the chosen tab, and the
 * focus listeners read it when a tab loses focus to pick the selected or the normal style.
 * setSelectedTab updates that field and restyles both tabs at once. Left and right key presses
 * that would move focus past the last tab are consumed, so they go no further.
 */
package com.app.basic.myCourse.detail.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.app.basic.R;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusNavigator;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.KeyUtil;
import com.telvino.lib.uisdk.util.KeyUtils;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusFrameLayout;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.hm.playsdk.resource.ColorPalette;
import com.plugin.res.ResManager;

public class KidsSubjectDetailHeader extends FocusFrameLayout {
	/**
	 * Tab ids passed to setSelectedTab and compared against selectedTab.
	 */
	public static final int TAB_ALL = 1001;
	public static final int TAB_FINISHED = 1002;
	private FocusTextView titleText;
	private FocusTextView finishedTab;
	private FocusTextView allTab;
	private FocusRelativeLayout headerLayout;
	
	/**
	 * Starts as TAB_ALL, so the "all" tab is drawn as selected until the owner calls
	 * setSelectedTab.
	 */
	private int selectedTab = TAB_ALL;  

	public KidsSubjectDetailHeader(Context context) {
		super(context);
		initView(context);
	}

	public KidsSubjectDetailHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public KidsSubjectDetailHeader(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.kids_subject_detail_header, this, true);
		titleText = (FocusTextView) findViewById(R.id.subject_detail_title);
		finishedTab = (FocusTextView) findViewById(R.id.tvFinished);
		allTab = (FocusTextView) findViewById(R.id.tvAll);
		headerLayout = (FocusRelativeLayout) findViewById(R.id.subject_header);
		headerLayout.setTag(R.id.find_focus_view, 1);
		// Runs before any listener is attached and uses the default TAB_ALL.
		updateTabColors();
		initFocusParams();
		initFocusListeners();
	}
	private void initFocusListeners() {
		// A focused tab gets the focused style; on losing focus, it returns to the selected style
		// only if it is the selected tab, and to the normal style otherwise.
		finishedTab.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					setTabFocused(finishedTab);
				}else {
					if(TAB_FINISHED == selectedTab){
						setTabSelected(finishedTab);
					}else{
						setTabNormal(finishedTab);
					}
				}
			}
		});
		allTab.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					setTabFocused(allTab);
				}else {
					if(TAB_ALL == selectedTab){
						setTabSelected(allTab);
					}else{
						setTabNormal(allTab);
					}
				}
			}
		});
	}
	private void updateTabColors() {
		if (TAB_ALL == selectedTab) {
			allTab.setTextColor(ResManager.getInstance().getColor(R.color.white));
			allTab.setBackgroundResource(R.drawable.kids_cat_item_bg_selected);
		} else {
			allTab.setTextColor(ResManager.getInstance().getColor(R.color.white_60));
			allTab.setBackgroundResource(R.drawable.kids_cat_item_bg_normal);
		}
		if (TAB_FINISHED == selectedTab) {
			finishedTab.setTextColor(ResManager.getInstance().getColor(R.color.white));
			finishedTab.setBackgroundResource(R.drawable.kids_cat_item_bg_selected);
		} else {
			finishedTab.setTextColor(ResManager.getInstance().getColor(R.color.white_60));
			finishedTab.setBackgroundResource(R.drawable.kids_cat_item_bg_normal);
		}
	}
	private void initFocusParams(){
		FocusDrawable drawable = new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.kids_cat_item_bg_focused));
		// One FocusParams instance is shared by both tabs, so changing it affects both.
		FocusParams focusParams = new FocusParams(1.0f, 1.0f, 0.0f, 1.0f, 0.0f, -10.0f, 12, 200);
		focusParams.setFocusDrawable(drawable);
		
		allTab.setFocusParams(focusParams);
		allTab.setFocusPadding(new Rect(10, 5, 10, 20));
		allTab.setFocusable(true);
		allTab.setDrawFocusAboveContent(false);
		
		
		finishedTab.setFocusParams(focusParams);
		finishedTab.setFocusPadding(new Rect(10, 5, 10, 20));
		finishedTab.setFocusable(true);
		finishedTab.setDrawFocusAboveContent(false);
	}
	
	/**
	 * The normal style resets weight, colour, shadow and background all together.
	 */
	private void setTabNormal(FocusTextView tab) {
		tab.setTypeface(null, Typeface.NORMAL);
		tab.setTextColor(ResManager.getInstance().getColor(R.color.white_60));
		tab.setShadowLayer(1, 0, ScaleUtil.scale(4), ColorPalette.colorBlack8);
		tab.setBackgroundResource(R.drawable.kids_cat_item_bg_normal);
	}

	/**
	 * The selected style sets no shadow, so a tab keeps any shadow it had from being focused.
	 */
	private void setTabSelected(FocusTextView tab) {
		tab.setTextColor(ResManager.getInstance().getColor(R.color.white));
		tab.setTypeface(null, Typeface.BOLD);
		tab.setBackgroundResource(R.drawable.kids_cat_item_bg_selected);
	}
	
	private void setTabFocused(FocusTextView tab) {
		tab.setTextColor(ResManager.getInstance().getColor(R.color.white));
		tab.setTypeface(null, Typeface.BOLD);
		tab.setShadowLayer(1, 0, ScaleUtil.scale(4), ColorPalette.colorBlack8);
	}
	public void setTitle(String title){
		titleText.setText(title);
	}
	public void setSelectedTab(int tab){
		// Any value other than the two tab constants styles both tabs as normal.
		selectedTab = tab;
		if(TAB_FINISHED == tab){
			setTabSelected(finishedTab);
		}else{
			setTabNormal(finishedTab);
		}
		if(TAB_ALL == tab){
			setTabSelected(allTab);
		}else{
			setTabNormal(allTab);
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only key-down events for left and right are checked; all other keys go straight to the
		// default dispatch.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			int direction = KeyUtils.keyCodeToDirection(KeyUtil.getKeyCode(event));
			if (direction == View.FOCUS_LEFT || direction == View.FOCUS_RIGHT) {
				FocusManagerLayout layout = KeyUtils.findFocusManagerLayout(KidsSubjectDetailHeader.this);
				if (layout != null) {
					View v = FocusNavigator.getInstance().findNextFocus(KidsSubjectDetailHeader.this, layout.getFocusedView(), direction);
					if (v == null) {//已经到边缘了，忽略掉keyEvent，让后续View不接收KeyEvent
						// When there is no next focus target inside the header, focus is at the
						// edge, and the key is consumed so that nothing outside receives it.
						return true;
					}
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}
}
