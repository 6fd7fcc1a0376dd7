/*
 * Coordinates the three BasePage managers of a channel screen: left, right and menu.
 * addViewManager gives them ids 1 to 3 in argument order and subscribes all three to one listener.
 * That listener forwards every event, together with the sender's id, to the subclass's
 * handleEvent. bindActivity looks up the root layout and the poster background view in the
 * activity.
 */
package com.lib.baseView.channel;

import android.app.Activity;

import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.lib.common.R;
import com.lib.trans.page.bus.BasePage;
import com.lib.trans.page.bus.BasePageManager;
import com.lib.view.widget.NetFocusImageView;

public abstract class ChannelPageManager extends BasePageManager<BasePage> {

	public static final int VIEW_MANAGER_LEFT = 1;
	public static final int VIEW_MANAGER_RIGHT = 2;
	public static final int VIEW_MANAGER_MENU = 3;
	protected FocusManagerLayout rootLayout;
	protected NetFocusImageView posterBgView;
	protected BasePage leftManager;
	protected BasePage rightManager;
	protected BasePage menuManager;
	
	@Override
	public void addViewManager(BasePage... pages) {
		this.leftManager = pages[0];
		this.rightManager = pages[1];
		this.menuManager = pages[2];
		this.leftManager.setViewManagerId(VIEW_MANAGER_LEFT);
		this.rightManager.setViewManagerId(VIEW_MANAGER_RIGHT);
		this.menuManager.setViewManagerId(VIEW_MANAGER_MENU);
		this.leftManager.registerEventListener(viewManagerListener);
		this.rightManager.registerEventListener(viewManagerListener);
		this.menuManager.registerEventListener(viewManagerListener);
	}

	@Override
	public void bindActivity(Activity activity) {
		// The activity's layout must contain poster_root, with poster_bg_img inside it.
		rootLayout = (FocusManagerLayout) activity.findViewById(R.id.poster_root);
		posterBgView = (NetFocusImageView)rootLayout.findViewById(R.id.poster_bg_img);
	}

	@Override
	public void initViews() {
	}
	
	/**
	 * A single listener is shared by all three pages; viewManagerId tells handleEvent which page
	 * sent the event.
	 */
	private BasePageManager.ViewManagerListener  viewManagerListener = new BasePageManager.ViewManagerListener() {
		@Override
		public  <T>void handleViewManager(int viewManagerId, int  action, T data) {
			handleEvent(viewManagerId,  action,  data);
		}
	};

	public abstract <T> void handleEvent(int viewManagerId, int action, T data);
}
