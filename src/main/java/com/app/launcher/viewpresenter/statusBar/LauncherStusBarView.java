/*
 * Builds the launcher's status-bar row in attachTo: a left-hand row with a profile button, a
 * search button and an arrow indicator, plus right-aligned time text, a divider and a logo.
 * Callers push the time through setTime and the account through updateUserInfo, which rebuilds the
 * profile card data. When the row has focus and BabyLearnManager holds at least two babies, the
 * arrow fades in. After focus leaves, autoHideRunnable fades it out, and arrowAnimatorListener
 * schedules it. With HomeItemStyle enabled, pressing and releasing DPAD_UP on either button routes
 * to a switch page through AppRouterUtil.
 */
package com.app.launcher.viewpresenter.statusBar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.app.launcher.viewpresenter.base.DataCallback;
import com.app.launcher.viewpresenter.base.HomeItemStyle;
import com.app.launcher.viewpresenter.base.PresenterView;
import com.app.launcher.viewpresenter.statusBar.base.ArrowView;
import com.app.launcher.viewpresenter.statusBar.base.LauncherStusBarBtn;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusLinearLayout;
import com.telvino.lib.uisdk.widget.FocusRecyclerView;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.account.AccountManager;
import com.lib.account.BabyLearnManager;
import com.lib.account.MemberManager;
import com.lib.app.model.DataConstants.AccountInfo;
import com.lib.card.model.CardItem;
import com.lib.card.model.ThemeData;
import com.lib.control.PageManager;
import com.lib.entry.R;
import com.lib.router.AppRouterUtil;
import com.lib.router.BasicRouterInfo;
import com.lib.setting.SettingInfo.TableConfig;
import com.lib.view.widget.NetFocusImageView;
import com.quadarix.rowreuse.baseview.RowView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.plugin.res.ResManager;

import java.util.List;

