package com.app.ucenter.consumeRecord.manager;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import com.app.ucenter.R;
import com.app.ucenter.personalCenter.data.PersonalCenterRequest;
import com.telvino.lib.uisdk.util.KeyUtil;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.lib.app.model.MemberOrderInfo.Record;
import com.lib.baseView.LoadingUtil;
import com.lib.baseView.widget.CommonErrorView;
import com.lib.control.PageManager;
import com.lib.core.CoreInitializer;
import com.lib.trans.event.EventParams;
import com.lib.trans.page.bus.BasePage;
import com.lib.trans.page.bus.BasePageManager;
import com.plugin.res.ResManager;

import java.util.ArrayList;

/**
 * Page manager for consume record page.
 **/
@SuppressWarnings("deprecation")
public class ConsumeRecordPageManager extends BasePageManager<BasePage> {
	/** The view manager id of the consume record list. */
	public static final int LIST_VIEW_MANAGER_ID = 1;
	/** The view manager id of the consume record detail. */
	public static final int DETAIL_VIEW_MANAGER_ID = 2;

	/** Message type to show the consume record detail. */
	public static final int MSG_SHOW_DETAIL = 256;
	/** Message type to hide the consume record detail. */
	public static final int MSG_HIDE_DETAIL = 512;

	/** Consume record selected. */
	public static final int MSG_ITEM_SELECTED = 517;

	/** The consume record list view manager. */
	private ConsumeRecordListViewManager listViewManager;
	/** The consume record detail view manager. */
	private ConsumeRecordDetailViewManager detailViewManager;
	/** FocusManagerLayout. */
	private FocusManagerLayout focusLayout;
	/** The view of consume record list layout . */
	private FocusRelativeLayout listLayout;
	/** Loading bar. */
	private View loadingBar;
	/** Error view. */
	private CommonErrorView errorView;

	/**
	 * Moves from list to detail when the list reports a selection; the list is hidden before the
	 * detail is shown.
	 */
	private ViewManagerListener viewManagerListener = new ViewManagerListener() {

		@Override
		public <T> void handleViewManager(int viewManagerId, int what, T data) {

			switch (viewManagerId) {

			case LIST_VIEW_MANAGER_ID:

				switch (what) {
				case MSG_ITEM_SELECTED:

					// hide the list layout first.
					listLayout.setVisibility(View.INVISIBLE);
					// show the detail layout.
					detailViewManager.handleMessage(ConsumeRecordPageManager.MSG_SHOW_DETAIL, data);
					break;

				}

				break;

			}
		}
	};

	/**
	 * Records are read from the memory store under "key_member_consume_record", not from the
	 * callback data.
	 */
	private EventParams.Feedback feedbackListener = new EventParams.Feedback() {

		@SuppressWarnings("unchecked")
		@Override
		public <T> void processFeedback(int type, String message, boolean isSuccess, T data) {

			// The loading bar is hidden on every outcome; empty and failed results both show the
			// error view.
			loadingBar.setVisibility(View.INVISIBLE);
			if (isSuccess) {
				// get the data from storage manager.
				ArrayList<Record> records = (ArrayList<Record>) CoreInitializer.getStorageManager().getMemoryData(
						"key_member_consume_record");
				if (records != null && records.size() > 0) {
					// update view.
					listViewManager.setData(records);
				} else {
					errorView.setVisibility(View.VISIBLE);
				}
			} else {
				errorView.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Expects the list manager first and the detail manager second; any other order fails the
	 * casts.
	 */
	@Override
	public void addViewManager(BasePage... managers) {
		listViewManager = (ConsumeRecordListViewManager) managers[0];
		detailViewManager = (ConsumeRecordDetailViewManager) managers[1];

		// set id.
		listViewManager.setViewManagerId(LIST_VIEW_MANAGER_ID);
		detailViewManager.setViewManagerId(DETAIL_VIEW_MANAGER_ID);

		// set listener.
		listViewManager.registerEventListener(viewManagerListener);
		detailViewManager.registerEventListener(viewManagerListener);
	}

	/**
	 * Must run before initViews, which looks up views through focusLayout.
	 */
	@Override
	public void bindActivity(Activity pActivity) {
		focusLayout = (FocusManagerLayout) pActivity.findViewById(R.id.consume_record_focusmanager);
		listLayout = (FocusRelativeLayout) pActivity.findViewById(R.id.consume_record_list_view_layout);
	}

	@Override
	public void initViews() {
		LoadingUtil.hideLoading(PageManager.getInstance().getTopActivity());

		loadingBar = focusLayout.findViewById(R.id.consume_record_loading_bar);
		errorView = (CommonErrorView) focusLayout.findViewById(R.id.consume_record_no_record);
		// The error view is configured before the request so it is ready to show on failure or an
		// empty result.
		errorView.setData(1,
				ResManager.getInstance().getString(R.string.member_center_consume_record_error), null);

		loadingBar.setVisibility(View.VISIBLE);
		// request records.
		PersonalCenterRequest.requestConsumeRecord(feedbackListener);
	}

	/**
	 * Back on key-down while the detail is visible returns to the list and consumes the event;
	 * key-up and other keys go to the default handling.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = false;
		boolean isDetailVisible = (detailViewManager.getDetailViewVisibility() == View.VISIBLE);
		if (isDetailVisible && KeyEvent.KEYCODE_BACK == KeyUtil.getKeyCode(event)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// hide detail.
			detailViewManager.handleMessage(MSG_HIDE_DETAIL, null);
			// show list.
			listLayout.setVisibility(View.VISIBLE);
			ret = true;
		} else {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}

	/**
	 * Only the list manager's selection and scroll position are saved; detail visibility is not.
	 */
	@Override
	public <E> void onSaveBundle(E outState) {
		super.onSaveBundle(outState);
		// forward save bundle to viewmanger.
		listViewManager.onSaveBundle(outState);
	}

	@Override
	public <E> void onRevertBundle(E savedState) {
		super.onRevertBundle(savedState);
		listViewManager.onRevertBundle(savedState);
	}

}
