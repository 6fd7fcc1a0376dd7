/*
 * Builds the timeline page by inflating one layout and binding a left and a right view manager to
 * it, with ids 1 and 2. Data, save and restore calls fan out to both managers in the order they
 * were added, left first. Key events go to the right manager while it holds focus. The two
 * managers reach each other only through viewManagerListener, which dispatches on sender id and
 * action code.
 */
package com.app.sub.vtime.manager;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import com.app.sub.R;
import com.app.sub.base.BaseSubPageManager;
import com.lib.trans.page.bus.BasePage;
import com.lib.trans.page.bus.BasePageManager;
import com.plugin.res.ResManager;

import java.util.ArrayList;

/**
 * 视说流的View管理页
 * 
 */
public class VTimeLinePageManager extends BaseSubPageManager {
	private VTimeLineLeftViewManager leftViewManager;
	private VTimeLineRightViewManager rightViewManager;
	private View inflatedView;
	private ArrayList<BasePage> viewManagers = new ArrayList<>();

	@Override
	public void addViewManager(BasePage... value) {
		// Inflating with attach=true puts the view under focusManagerLayout; both managers look up
		// their views in this same tree.
		inflatedView = ResManager.getInstance().inflate(R.layout.subject_vtime_view, focusManagerLayout, true);
		leftViewManager = new VTimeLineLeftViewManager();
		leftViewManager.bindView(inflatedView);
		leftViewManager.registerEventListener(viewManagerListener);
		// These ids are what the listener receives as fromManager, so they must match the checks
		// in handleViewManager.
		leftViewManager.setViewManagerId(1);
		viewManagers.add(leftViewManager);
		
		rightViewManager = new VTimeLineRightViewManager();
		rightViewManager.bindView(inflatedView);
		rightViewManager.registerEventListener(viewManagerListener);
		rightViewManager.setViewManagerId(2);
		viewManagers.add(rightViewManager);
	}

	@Override
	public void bindActivity(Activity value) {
		super.bindActivity(value);
	}

	@Override
	public void initViews() {
		super.initViews();
		// Without subjectInfo neither manager gets data, so both lists stay unfilled.
		if (subjectInfo != null) {
			for (BasePage viewManager : viewManagers) {
				viewManager.setData(subjectInfo);
			}
		}
	}

	@Override
	public void onSaveBundle(Object data) {
		super.onSaveBundle(data);
		for (BasePage viewManager : viewManagers) {
			viewManager.onSaveBundle(data);
		}
	}

	@Override
	public void onRevertBundle(Object data) {
		super.onRevertBundle(data);
		for (BasePage viewManager : viewManagers) {
			viewManager.onRevertBundle(data);
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// While one of its lists is focused, the right manager handles the key and its result is
		// returned as is, even when it is false.
		if (rightViewManager.hasFocus()) {
			return rightViewManager.dispatchKeyEvent(event);
		} else {
			return super.dispatchKeyEvent(event);
		}
	}
	
	private BasePageManager.ViewManagerListener viewManagerListener = new BasePageManager.ViewManagerListener() {
		@Override
		public <T> void handleViewManager(int fromManager, int action, T data) {
			// From 2: action 256 forwards a picked index to the left click listener, and 768
			// forwards a right-focus target. From 1: 512 sets the play-list status on the right.
			// 1929/1929 resets focus on the left. Data is cast to Integer for 256, 512 and 768, so
			// senders must pass an Integer.
			if (2 == fromManager) {
				if (action == 256) {
					leftViewManager.getListItemClickListener().onPageSelected((Integer) data);
				} else if (action == 768) {
					if (data != null) {
						leftViewManager.changePlayBtnRightFocusId((Integer) data);						
					}
				}
			} else if (1 == fromManager) {
				if (action == 512) {
					rightViewManager.setPlayListStatus((Integer) data);
				}
			} else if (fromManager == 1929) {
				if (action == 1929) {
					leftViewManager.setRestFocusView();
				}
			}
		}
	};
}
