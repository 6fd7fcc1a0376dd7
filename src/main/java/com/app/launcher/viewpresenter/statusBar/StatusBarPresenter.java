/*
 * Builds the status-bar view and a ClockPresenter in attach, and registers this object as the
 * buttons' click callback and as the clock listener, so time ticks and baby changes come back here
 * and are passed on to the view. onShow starts the clock and baby updates and may schedule the
 * arrow. onHide stops them, and onDestroy releases the view and drops the pending arrow runnable.
 * onDataLoaded turns a clicked item into a router target and a matching report.
 */
package com.app.launcher.viewpresenter.statusBar;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.app.launcher.data.HomeReporter;
import com.app.launcher.data.LauncherInitHelper;
import com.app.launcher.model.LauncherPageInfo;
import com.app.launcher.viewpresenter.base.BaseViewPresenter;
import com.app.launcher.viewpresenter.base.DataCallback;
import com.app.launcher.viewpresenter.base.HomeItemStyle;
import com.hm.playsdk.request.CourseTaskManager;
import com.lib.account.AccountManager;
import com.lib.baseView.rowview.visual.ItemStyle;
import com.lib.baseView.rowview.visual.PosterLoader;
import com.lib.app.model.DataConstants.AccountInfo;
import com.lib.card.model.CardItem;
import com.lib.router.AppRouterUtil;
import com.lib.service.Logger;
import com.quadarix.rowreuse.data.ItemData;

/**
 * Owns the status-bar view and its clock. It routes clicks on the profile and search buttons, and
 * on menu items, by link type or link value, and reports each click.
 */
public class StatusBarPresenter extends BaseViewPresenter implements DataCallback, ClockPresenter.ClockListener {
	/**
	 * Tag for the branch-trace logs in onDataLoaded.
	 */
	private static final String TAG = "LauncherStusBarPresenter";
	private LauncherStusBarView statusBarView;
	private ClockPresenter clockPresenter;
	/**
	 * Kept from attach so that onDataLoaded can route with it.
	 */
	private Context context;
	@Override
	public void attach(Context context, View view) {
		super.attach(context, view);
		this.context = context;
		statusBarView = new LauncherStusBarView(context);

		// The listener must be set before attachTo, which passes it to the buttons.
		statusBarView.setPosterClickListener(this);
		statusBarView.attachTo((ViewGroup) view);

		// The clock is not started here. Its onStart in onShow pushes the current time and the
		// current baby straight away through this listener.
		clockPresenter = new ClockPresenter();
		clockPresenter.setListener(this);
	}

	@Override
	public void onTimeChanged(String timeStr) {
		// Called from ClockPresenter's main-looper handler about every 30 s with an HH:mm string,
		// such as "09:05".
		statusBarView.setTime(timeStr);
	}

	@Override
	public void onUserInfoChanged(AccountInfo accout) {
		// updateUserInfo ignores the call until the profile button exists, and it also refreshes
		// the arrow.
		statusBarView.updateUserInfo(accout);
	}

	@Override
	public void onShow() {
		super.onShow();
		clockPresenter.onStart();
		if (LauncherInitHelper.getInstance().isAutoHideEnabled()) {
			// With auto-hide enabled, the arrow is shown 3 s after the page appears.
			statusBarView.postDelayed(showArrowRunnable, 3000);
		}
	}

	@Override
	public void onHide() {
		super.onHide();
		// Stops the clock loop and baby updates while hidden; onShow restarts both.
		clockPresenter.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// onPause only clears the clock handler's queued messages.
		clockPresenter.onPause();
		statusBarView.onRelease();
		// showArrowRunnable was posted on statusBarView in onShow, so it is removed from that same
		// view.
		statusBarView.removeCallbacks(showArrowRunnable);
	}

	@Override
	public void setData(LauncherPageInfo pageInfo) {
		super.setData(pageInfo);
		// Only a non-empty logoUrl replaces the drawable that addLogo set.
		if (pageInfo != null && !TextUtils.isEmpty(pageInfo.logoUrl)) {
			PosterLoader.displayPoster((ItemStyle) HomeItemStyle.getInstance(),
					statusBarView.getLogoImg(), pageInfo.logoUrl, (String) null, (int[]) null);
		}
	}

	@Override
	public void onBindItem(ItemData data, int index, Object extra) {

	}

