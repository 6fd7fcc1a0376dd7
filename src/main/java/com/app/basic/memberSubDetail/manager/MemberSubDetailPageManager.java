/*
 * Controls the paid course detail page. initViews reads the course id from the current route and
 * requests the page data. A successful MemberSubDetailInfo goes to the view manager; any other
 * result shows an error dialog that leaves the page when dismissed. The view manager reports user
 * actions back through viewManagerCallback, which opens the change-course dialog or reloads. The
 * activity field serves as a liveness check: onStop clears it, and each request callback returns
 * early when it is null. Course id and page index are saved to the Bundle and restored from it,
 * alongside the view manager's own state.
 */
package com.app.basic.memberSubDetail.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.app.basic.R;
import com.app.basic.memberSubDetail.MemberSubDetailConstants;
import com.app.basic.memberSubDetail.bean.MemberSubDetailInfo;
import com.app.basic.memberSubDetail.task.MemberSubDetailTask;
import com.app.basic.detail.helper.DetailUtils;
import com.app.basic.myCourse.detail.request.CourseRequests;
import com.lib.request.RequestUtils;
import com.lib.router.AppRouterUtil;
import com.lib.router.ExtraBackRouter;
import com.lib.service.Logger;
import com.lib.share.AppShareManager;
import com.lib.trans.event.EventParams;
import com.lib.trans.event.http.EventResult;
import com.lib.trans.event.http.EventTask;
import com.lib.trans.page.bus.BasePage;
import com.lib.trans.page.bus.BasePageManager;
import com.lib.util.DefaultValues;
import com.lib.util.DeviceInfo;
import com.lib.util.DomainUtil;
import com.lib.util.UrlBuilder;
import com.lib.view.widget.dialog.PopupDialog;
import com.quadarix.android.App;
import com.plugin.res.ResManager;

import java.net.HttpURLConnection;

/**
 * 会员课详情页的控制类
 * 
 */
public class MemberSubDetailPageManager extends BasePageManager {
	
	/*
	 * 会员课执行的属性。
	 */
	private MemberSubDetailViewManager viewManager;
	/**
	 * Set by bindActivity and cleared in onStop; callbacks treat null as the page being finished
	 * and drop their result.
	 */
	private Activity activity;

	/*
	 * 保存的常量。
	 */
	/** 课程的id。ID类型为String。 */
	private final String KEY_COURSE_ID = "member_detail_course_id";
	/** 页码Index，类型为int。 */
	private final String KEY_PAGE_INDEX = "member_detail_course_page_index";
	/** 当前页的数据大小。 */
	private static final int PAGE_SIZE = 250;
	/** 当前类的Tag标记。 */
	private final String TAG = "MemberSubDetailPageManager";
	
	/** 课程id。 */
	private String courseId;
	/** 当前的页码index。 */
	private int pageIndex = 1;
	
