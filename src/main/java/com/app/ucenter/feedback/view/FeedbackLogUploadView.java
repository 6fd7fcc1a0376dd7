/*
 * Shows a feedback log-upload panel made of three stacked sub-layouts (before, during and after
 * upload), where showView keeps one visible and records it in currentView. setData or restoreView
 * picks the starting sub-layout. Enter on a focused button then moves the state forward or passes
 * the button id to viewClickListener, and Back hides the panel. Entering the during-upload
 * sub-layout starts a one-second timer that releases FeedbackHelper and switches to the
 * after-upload sub-layout. setFocusManageLayout has to be called before that timer fires, or the
 * focus move fails and is only logged.
 */
package com.app.ucenter.feedback.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.app.tools.AppNetUtil;
import com.app.ucenter.R;
import com.app.ucenter.common.Callbacks;
import com.app.ucenter.common.FeedbackHelper;
import com.app.ucenter.view.widget.SettingCommonButton;
import com.telvino.lib.uisdk.util.KeyUtil;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.control.PageManager;
import com.lib.router.ExtraBackRouter;
import com.lib.service.Logger;
import com.lib.util.BaseTimer;
import com.lib.view.widget.toast.ToastWidget;
import com.plugin.res.ResManager;

import java.util.Map;

public class FeedbackLogUploadView extends FocusRelativeLayout {
	/**
	 * Const
	 */
	private final String TAG = "FeedbackLogUploadView";

	/**
	 * Control
	 */
	private FocusRelativeLayout beforeUploadLayout;
	private FocusRelativeLayout duringUploadLayout;
	private FocusRelativeLayout afterUploadLayout;

	/**
	 * Before upload log
	 */
	private SettingCommonButton confirmUploadBtn;
	private SettingCommonButton backRecordBtn;

	/**
	 * During upload log
	 */
	private SettingCommonButton duringUploadBtn;

	/**
	 * After complete upload log
	 */
	private SettingCommonButton urgeResolveBtn;
	private SettingCommonButton uploadCompleteBtn;
	private SettingCommonButton nextFeedbackBtn;

	/**
	 * Data
	 */
	private FocusManagerLayout focusManagerLayout;
	private Callbacks.IntCallback viewClickListener;
	private Map<String, Object> feedbackData;
	/**
	 * When true, hiding the panel hands off to ExtraBackRouter instead of hiding currentView and
	 * notifying showViewListener.
	 */
	private boolean isEnterFromOtherPage;

	public FeedbackLogUploadView(Context context) {
		super(context);
		initViews();
	}

