/*
 * Builds the short-video subject page from one inflated layout shared by a left player manager (id
 * 1) and a right list manager (id 2). setData, bundle save and restore, and destroy go to both,
 * left first. The managers talk through eventListener: list action 256 selects an episode on the
 * left, player action 512 updates the list's playing status, and type and action 1929 reset left
 * focus. addViewManager must run before initViews or key dispatch, because both managers are
 * created there.
 */
package com.app.sub.svideo.manager;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import com.app.sub.R;
import com.app.sub.base.BaseSubPageManager;
import com.lib.trans.page.bus.BasePage;
import com.lib.trans.page.bus.BasePageManager;
import com.plugin.res.ResManager;

import java.util.ArrayList;

public class ShortVideoSubjectPageManager extends BaseSubPageManager {

	private ArrayList<BasePage> viewManagers = new ArrayList<BasePage>();

	private View layoutView;
	private ShortVideoLeftViewManager leftManager;
	private ShortVideoRightListViewManager rightManager;

	private BasePageManager.ViewManagerListener eventListener = new BasePageManager.ViewManagerListener() {

		@Override
		public <T> void handleViewManager(int type, int action, T obj) {
			if (2 == type) { // 列表
				if (256 == action) {
					leftManager.getListItemClickListener().onPageSelected((Integer) obj);
				}
			} else if (1 == type) { // 左边播放框
				if (512 == action) {
					rightManager.setPlayListStatus((Integer) obj);
				}
			} else if (1929 == type) {
				if (1929 == action) {
					leftManager.setRestFocusView();
				}
			}
		}
	};

	@Override
	public void addViewManager(BasePage[] viewManangers) {
		// Both managers bind to this one layout, attached to focusManagerLayout, and look up their
		// own views in it.
		layoutView = ResManager.getInstance().inflate(R.layout.subject_shortvideo_view, focusManagerLayout, true);

		leftManager = new ShortVideoLeftViewManager();
		leftManager.bindView(layoutView);
		leftManager.setViewManagerId(1);
		leftManager.registerEventListener(eventListener);
		viewManagers.add(leftManager);

		rightManager = new ShortVideoRightListViewManager();
		rightManager.bindView(layoutView);
		rightManager.setViewManagerId(2);
		rightManager.registerEventListener(eventListener);
		viewManagers.add(rightManager);
	}

	@Override
	public void bindActivity(Activity activity) {
		super.bindActivity(activity);
	}

	@Override
	public void initViews() {
		super.initViews();
		// Without subject info, neither manager receives data.
		if (subjectInfo != null) {
			for (BasePage manager : viewManagers) {
				manager.setData(subjectInfo);
			}
		}
	}

	@Override
	public void onSaveBundle(Object obj) {
		super.onSaveBundle(obj);
		for (BasePage manager : viewManagers) {
			manager.onSaveBundle(obj);
		}
	}

	@Override
	public void onRevertBundle(Object obj) {
		super.onRevertBundle(obj);
		for (BasePage manager : viewManagers) {
			manager.onRevertBundle(obj);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		for (BasePage manager : viewManagers) {
			manager.onDestroy();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = false;
		// While the list holds focus, its manager gets the key and its result is returned
		// unchanged; otherwise the base page handles the key.
		if (rightManager.hasFocus()) {
			result = rightManager.dispatchKeyEvent(event);
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;

	}
}