	/* (non-Javadoc)
	 * @see com.lib.trans.page.bus.BasePageManager#addViewManager(com.lib.trans.page.bus.BasePage[])
	 */
	@Override
	public void addViewManager(BasePage[] viewManager) {
		// Only the first element is used, and it is cast to MemberSubDetailViewManager;
		// registering the callback here is what lets the view manager's listener reach this class.
		this.viewManager = (MemberSubDetailViewManager) viewManager[0];
		this.viewManager.registerEventListener(viewManagerCallback);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.lib.trans.page.bus.BasePageManager#bindActivity(android.app.Activity)
	 */
	@Override
	public void bindActivity(Activity activity) {
		this.activity = activity;
	}
	
	/* (non-Javadoc)
	 * @see com.lib.trans.page.bus.BasePageManager#initViews()
	 */
	@Override
	public void initViews() {
		Uri uri = AppRouterUtil.getCurrPageRouteUri();
		Logger.getInstance().info(TAG, "initViews : " + uri);
		
		// The course id comes from linkValue, falling back to sid when linkValue is missing or
		// empty.
		courseId = uri.getQueryParameter("linkValue");
		if (TextUtils.isEmpty(courseId)) {
			courseId = uri.getQueryParameter("sid");
		}
		// pageIndex stays 1 unless a restore replaced it; only this single page of up to PAGE_SIZE
		// items is requested.
		requestDetailPage(pageIndex, new EventParams.Feedback() {
			
			@Override
			public <T> void processFeedback(int reqId, String msg, boolean status, T argv) {
				if(null == activity) {
					Logger.getInstance().info(TAG, "requestMemberSubjectDetail back with page finished");
					return;
				}
				
				if (status && argv instanceof EventResult) {
					EventResult result = (EventResult) argv;
					// Data is shown only when both the JSON status is 200 and data is non-null.
					// The task leaves data null when the body has no data object, and it sets
					// status -1 when parsing throws; both end in the error dialog.
					if (HttpURLConnection.HTTP_OK == result.status && null != result.data) {
						viewManager.setData(result.data);
					} else {
						showErrorDialog();
					}
				} else {
					showErrorDialog();
				}
			}
		});
	}
	
	/* (non-Javadoc)
	 * @see com.lib.trans.page.bus.BasePageManager#onSaveBundle(java.lang.Object)
	 */
	@Override
	public void onSaveBundle(Object saveInstanceState) {
		super.onSaveBundle(saveInstanceState);
		if (saveInstanceState instanceof Bundle) {
			Bundle bundle = (Bundle) saveInstanceState;
			
			// Saved so a restore keeps the course and page index together with the view manager's
			// parcelled data.
			bundle.putString(KEY_COURSE_ID, courseId);
			bundle.putInt(KEY_PAGE_INDEX, pageIndex);
			viewManager.onSaveBundle(saveInstanceState);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.lib.trans.page.bus.BasePageManager#onRevertBundle(java.lang.Object)
	 */
	@Override
	public void onRevertBundle(Object saveInstanceState) {
		super.onRevertBundle(saveInstanceState);
		
		if (saveInstanceState instanceof Bundle) {
			Bundle bundle = (Bundle) saveInstanceState;
			
			courseId = bundle.getString(KEY_COURSE_ID);
			pageIndex = bundle.getInt(KEY_PAGE_INDEX);
			
			// The view manager rebuilds from its parcelled data. If that data is absent, it calls
			// back with ACTION_RELOAD_VIEWS, which runs initViews and rereads the course id from
			// the route.
			viewManager.onRevertBundle(saveInstanceState);
		} else {
			// A state that is not a Bundle cannot be restored, so the page loads fresh, as on
			// first creation.
			initViews();
		}
	}
	
	/* (non-Javadoc)
	 * @see com.lib.trans.page.bus.BasePageManager#dispatchKeyEvent(android.view.KeyEvent)
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The view manager, and through it the intro panel, gets each key first; only unconsumed
		// keys reach the base manager.
		if (viewManager.dispatchKeyEvent(event)) {
			return true;
		}
		
		return super.dispatchKeyEvent(event);
	}
	
	/* (non-Javadoc)
	 * @see com.lib.trans.page.bus.BasePageManager#onStop()
	 */
	@Override
	public void onStop() {
		super.onStop();
		// The callback is unregistered and the view manager torn down before activity is nulled,
		// so late request results find no activity and return.
		viewManager.unRegistEventListener();
		viewManager.onDestroy();
		activity = null;
	}
	
	/* (non-Javadoc)
	 * @see com.lib.trans.page.bus.BasePageManager#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runs the same teardown as onStop.
		onStop();
	}
	
	/*
	 * 视图层回调的一些接口。
	 */
	private ViewManagerListener viewManagerCallback = new ViewManagerListener() {
		
		@Override
		public <T> void handleViewManager(int viewManagerId, int action, T object) {
			Logger.getInstance().info(TAG, "handleViewManager : " + action);
			
			// Actions other than these two are only logged.
			if(MemberSubDetailConstants.ACTION_SHOW_CHANGE_DIALOG == action) {
				showChangeCourseDialog();
			} else if(MemberSubDetailConstants.ACTION_RELOAD_VIEWS == action) {
				initViews();
			}
		}
	};
	
	/**
	 * 显示错误的PopupDialog。
	 * 
	 * @see com.lib.view.widget.dialog.PopupDialog
	 */
	private void showErrorDialog() {
		// Skipped after onStop, since the dialog builder needs a live activity.
		if(null == activity) {
			Logger.getInstance().info(TAG, "showErrorDialog back with page finished");
			return;
		}
		
		String title = ResManager.getInstance().getString(R.string.dialog_title_prompt);
		String message = ResManager.getInstance().getString(R.string.dialog_failed_get_content_try_again);
		String buttonText = ResManager.getInstance().getString(R.string.dialog_back_btn);
		new PopupDialog.Builder(activity)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(buttonText, null)
			.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Any dismissal of the error dialog leaves the page through the router's back
					// handling.
					ExtraBackRouter.handleBackPressed();
				}
			})
			.show();
	}
	