	/**
	 * Acts only when HomeItemStyle is enabled and an item is given. Each handled case fills
	 * actionItem, reports a separate trigger item, then routes actionItem.
	 */
	@Override
	public void onDataLoaded(CardItem cardData) {
			if (HomeItemStyle.getInstance().isEnabled() && cardData != null) {
			if (cardData == null) {
				AppRouterUtil.routerTo(context, createBackItem());
			} else {
				// A non-empty linkValue that matches neither case below leaves actionItem as
				// created and reports nothing before routing.
				CardItem actionItem = new CardItem();
			    // 76 and 80 match the linkType values that LauncherStusBarView gives its profile
			    // and search items.
			    if (76 == cardData.linkType) {
					actionItem.linkType = 76;
					actionItem.linkValue = "";

					CardItem triggerItem = new CardItem();
					triggerItem.linkValue = "parents_user_center";
					triggerItem.linkType = 76;
					HomeReporter.reportEvent(triggerItem, 0);
				} else if (80 == cardData.linkType) {
					actionItem.linkType = 80;
					actionItem.linkValue = "";

					CardItem triggerItem = new CardItem();
					triggerItem.linkValue = "parents_search";
					triggerItem.linkType = 80;
					HomeReporter.reportEvent(triggerItem, 0);
			    } else if (!TextUtils.isEmpty(cardData.linkValue)) {
					if ("key_parents_setup".equals(cardData.linkValue)) {
						actionItem.linkType = 76;
						actionItem.linkValue = "key_parents_setup";

						CardItem triggerItem = new CardItem();
						triggerItem.linkValue = "parents_setting";
						triggerItem.linkType = 76;
						HomeReporter.reportEvent(triggerItem, 0);
					} else if ("feedback".equals(cardData.linkValue)) {
						actionItem.linkType = 100043;
						actionItem.linkValue = "feedback";

						CardItem triggerItem = new CardItem();
						triggerItem.linkValue = "feedback";
						// The report keeps linkType 76 while the route uses 100043.
						triggerItem.linkType = 76;
						HomeReporter.reportEvent(triggerItem, 0);
					}
				} else {
					// Empty linkValue: the head-picture target depends on login state, the baby
					// account id and whether any course task is pending.
					if (AccountManager.getInstance().isLoggedIn()) {
						// For example, a logged-in user with no baby account id and no pending
						// task gets 100046 with "key_switch_baby", the same target as the view's
						// DPAD_UP release.
						actionItem.linkValue = "head_picture";
						if (!TextUtils.isEmpty(AccountManager.getInstance().getBabyAccountId())) {
							Logger.getLogger().log(TAG, "hasLogin-->hasBabyID");
							actionItem.linkType = 100044;
						} else {
							if (CourseTaskManager.getInstance().isNoTask()) {
								Logger.getLogger().log(TAG, "hasLogin-->noBabyID-->noTask");
								actionItem.linkType = 100046;
								actionItem.linkValue = "key_switch_baby";
							} else {
								Logger.getLogger().log(TAG, "hasLogin-->noBabyID-->hasTask");
								actionItem.linkType = 100044;
							}
						}
					} else {
						// Without login, both cases carry linkValue "unlogin". Only the task state
						// picks between 61 and 100044.
						if (CourseTaskManager.getInstance().isNoTask()) {
							Logger.getLogger().log(TAG, "noLogin-->noTask");
							actionItem.linkType = 61;
						} else {
							Logger.getLogger().log(TAG, "noLogin-->hasTask");
							actionItem.linkType = 100044;
						}
						actionItem.linkValue = "unlogin";
					}

					// The report mirrors whatever target was chosen above.
					CardItem triggerItem = new CardItem();
					triggerItem.linkValue = actionItem.linkValue;
					triggerItem.linkType = actionItem.linkType;
					HomeReporter.reportEvent(triggerItem, 0);
				}
                AppRouterUtil.routerTo(context, actionItem);
			}
		}
	}

	/**
	 * recycleRow(true) still skips the fade when there is at most one baby or the arrow is already
	 * shown.
	 */
	private Runnable showArrowRunnable = new Runnable() {
		@Override
		public void run() {
			if (statusBarView != null) {
				statusBarView.recycleRow(true);
			}
		}
	};

	/**
	 * An item carrying only linkType -1000, for the null-card branch of onDataLoaded.
	 */
	private CardItem createBackItem() {
		CardItem item = new CardItem();
		item.linkType = -1000;
		return item;
	}

	/**
	 * Returns null until attach has run.
	 */
	public LauncherStusBarView getStatusBarView() {
		return statusBarView;
	}
}
