/*
 * Builds an account panel for a personal center page. Each constructor inflates one layout into
 * this view, looks up its child views and sets up focus styling and click handling. setData then
 * chooses between the logged-in and not-logged-in panels, fills in the counters and stores the
 * listener. Clicks on the head area, the login layout, the not-logged-in hint and the default-baby
 * view are forwarded to that listener with an int action code. Until setData receives a non-null
 * result the listener is null, so clicks do nothing. getViewForId and getFocusManagerLayout let
 * outside focus code find target views and the nearest FocusManagerLayout ancestor.
 */
package com.app.ucenter.personalCenter.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;

import com.app.ucenter.R;
import com.app.ucenter.personalCenter.data.PersonalCenterData;
import com.app.ucenter.personalCenter.manager.PersonalCenterViewManager;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.account.AccountManager;
import com.lib.account.BabyLearnManager;
import com.lib.app.model.DataConstants;
import com.lib.baseView.widget.FocusDrawRelativeLayout;
import com.lib.view.widget.NetFocusImageView;
import com.plugin.res.ResManager;

public class PersonalCenterAccountView extends FocusRelativeLayout {
	private FocusRelativeLayout loginLayout;//登录孩子信息
	private NetFocusImageView babyAvatarView;//孩子头像
	private FocusTextView babyInfoView;//孩子信息
	private FocusRelativeLayout notLoginLayout;//未登录
	private NetFocusImageView notLoginAvatarView;//未登录头像
	private FocusTextView notLoginHintView;//登录+文字
	private FocusDrawRelativeLayout headLayout;//头部信息区域
	private FocusRelativeLayout headLayoutBg;//头部背景
	private FocusTextView progressText;//头部课程进度
	private FocusTextView starText;//头部星星
	/**
	 * Set only by setData when its result is non-null, and replaced on every such call, even with
	 * null. Each click handler checks it for null before use.
	 */
	private PersonalCenterViewManager.OnItemActionListener itemActionListener;
	private FocusRelativeLayout defaultBabyView;//添加孩子
	private FocusTextView ageView;//孩子年龄
	private FocusTextView modifyHintView;//指导完善
	private FocusTextView modifyBabyAgeView;//修改孩子年龄
	public PersonalCenterAccountView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	public PersonalCenterAccountView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public PersonalCenterAccountView(Context context) {
		super(context);
		initViews(context);
	}
	
	/**
	 * Returns one of four child views for a layout id, or null for any other id. isPlaceFullValue
	 * is true when there is no current baby or the baby's userId is empty. The default-baby view,
	 * the login layout and the not-logged-in hint are returned only in that case; the head layout
	 * is returned either way. Example: with a current baby whose userId is "u1", the login layout
	 * id gives null.
	 */
	public View getViewForId(int id){
		DataConstants.AccountInfo default_baby = BabyLearnManager.getInstance().getCurrentBaby();
		boolean isPlaceFullValue = false;
		if(default_baby == null || TextUtils.isEmpty(default_baby.userId)){
			isPlaceFullValue = true;
		}
		return id == R.id.personal_center_account_default_baby_view && isPlaceFullValue ? defaultBabyView : 
			id == R.id.personal_center_account_login_layout && isPlaceFullValue  ? loginLayout :
				id == R.id.personal_center_account_not_login_hint_view && isPlaceFullValue ? notLoginHintView :
					id == R.id.personal_center_head_layout ? headLayout :null;
	}
	