	public FeedbackLogUploadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public FeedbackLogUploadView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}

	private void initViews() {
		ResManager.getInstance().inflate(R.layout.view_feedback_log_upload_view, this, true);

		beforeUploadLayout = (FocusRelativeLayout) findViewById(R.id.layout_before_upload);
		duringUploadLayout = (FocusRelativeLayout) findViewById(R.id.layout_during_upload);
		afterUploadLayout = (FocusRelativeLayout) findViewById(R.id.layout_after_upload);

		FocusTextView logFileNameTV = (FocusTextView) findViewById(R.id.log_file_name);
		// The label is the upload title string followed by FeedbackHelper's log file name, read
		// once at construction, so a later change of file name is not shown.
		logFileNameTV.setText(String.format("%s%s", ResManager.getInstance().getString(R.string.feedback_log_upload_title),
				FeedbackHelper.getInstance().getLogFileName()));

		confirmUploadBtn = (SettingCommonButton) findViewById(R.id.btn_confirm_upload);
		// Only the confirm button is made focusable here, and it is the one button exposed through
		// getConfirmUploadBtn.
		confirmUploadBtn.setFocusable(true);
		confirmUploadBtn.setData(ResManager.getInstance().getString(R.string.feedback_btn_log_upload_confirm));

		backRecordBtn = (SettingCommonButton) findViewById(R.id.btn_back_record);
		backRecordBtn.setData(ResManager.getInstance().getString(R.string.feedback_btn_back_record));

		duringUploadBtn = (SettingCommonButton) findViewById(R.id.btn_during_upload);
		duringUploadBtn.setData(ResManager.getInstance().getString(R.string.feedback_btn_log_uploading));

		urgeResolveBtn = (SettingCommonButton) findViewById(R.id.btn_urge_resolve);
		urgeResolveBtn.setData(ResManager.getInstance().getString(R.string.feedback_btn_log_urge_resolve));

		uploadCompleteBtn = (SettingCommonButton) findViewById(R.id.btn_upload_complete);
		uploadCompleteBtn.setData(ResManager.getInstance().getString(R.string.feedback_btn_log_upload_complete));

		nextFeedbackBtn = (SettingCommonButton) findViewById(R.id.btn_next_feedback);
		nextFeedbackBtn.setData(ResManager.getInstance().getString(R.string.feedback_btn_next_feedback));
	}

	public View getConfirmUploadBtn() {
		return confirmUploadBtn;
	}

	public void setFocusManageLayout(FocusManagerLayout focus) {
		focusManagerLayout = focus;
	}

	public void setViewClickListener(Callbacks.IntCallback listener) {
		viewClickListener = listener;
	}

	/**
	 * With firstEnter the layout saved under "key_layout_id" is restored. Otherwise a "type" of
	 * "feedback_timeout" skips straight to the during-upload sub-layout and its timer, and any
	 * other type, a missing type or a null info map shows the before-upload sub-layout.
	 */
	public void setData(boolean firstEnter, Map<String, Object> info) {
		Logger.getInstance().debug(TAG, "setData -- info = " + info);
		if (firstEnter) {
			restoreView(info);
		} else {
			if (info != null) {
				feedbackData = info;
				String type = (String) feedbackData.get("type");
				// The isEmpty check also covers a null type before equals is called.
				if (!TextUtils.isEmpty(type) && type.equals("feedback_timeout")) {
					Logger.getInstance().debug(TAG, "TYPE_RECORD_TIMEOUT");
					showView(duringUploadLayout);
					scheduleAfterUploadLayout();
					return;
				}
			}
			showView(beforeUploadLayout);
		}
	}

	public void setIsEnterFromOtherPage(boolean checked) {
		isEnterFromOtherPage = checked;
	}

	private Callbacks.BooleanIntCallback showViewListener;

	public void setShowViewListener(Callbacks.BooleanIntCallback listener) {
		showViewListener = listener;
	}

	public void setBeforeUploadLayout() {
		showView(beforeUploadLayout);
	}

	private View currentView;

	/**
	 * Returns 0 while nothing has been shown; the id returned here is the kind of value
	 * restoreView expects under "key_layout_id".
	 */
	public int getCurrentViewId() {
		return (currentView != null) ? currentView.getId() : 0;
	}

	/**
	 * Unlike showView, this only makes the found view visible and does not hide the others. A
	 * missing key throws while unboxing, which is caught and logged with currentView left
	 * unchanged; an unknown id sets currentView to null.
	 */
	public void restoreView(Map<String, Object> info) {
		try {
			currentView = findViewById((Integer) info.get("key_layout_id"));
			if (currentView != null) {
				currentView.setVisibility(View.VISIBLE);
				if (currentView == duringUploadLayout) {
					scheduleAfterUploadLayout();
				}
			}
		} catch (Exception e) {
			Logger.getInstance().debug(TAG, "restoreView error :: " + e);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Enter and Menu act on key down and Back acts on key up; Menu is consumed with no action,
		// and every other key returns false so the parent handles it.
		int action = event.getAction();
		int keyCode = KeyUtil.getKeyCode(event);

		if (action == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_ENTER: {
					return handleEnterKey();
				}
				case KeyEvent.KEYCODE_MENU: {
					return true;
				}
			}
		} else if (KeyEvent.ACTION_UP == action) {
			if (KeyUtil.getKeyCode(event) == KeyEvent.KEYCODE_BACK) {
				return handleBackKey();
			}
		}
		return false;
	}

	/**
	 * Dispatches on the id of whatever view has focus in the top activity. It returns true in all
	 * cases, so Enter is consumed even when none of these buttons has focus.
	 */
	private boolean handleEnterKey() {
		Activity activity = PageManager.getInstance().getTopActivity();
		int currentViewId = activity.getCurrentFocus().getId();
		if (currentViewId == R.id.btn_confirm_upload) {
			// Without a network the panel stays on the before-upload sub-layout and only shows a
			// toast.
			if (AppNetUtil.isNetworkAvailable(getContext())) {
				showView(duringUploadLayout);
				scheduleAfterUploadLayout();
			} else {
				ToastWidget.makeText(
						PageManager.getInstance().getTopActivity(),
						ResManager.getInstance().getString(R.string.feedback_log_upload_fail),
						Toast.LENGTH_SHORT).show();
			}
		} else if (currentViewId == R.id.btn_back_record) {
			hideCurrentView(true);
			// Returning to recording hides the panel and then resumes FeedbackHelper.
			FeedbackHelper.getInstance().resume();
		} else if (currentViewId == R.id.btn_urge_resolve) {
			if (viewClickListener != null) {
				// The urge-resolve and next-feedback buttons both just report their id, and the
				// listener tells them apart by that id.
				viewClickListener.onValue(currentViewId);
			}
		} else if (currentViewId == R.id.btn_upload_complete) {
			hideCurrentView(true);
		} else if (currentViewId == R.id.btn_next_feedback) {
			if (viewClickListener != null) {
				viewClickListener.onValue(currentViewId);
			}
		}
		return true;
	}

	/**
	 * isFromBack chooses what showViewListener receives: the feddback_main_layout id when true, -1
	 * when false. Every caller in this class passes true.
	 */
	private void hideCurrentView(boolean isFromBack) {
		if (isEnterFromOtherPage) {
			ExtraBackRouter.handleBackPressed();
		} else {
			if (currentView != null) {
				currentView.setVisibility(View.INVISIBLE);
				if (showViewListener != null) {
					if (isFromBack) {
						showViewListener.onResult(false, R.id.feddback_main_layout);
					} else {
						showViewListener.onResult(false, -1);
					}
				}
			}
		}
	}

	private boolean handleBackKey() {
		// FeedbackHelper is resumed only when Back is pressed on the before-upload sub-layout;
		// Back during or after upload just hides the panel.
		if (currentView == beforeUploadLayout) {
			Logger.getInstance().debug(TAG, "keyBack");
			FeedbackHelper.getInstance().resume();
		}
		hideCurrentView(true);
		return true;
	}

	private void showView(View view) {
		// Hiding the previous view first keeps a single sub-layout visible after each transition.
		if (currentView != null) {
			currentView.setVisibility(View.INVISIBLE);
		}
		view.setVisibility(View.VISIBLE);
		currentView = view;
	}

	private void scheduleAfterUploadLayout() {
		// Each call creates its own timer, which fires once after 1000 ms because the callback
		// stops it.
		final BaseTimer timer = new BaseTimer();
		timer.start(1000, new BaseTimer.TimerCallback() {
			@Override
			public void callback() {
				try {
					Logger.getInstance().debug(TAG, "changeLayout(mAfterUploadLayout)");
					// The helper is released before the after-upload sub-layout appears, so the
					// upload state ends even if the focus move below fails.
					FeedbackHelper.release();
					showView(afterUploadLayout);
					// Focus moves to the urge-resolve button only when this panel itself is
					// visible; otherwise the layout changes without taking focus.
					if (getVisibility() == View.VISIBLE) {
						focusManagerLayout.setFocusedView(urgeResolveBtn, View.FOCUS_DOWN);
					}
				} catch (Exception e) {
					Logger.getInstance().debug(TAG, "feedback page change error" + e);
				}
				timer.stop();
			}
		});
	}
}