	/**
	 * 显示切换课程的PopupDialog。
	 * 
	 * @see com.lib.view.widget.dialog.PopupDialog
	 */
	private void showChangeCourseDialog() {
		MemberSubDetailInfo detailInfo = viewManager.getDetailInfo();
		// Needs both a live activity and loaded detail; the message names the course from
		// detailInfo.name, and courseSid is captured for the request.
		if(null == activity || null == detailInfo) return;
		
		final String courseSid = detailInfo.courseSid;
		String title = ResManager.getInstance().getString(R.string.dialog_title_prompt);
		String message = String.format(ResManager.getInstance().getString(R.string.member_subject_detail_changed_course_dialog), detailInfo.name);
		new PopupDialog.Builder(activity)
			.setTitle(title)
			.setMessage(message)
			.setNegativeButton(ResManager.getInstance().getString(R.string.common_cancel_btn), null)
			.setPositiveButton(ResManager.getInstance().getString(R.string.common_ok_btn), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The change request's raw result, whatever its status, is passed to the view
					// manager as ACTION_COURSE_CHANGED, which turns it into a toast.
					CourseRequests.requestMainCourse(courseSid, "0", new EventParams.Feedback() {
						
						@Override
						public <T> void processFeedback(int reqId, String msg, boolean status, T argv) {
							if(null == activity) {
								Logger.getInstance().info(TAG, "Change course back with page finished");
								return;
							}
							
							viewManager.handleMessage(MemberSubDetailConstants.ACTION_COURSE_CHANGED, argv);
						}
					});
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					// The cancel listener shows the course-set failure toast.
					DefaultValues.showToast(R.string.kids_course_set_failed);
				}
			})
			.setFocusIndex(0)
			.show();
	}

	/**
	 * 请求详情页面的数据。
	 * 
	 * @param pageIndex 页码的index，从1开始。
	 * @param feedback 请求的回调对象。
	 */
	private void requestDetailPage(int pageIndex, EventParams.Feedback feedback) {
		// The URL carries the course id, the page number, PAGE_SIZE as pageSize, the risk area
		// code as desc and the app version, on the vodkids domain with the path taken from string
		// resources.
		String url = UrlBuilder.formatUrl(DomainUtil.getDomain("vodkids"), ResManager.getInstance().getString(R.string.member_sub_detail), new UrlBuilder().addParam("courseSid", courseId).addParam("pageNum", pageIndex).addParam("pageSize", PAGE_SIZE).addParam("desc", AppShareManager.getInstance().getRiskAreaCode()).addParam("appVersion", DeviceInfo.getAppVersion(App.instance)));
		DetailUtils.saveDetailInfo(TAG, "url = " + url);
		// MemberSubDetailTask parses the response into the EventResult that the feedback receives
		// as argv.
		RequestUtils.getRequest(url, feedback, new EventTask[]{new MemberSubDetailTask()});
	}
}