	/**
	 * On key-down, DPAD_RIGHT is consumed whenever headLayout or any view inside it has focus, so
	 * focus cannot move right out of the head area. Every other event, including all key-ups, goes
	 * to the superclass.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			int keyCode = event.getKeyCode();
			if(headLayout != null && headLayout.hasFocus() && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	
	/**
	 * A null personalCenterResult leaves every view and the listener untouched. Status "0" shows the
	 * not-logged-in panel; any other status, including null, shows the login panel.
	 */
	public void setData(PersonalCenterData.PersonalCenterResult personalCenterResult,PersonalCenterViewManager.OnItemActionListener listener) {
		
		if (personalCenterResult == null) {
			return;
		}
		// Stored before the branch, so every later click uses the listener from the most recent
		// non-null result.
		itemActionListener = listener;
		// The panel and prompts not chosen by this call are hidden, so a later call with a
		// different status replaces what an earlier call showed.
		if ("0".equals(personalCenterResult.userType)) {
			notLoginLayout.setVisibility(View.VISIBLE);
			loginLayout.setVisibility(View.INVISIBLE);
			notLoginAvatarView.setImageDrawable(ResManager.getInstance().getDrawable(com.lib.entry.R.drawable.account_logo_default));
			// This branch reads getDefaultBaby, while getViewForId reads getCurrentBaby. The
			// baby's mail value is what fills ageView. When mail is non-empty, the age and the
			// guide hint show. Otherwise only the modify-age prompt shows.
			DataConstants.AccountInfo default_baby = BabyLearnManager.getInstance().getDefaultBaby();
			if(default_baby != null && !TextUtils.isEmpty(default_baby.mail)){
				ageView.setVisibility(View.VISIBLE);
				modifyHintView.setVisibility(View.VISIBLE);
				modifyBabyAgeView.setVisibility(View.INVISIBLE);
				ageView.setText(default_baby.mail);
			}else{
				modifyBabyAgeView.setVisibility(View.VISIBLE);
				ageView.setVisibility(View.INVISIBLE);
				modifyHintView.setVisibility(View.INVISIBLE);
				
			}
			
		} else {
			PersonalCenterData.BabyInfo babyInfo = personalCenterResult.babyInfo;
			
			notLoginLayout.setVisibility(View.INVISIBLE);
			loginLayout.setVisibility(View.VISIBLE);
			// With a baby id, the avatar loads from the URL using the largest int radius, and the
			// login layout is made non-focusable. Without an id, a placeholder drawable fills all
			// three image slots and the layout becomes focusable with a background. Only in that
			// case can it take focus and fire action code 1.
			if(babyInfo != null && !TextUtils.isEmpty(babyInfo.id)){
				babyAvatarView.displayImageWithRadius(babyInfo.avatarUrl, Integer.MAX_VALUE);
				// Name and age are joined with two spaces; for example, name "x" and age 3 give "x
				// 3".
				babyInfoView.setText(babyInfo.name+"  "+babyInfo.age);
				loginLayout.setFocusable(false);
			}else {
				babyInfoView.setText(R.string.setting_baby_info);
				Drawable default_icon = ResManager.getInstance().getDrawable(com.lib.entry.R.drawable.account_logo_default);
				babyAvatarView.displayImageWithPlaceholders(null, Integer.MAX_VALUE, default_icon, default_icon,default_icon);
				loginLayout.setFocusable(true);
				loginLayout.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.personal_center_course_account_bg));
			}
			
			
		}
		// Both counters are refreshed on every non-null result, whatever its status. Concatenating
		// an empty string turns each value into text.
		progressText.setText(personalCenterResult.finishedContentsTotal + "");
		starText.setText(personalCenterResult.rewardTotal + "");
	}


	/**
	 * Runs from every constructor and must come before any other method, because every field is
	 * assigned here. Each lookup expects the inflated layout to hold that id with the matching
	 * widget type. Both panels and the age prompts start invisible, so nothing account-specific
	 * shows until setData. The focus and click setup comes last because it uses the views found
	 * above.
	 */
	private void initViews(Context context) {
		// Keeps children that grow or draw a focus frame on focus from being clipped to this
		// view's bounds.
		setClipChildren(false);
		setFocusable(false);
		LayoutInflater.from(context).inflate(R.layout.view_personal_center_account, this, true);
		loginLayout = (FocusRelativeLayout) findViewById(R.id.personal_center_account_login_layout);
		babyAvatarView = (NetFocusImageView) findViewById(R.id.personal_center_account_login_baby_avatar_view);
		babyInfoView = (FocusTextView) findViewById(R.id.personal_center_account_login_baby_info_view);
		notLoginLayout = (FocusRelativeLayout) findViewById(R.id.personal_center_account_not_login_layout);
		notLoginAvatarView = (NetFocusImageView) findViewById(R.id.personal_center_account_not_login_avatar_view);
		notLoginHintView = (FocusTextView) findViewById(R.id.personal_center_account_not_login_hint_view);
		headLayout = (FocusDrawRelativeLayout) findViewById(R.id.personal_center_head_layout);
		headLayoutBg = (FocusRelativeLayout) findViewById(R.id.personal_center_head_layout_bg);
		progressText = (FocusTextView) findViewById(R.id.personal_center_head_progress_text);
		starText = (FocusTextView) findViewById(R.id.personal_center_head_star_text);
		
		defaultBabyView = (FocusRelativeLayout) findViewById(R.id.personal_center_account_default_baby_view);
		ageView = (FocusTextView) findViewById(R.id.personal_center_account_not_login_age_view);
		modifyHintView = (FocusTextView) findViewById(R.id.personal_center_account_not_login_modify_hint);
		modifyBabyAgeView = (FocusTextView) findViewById(R.id.modify_baby_age_view);
		defaultBabyView.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.personal_center_course_account_bg));
		headLayoutBg.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.personal_center_info_txt));
		loginLayout.setVisibility(View.INVISIBLE);
		notLoginLayout.setVisibility(View.INVISIBLE);
		modifyBabyAgeView.setVisibility(View.INVISIBLE);
		ageView.setVisibility(View.INVISIBLE);
		modifyHintView.setVisibility(View.INVISIBLE);
		notLoginHintView.setFocusable(true);
		defaultBabyView.setFocusable(true);
		setupFocus();
		setupClickListeners();
	}
	/**
	 * The head area is configured first. The remaining calls each pair a focusable area with the
	 * text view that changes style when that area gains or loses focus.
	 */
	private void setupFocus() {

		setupHeadFocus();
		setupFocusEffect(defaultBabyView,ageView);
		setupFocusEffect(defaultBabyView,modifyBabyAgeView);
		setupFocusEffect(notLoginHintView,notLoginHintView);
		setupFocusEffect(loginLayout,babyInfoView);
	}
	/**
	 * Each call builds its own FocusParams and FocusDrawable. Only FocusRelativeLayout and
	 * FocusTextView receive the focus effect; any other view type returns early, so it gets no
	 * focus listener either. notLoginHintView is paired with itself, so it restyles its own text.
	 */
	private void setupFocusEffect(final View mFocusView,final FocusTextView mFocusTextView) {
		FocusParams focusParams = new FocusParams(1.1f, 1.1f, 0.0f, 1.0f, 15, 250);
		FocusDrawable drawable = new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.user_account_big_focused_innerstroke));
		focusParams.setFocusDrawable(drawable);
		if(mFocusView instanceof  FocusRelativeLayout){
			((FocusRelativeLayout)mFocusView).setFocusParams(focusParams);
			((FocusRelativeLayout)mFocusView).setFocusPadding(24, 12, 24, 48);
			((FocusRelativeLayout)mFocusView).setDrawFocusAboveContent(false);
		}else if(mFocusView instanceof  FocusTextView){
			((FocusTextView) mFocusView).setFocusParams(focusParams);
			((FocusTextView) mFocusView).setFocusPadding(24, 12, 24, 48);
			((FocusTextView) mFocusView).setDrawFocusAboveContent(false);
		}else {
			return;
		}
		mFocusView.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					setFocusedStyle(mFocusTextView);
				} else {
					setUnfocusedStyle(mFocusTextView);
				}
			}
		});
	}
	private void setupClickListeners() {
		defaultBabyView.setOnClickListener(clickListener);
		notLoginHintView.setOnClickListener(clickListener);
		loginLayout.setOnClickListener(clickListener);

	}

	/**
	 * Maps the clicked view's id to an action code: login layout 1, not-logged-in hint 0,
	 * default-baby view 4. The ids differ, so at most one call fires per click. The head area has
	 * its own listener in setupHeadFocus.
	 */
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if(itemActionListener!=null){
				if (v.getId() == R.id.personal_center_account_login_layout) {
					itemActionListener.onItemAction(v, 1);
				}
				
				if (v.getId() == R.id.personal_center_account_not_login_hint_view) {
					itemActionListener.onItemAction(v, 0);
				}
				
				if (v.getId() == R.id.personal_center_account_default_baby_view) {
					itemActionListener.onItemAction(v, 4);
				}
				
			}	
		}
	};
	
	/**
	 * Focused text is white and fake-bold, with a shadow of radius 2 offset 4 pixels down.
	 */
	private void setFocusedStyle(FocusTextView view) {
		view.setTextColor(ResManager.getInstance().getColor(R.color.white));
		view.getPaint().setFakeBoldText(true); // 字体加粗
		view.setShadowLayer(2f, 0, 4, ResManager.getInstance().getColor(R.color.black_20));
	}

	/**
	 * Passing radius 0 to setShadowLayer removes the shadow, so unfocused text is plain and drawn
	 * in the white_80 color.
	 */
	private void setUnfocusedStyle(FocusTextView view) {
		view.setTextColor(ResManager.getInstance().getColor(R.color.white_80));
		view.getPaint().setFakeBoldText(false); // 字体不加粗
		view.setShadowLayer(0, 0, 4, ResManager.getInstance().getColor(R.color.black_20));
	}

	/**
	 * Gives the head area a shadow whose insets go through ScaleUtil, plus its own focus drawable.
	 * On focus its background swaps between the focused and normal drawables. A click sends action
	 * code 2 when the account is not logged in and 3 when it is; login state is read at click
	 * time, not at setup.
	 */
	private void setupHeadFocus() {
		headLayout.setFocusable(true);
		headLayout.setShadow(ResManager.getInstance().getDrawable(R.drawable.personal_center_info_bg),
				new Rect(ScaleUtil.scale(24), ScaleUtil.scale(12), ScaleUtil.scale(24), ScaleUtil.scale(48)));
		FocusParams focusParams = new FocusParams(1.0f, 1.0f, 0.0f, 1.0f, 15, 250);
		FocusDrawable drawable = new FocusDrawable(
				ResManager.getInstance().getDrawable(R.drawable.personal_center_info_bg_focused));
		focusParams.setFocusDrawable(drawable);
		headLayout.setFocusParams(focusParams);
		headLayout.setFocusPadding(24, 12, 24, 48);
		headLayout.setDrawFocusAboveContent(false);
		headLayout.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					headLayoutBg.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.personal_center_info_txt_focused));
				} else {
					headLayoutBg.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.personal_center_info_txt));
				}
			}
		});
		headLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (itemActionListener != null) {
					if(!AccountManager.getInstance().isLoggedIn()){
						itemActionListener.onItemAction(v, 2);
					}else{
						itemActionListener.onItemAction(v, 3);
					}
					
				}
			}
		});
	}

	/**
	 * Walks up the parent chain starting from loginLayout's parent and returns the first
	 * FocusManagerLayout found. If the chain ends without one, for example while the view is
	 * detached, it returns null.
	 */
	public FocusManagerLayout getFocusManagerLayout() {
		for (ViewParent v = loginLayout.getParent(); ; v = v.getParent()) {
			if (v == null) {
				return null;
			} else {
				if (v instanceof FocusManagerLayout) {
					return (FocusManagerLayout) v;
				}
			}
		}
	}
}