public class LauncherStusBarView extends RowView implements
		View.OnFocusChangeListener, PresenterView {

	private CardItem profileItem;
	private LauncherStusBarBtn profileButton;
	private LauncherStusBarBtn searchButton;
	private NetFocusImageView logoImg;
	private FocusTextView timeText;
	private boolean pendingFlag;
	private DataCallback posterClickListener;
	public LauncherStusBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LauncherStusBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LauncherStusBarView(Context context) {
		super(context);
	}
	
	@Override
	public void initView() {
	}

	@Override
	public void attachTo(ViewGroup viewGroup) {
		// The row is a fixed 120 scaled units high and fills its parent's width.
		setLayoutParams(new FocusRecyclerView.LayoutParams(
				FocusRecyclerView.LayoutParams.MATCH_PARENT,
				ScaleUtil.scale(120)));
		// Lets children draw outside the row's bounds.
		setClipChildren(false);
		addButtonRow();
		addTimeText();
		addDivider();
		addLogo();
	}

	/**
	 * addButtonRow reads this field while attachTo runs, so a listener set after attachTo never
	 * reaches the buttons.
	 */
	public void setPosterClickListener(DataCallback listener){
		posterClickListener = listener;
	}
	
	private void addButtonRow() {
		FocusLinearLayout layout = new FocusLinearLayout(getContext());
		layout.setClipChildren(false);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				ScaleUtil.scale(72));
		params.topMargin = ScaleUtil.scale(36);
		addView(layout, params);

		profileItem = new CardItem();
		// Kept as a field so updateUserInfo can change its account and hand it back to
		// profileButton.
		profileItem.linkType = 76;

		profileButton = new LauncherStusBarBtn(getContext());
		profileButton.setOnFocusChangeListener(this);
		profileButton.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Consuming DPAD_LEFT keeps focus on the first button instead of letting it move
				// further left.
				if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
					return true;
				}
				return handleKeyEvent(keyCode, event);
			}
		});
		profileButton.setIsIcon(false);
		profileButton.setPosterClickListener(posterClickListener);
		profileButton.setData(profileItem);
		LinearLayout.LayoutParams profileParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		layout.addView(profileButton, profileParams);

		CardItem searchItem = createSearchItem();
		searchButton = new LauncherStusBarBtn(getContext());
		searchButton.setOnFocusChangeListener(this);
		searchButton.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return handleKeyEvent(keyCode, event);
			}
		});
		searchButton.setIsIcon(true);
		searchButton.setPosterClickListener(posterClickListener);
		searchButton.setData(searchItem);
		LinearLayout.LayoutParams searchParams = new LinearLayout.LayoutParams(
				ScaleUtil.scale(190),
				LinearLayout.LayoutParams.MATCH_PARENT);
		searchParams.setMargins(ScaleUtil.scale(36), 0, 0, 0);

		layout.addView(searchButton, searchParams);

		searchButton.setId(R.id.search_button);
		// Pointing right-focus at itself keeps right presses on the search button; the arrow after
		// it is not focusable.
		searchButton.setNextFocusRightId(searchButton.getId());


		arrowView = new ArrowView(getContext());
		arrowView.setFocusable(false);
		LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(
				ScaleUtil.scale(235),
				ScaleUtil.scale(36));
		arrowParams.setMargins(ScaleUtil.scale(36), 0, 0, 0);
		layout.addView(arrowView, arrowParams);
		// Starts fully transparent; recycleRow fades it in and out.
		arrowView.setAlpha(0);
	}

	private ArrowView arrowView;
	/**
	 * Set only by a first UP key-down seen on a button, so an UP release whose press began
	 * elsewhere does not trigger routing.
	 */
	private boolean babyKeyPressed;
	/**
	 * The return value tells the button whether the key was consumed. When HomeItemStyle is
	 * disabled, every key returns true. When it is enabled, UP key-down returns false so it
	 * propagates; UP key-up returns true after routing if at least two babies exist, else false;
	 * any other key returns false.
	 */
	private boolean handleKeyEvent(int keyCode, KeyEvent event) {
		if (HomeItemStyle.getInstance().isEnabled()) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
				// Repeats from a held key have a repeat count above 0, so they do not re-arm the
				// flag.
				if (event.getRepeatCount() == 0) {
					babyKeyPressed = true;
				}
				return false;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_UP) {
				if (!isBabyListEmpty()) {
					if (babyKeyPressed) {
						BasicRouterInfo.RouterInfoBuilder builder = new BasicRouterInfo.RouterInfoBuilder();
						builder.setLinkType(100046);
						builder.setLinkValue("key_switch_baby");
						AppRouterUtil.routerTo(PageManager.getInstance().getTopActivity(), builder.build());
					}
				} else {
					return false;
				}
				babyKeyPressed = false;
			} else{
				return false;
			}
		}
		return true;
	}

	private boolean arrowShown = false;
	/**
	 * arrowShown stops a second fade-in from restarting while the arrow is already shown; the hide
	 * branch always runs and resets it.
	 */
	public void recycleRow(boolean show){
		if (show) {
			if (!isBabyListEmpty() && !arrowShown) {
				arrowShown = true;
				arrowView.setAnimating(true);
				ViewPropertyAnimator.animate(arrowView).alpha(1.0f).setDuration(200).
						setInterpolator(new LinearInterpolator()).setListener(arrowAnimatorListener).start();
			}
		} else {
			arrowShown = false;
			arrowView.setAnimating(false);
			ViewPropertyAnimator.animate(arrowView).alpha(0).setDuration(200).setInterpolator(
					new LinearInterpolator()).start();
		}
	}

	public void refreshArrow(){
		// Shows the arrow only when the row holds focus and at least two babies exist; otherwise
		// it hides it.
		if (hasFocus()) {
			if (isBabyListEmpty()) {
				recycleRow(false);
			} else {
				recycleRow(true);
			}
		} else {
			recycleRow(false);
		}
	}

	public boolean isBabyListEmpty(){
		final List<AccountInfo> accounts = BabyLearnManager.getInstance().getBabyList();
		// Null, zero or one account all count as empty, so a single baby shows no arrow and
		// disables UP routing.
		return accounts == null || accounts.size() <= 1;
	}

	private CardItem createSearchItem() {
		CardItem searchItem = new CardItem();
		searchItem.title = ResManager.getInstance().getString(
				R.string.parents_search);
		searchItem.linkType = 80;
		searchItem.linkValue = "";

		//通过这两个字段来区分聚焦和非聚焦状态下的图片，注意！！！
		searchItem.sortOrder = R.drawable.ic_toobar_search_focused;
		searchItem.extraFlag = R.drawable.ic_toobar_search_normal;

		return searchItem;
	}

	private void addTimeText() {
		timeText = new FocusTextView(getContext());

		timeText.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				ScaleUtil.scale(48));
		params.topMargin = ScaleUtil.scale(43);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		// A placeholder until the first setTime call.
		timeText.setText("00:00");
		timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scale(48));
		timeText.setIncludeFontPadding(false);
		timeText.setTextColor(Color.parseColor("#99ffffff"));
		timeText.setShadowLayer(ScaleUtil.scale(3), 0f, ScaleUtil.scale(2),
				ResManager.getInstance().getColor(R.color.black_10));
		addView(timeText, params);

		final TextPaint paint = timeText.getPaint();
		if (paint != null) {
			paint.setFakeBoldText(true); // 设置字体为粗体
		}
	}

	private void addDivider() {
		View view = new View(getContext());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScaleUtil.scale(2), ScaleUtil.scale(48));
		params.topMargin = ScaleUtil.scale(43);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Right margins stack the right-side items: the divider sits 143 scaled units from the
		// right edge, and the logo's right edge sits at 168.
		params.rightMargin = ScaleUtil.scale(143);

		view.setBackgroundColor(Color.parseColor("#99ffffff"));
		this.addView(view, params);
	}

	private void addLogo() {
		logoImg = new NetFocusImageView(getContext());
		logoImg.setScaleType(ImageView.ScaleType.FIT_XY);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScaleUtil.scale(287),
				ScaleUtil.scale(72));
		params.topMargin = ScaleUtil.scale(31);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.rightMargin = ScaleUtil.scale(168);
		addView(logoImg, params);
		Drawable logoDrawable = ResManager.getInstance().getDrawable(R.drawable.launcher_status_logo);
		logoImg.setImageDrawable(logoDrawable);
	}

	public void setTime(String time){
		// timeText is created in attachTo, so this needs attachTo to have run.
		timeText.setText(time);
	}

	@Override
	public void recycle() {

	}

	@Override
	public void dispatchContent(Object o, TableConfig tableConfig) {

	}

	@Override
	public void onThemeChanged(ThemeData themeData, boolean pendingFlag) {
	}

	public NetFocusImageView getLogoImg(){
		return logoImg;
	}

	/**更新用户数据*/
	public void updateUserInfo(AccountInfo info){
		// Before attachTo both fields are null and the call does nothing.
		if (profileItem != null && profileButton != null) {
			if (info == null) {
				profileItem.account = null;
			} else {
				AccountInfo accountInfo = info;
				// Copies name and icon into CardItem's own AccountInfo type. Status stays at its
				// default when logged out. It becomes 1 when logged in with an empty member id,
				// and 2 when logged in with a non-empty member id.
				profileItem.account = profileItem.new AccountInfo();
				profileItem.account.accountName = accountInfo.name;
				profileItem.account.accountAvatar = accountInfo.icon;

				if (AccountManager.getInstance().isLoggedIn()) {
					profileItem.account.status = 1;
					if (!TextUtils.isEmpty(MemberManager.getInstance().getMemberId())) {
						profileItem.account.status = 2;
					}
				}
			}
			// Setting the data again refreshes the button; refreshArrow follows because the baby
			// list may have changed with the account.
			profileButton.setData(profileItem);
			refreshArrow();
		}
	}

	@Override
	public void onFocusChange(View v, boolean focus) {
		if (focus) {
			recycleRow(true);
		} else {
			// The 100 ms delay lets focus move between the two buttons without hiding the arrow,
			// since the runnable checks hasFocus again.
			postDelayed(autoHideRunnable, 100);
		}
	}

	private Animator.AnimatorListener arrowAnimatorListener = new Animator.AnimatorListener() {
		@Override
		public void onAnimationStart(Animator animation) {

		}

		@Override
		public void onAnimationEnd(Animator animation) {
			// If focus left during the 200 ms fade-in, a hide is scheduled 5 s later.
			if (!hasFocus()) {
				postDelayed(autoHideRunnable, 5000);
			}
		}

		@Override
		public void onAnimationCancel(Animator animation) {

		}

		@Override
		public void onAnimationRepeat(Animator animation) {

		}
	};

	@Override
	public void onRelease() {
		super.onRelease();
		// Drops a pending hide so it does not run on a released row.
		removeCallbacks(autoHideRunnable);
	}

	private Runnable autoHideRunnable = new Runnable() {
		@Override
		public void run() {
			// onFocusChange and the animation listener can each post this runnable, so queued
			// copies are cleared first.
			removeCallbacks(autoHideRunnable);
			if (HomeItemStyle.getInstance().isEnabled()) {
				if (!hasFocus()) {
					recycleRow(false);
				}
			} else {
				// With HomeItemStyle disabled the arrow keeps its alpha and only switches to its
				// idle frame.
				arrowView.showIdleFrame();
			}
		}
	};
}
