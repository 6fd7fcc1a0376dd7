/*
 * Runs a settings page that checks for an app update, downloads it and starts the install. When
 * shown, it puts up a loading layout and turns off the OTA manager's own dialog. It then uses
 * version info cached in memory storage, or sends a check request whose answer arrives through
 * checkFeedback. refreshUpdateState starts a manual download when a newer version exists and fills
 * the main view through showVersionInfo. Download callbacks go through downloadListener and are
 * posted to handler, which updates the progress view and installs. Enter on the main view opens
 * the progress view or installs, and hiding or destroying the page turns the OTA dialog back on.
 */
package com.app.ucenter.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.app.tools.AppNetUtil;
import com.app.tools.SystemInfo;
import com.app.ucenter.R;
import com.app.ucenter.view.UserCenterSettingUpdateView;
import com.app.ucenter.view.UserCenterUpdateDownloadView;
import com.telvino.lib.uisdk.util.KeyUtil;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.lib.control.PageManager;
import com.lib.core.CoreInitializer;
import com.lib.ota.OtaUpdateManager;
import com.lib.ota.OtaUpdateManager.DownloadStatus;
import com.lib.ota.OtaUpdateManager.OtaUpdateListener;
import com.lib.ota.OtaUpgradeRequest;
import com.lib.ota.VersionInfo;
import com.lib.service.Logger;
import com.lib.trans.event.EventParams;
import com.lib.trans.page.bus.BasePage;
import com.lib.view.widget.dialog.PopupDialog;
import com.lib.view.widget.toast.ToastWidget;
import com.quadarix.android.App;
import com.plugin.res.ResManager;

public class UpgradeViewManager extends BasePage{
	private static final String TAG = "UpgradeViewManager";
	
	/**
	 * A progress at or above this value counts as fully downloaded, so Enter installs instead of
	 * showing the progress view.
	 */
	private static final int PROGRESS_MAX = 100;
	/**
	 * These are the message codes handler switches on; downloadListener posts MSG_PROGRESS,
	 * MSG_UPDATE_ERROR and MSG_INSTALL_CHECK.
	 */
	private static final int MSG_PROGRESS = 0;
	private static final int MSG_DOWNLOAD_ERROR = 1;
	private static final int MSG_DOWNLOAD_END = 2;
	private static final int MSG_UPDATE_ERROR = 3;
	private static final int MSG_DOWNLOAD_START = 4;
	private static final int MSG_INSTALL_CHECK = 5;
	
	private Context context;
	private UserCenterSettingUpdateView settingMainView;
	private UserCenterUpdateDownloadView downloadView;
	private FocusRelativeLayout settingUpdateLayout;
	private RelativeLayout loadingLayout;
	
	/**
	 * Read from the memory-storage key "com.lib.ota.CHECK_NEW_VERSION_INFO"; it stays null until a
	 * check has stored something there.
	 */
	private VersionInfo versionInfo = null;
	/**
	 * The last status passed to onDownloadResult, or null before the first one; Enter checks it
	 * for DOWNLOAD_FALSE_URL_ERR.
	 */
	private DownloadStatus downloadType = null;
	
	private double progress = 0;
	
	@Override
	public void bindView(View view) {
		super.bindView(view);
		context = view.getContext();
		settingUpdateLayout = (FocusRelativeLayout) view.findViewById(R.id.setting_update_layout);
		settingMainView = (UserCenterSettingUpdateView) view.findViewById(R.id.setting_main_update);
		downloadView = (UserCenterUpdateDownloadView) view.findViewById(R.id.setting_update_download);
		
		loadingLayout = (RelativeLayout) view.findViewById(R.id.setting_update_loading);
	}
	
	public boolean hasShow(){
		return settingUpdateLayout.isShown();
	}
	
	public void setViewVisibility(boolean show) {
		if (show) {
			loadingLayout.setVisibility(View.VISIBLE);
			settingUpdateLayout.setVisibility(View.VISIBLE);
			settingMainView.setVisibility(View.INVISIBLE);
			
			// While this page is up, the OTA manager is told not to show its own dialog; the flag
			// is set back to true on hide and in onDestroy.
			OtaUpdateManager.getInstance().setShowDialog(false);

			versionInfo = (VersionInfo) CoreInitializer.getStorageManager().getMemoryData("com.lib.ota.CHECK_NEW_VERSION_INFO");
			// A cached result skips the network request; otherwise the loading layout stays until
			// checkFeedback answers.
			if (versionInfo != null)
				refreshUpdateState();
			else
				OtaUpgradeRequest.sendUpgradeRequest(checkFeedback);
		} else {
			OtaUpdateManager.getInstance().setShowDialog(true);
			settingUpdateLayout.setVisibility(View.INVISIBLE);
		}
	}

	
	@Override
	public <T> void setData(T data) {
		
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The main view gets the key first, and only a key it consumes reaches the Enter handling
		// below; such keys always return true.
		if (settingMainView != null && settingMainView.getVisibility() == View.VISIBLE && settingMainView.dispatchKeyEvent(event)) {
			if(KeyUtil.getKeyCode(event) == KeyEvent.KEYCODE_ENTER && settingMainView.getVisibility()==View.VISIBLE){
				progress = OtaUpdateManager.getInstance().getDownloadProgress();
				// For example, a progress of 45.5 opens the progress view (given a network), while
				// 100 installs the downloaded package at once.
				if(progress<PROGRESS_MAX){
					if(AppNetUtil.isNetworkAvailable(context)){
						// After a bad download link, a non-cancelable dialog appears instead; its
						// button sends a new version check rather than opening the progress view.
						if (OtaUpdateManager.DownloadStatus.DOWNLOAD_FALSE_URL_ERR == downloadType) {// 下载链接错误时跳转到返回界面
							PopupDialog.Builder builder = new PopupDialog.Builder((Activity) context);
							String errorMessage = ResManager.getInstance().getString(R.string.setting_update_error);
							builder.setTitle("");
							builder.setMessage(errorMessage);
							builder.setNeutralButton("返回", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog, final int which) {
									OtaUpgradeRequest.sendUpgradeRequest(checkFeedback);
								}
							});
							PopupDialog alertDialog = builder.create();
							alertDialog.setCancelable(false);
							alertDialog.show();
						} else {
							settingMainView.setVisibility(View.INVISIBLE);
							downloadView.setVisibility(View.VISIBLE);
						}
					} else {
						// Without a network only a toast is shown and both views stay as they
						// were.
						ToastWidget.makeText(PageManager.getInstance().getTopActivity(), ResManager.getInstance().getString(R.string.tip_unconnect_network), ToastWidget.LENGTH_SHORT).show();
					}
					Logger.getInstance().debug(TAG, "Update ShowProcess");
				} else {
					OtaUpdateManager.getInstance().installApk();
					Logger.getInstance().debug(TAG, "Update Install");
				}
			}
			return true;
		} else {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				switch (KeyUtil.getKeyCode(event)) {
				// Back is acted on only on press, and only while the progress view is showing; it
				// swaps back to the main view.
				case KeyEvent.KEYCODE_BACK:
					if (downloadView != null && downloadView.getVisibility() == View.VISIBLE) {
						downloadView.setVisibility(View.INVISIBLE);
						settingMainView.setVisibility(View.VISIBLE);
						return true;
					}
				// A Back that did not return above falls through to here, so the method returns
				// false for the caller to handle.
				default:
					break;
				}
			}
			return false;
		}
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Turns the OTA dialog back on even if the page is destroyed while still shown.
		OtaUpdateManager.getInstance().setShowDialog(true);
	}
	
	@Override
	public <T> void handleMessage(int action, T info) {
		super.handleMessage(action, info);
	}

	/**
	 * On success it rereads the cached version info and refreshes the page; on failure it shows
	 * the installed version as if no update existed.
	 */
	private EventParams.Feedback checkFeedback = new EventParams.Feedback() {

		@Override
		public <T> void processFeedback(int requestType, String requestId, boolean result, T data) {
			Logger.getInstance().debug(TAG, "mCheckFeedback : message = " + requestId + " success = " + result); 
			if (result) {
				versionInfo = (VersionInfo) CoreInitializer.getStorageManager().getMemoryData("com.lib.ota.CHECK_NEW_VERSION_INFO");
				refreshUpdateState();
			} else {
				/** 升级异常 */
				showVersionInfo(false);
			}
		}
	};
	
	/**
	 * Both callbacks only post to handler, so the view changes run on the thread whose Looper the
	 * handler was created with.
	 */
	private OtaUpdateListener downloadListener = new OtaUpdateListener() {

		@Override
		public void onProgressChanged(double progress) {
			handler.sendMessage(handler.obtainMessage(MSG_PROGRESS, progress));
		}

		@Override
		public void onDownloadResult(DownloadStatus status) {
			// Every status is stored, including ones that post no message, so that Enter can later
			// see DOWNLOAD_FALSE_URL_ERR.
			downloadType = status;
			Logger.getInstance().debug(TAG, "OtaDownloadType = " + downloadType);
			if (DownloadStatus.DOWNLOAD_FALSE == status) { // 下载升级包异常
				handler.sendMessage(handler.obtainMessage(MSG_UPDATE_ERROR));
			} else if (DownloadStatus.DOWNLOADED_SUCCESS_FOCUS_INSTALL == status
					|| DownloadStatus.DOWNLOADED_SUCCESS_NORMAL == status) {
				handler.sendMessage(handler.obtainMessage(MSG_INSTALL_CHECK));
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS:
				if (msg.obj != null) {
					// The double progress is cut off to an int, so 57.9 shows as 57.
					int progress = ((Double) msg.obj).intValue();
					showDownloadProgress(progress);
				}
				break;
			case MSG_DOWNLOAD_ERROR:
				if (downloadView.getVisibility() == View.VISIBLE) {
					downloadView.setProgressTxt(R.string.setting_system_update_download_error);
				}
				break;
			case MSG_DOWNLOAD_END:
				if (downloadView.getVisibility() == View.VISIBLE) {
					downloadView.setProgress(100);
					downloadView.setProgressTxt(R.string.setting_system_update_download_end);
				}
				break;
			case MSG_UPDATE_ERROR:
				ToastWidget.makeText(PageManager.getInstance().getTopActivity(), ResManager.getInstance().getString(R.string.setting_system_update_error), ToastWidget.LENGTH_SHORT).show();
				break;
			case MSG_INSTALL_CHECK:
				// Installs only if the progress view is on screen; otherwise a finished download
				// waits until Enter sees a progress of 100.
				if (downloadView != null && downloadView.isShown()) {
					OtaUpdateManager.getInstance().installApk();
					// After a normal update the page returns to the main view and reports code 256
					// to the listener; a forced update keeps the progress view up.
					if(!OtaUpdateManager.getInstance().isForceUpdate()){
						downloadView.setVisibility(View.INVISIBLE);
						settingMainView.setVisibility(View.VISIBLE);
						listener.handleViewManager(getViewManagerId(), 256, null);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * A true argument shows the new version's name and notes. A false one shows the installed
	 * app's version with the built-in release note and moves the main view to scaled margins of
	 * 320 left and 120 top.
	 */
	private void showVersionInfo(boolean isUpdate) {
		String versionDescription = "";
		String releaseNotes = "";
		if (isUpdate) {
			versionDescription = OtaUpdateManager.getInstance().formatVersionName(versionInfo.versionName, versionInfo.versionCode);
			releaseNotes = versionInfo.description;
		} else {
			versionDescription = OtaUpdateManager.getInstance().formatVersionName(SystemInfo.getVersionName(App.instance), SystemInfo.getVersionCode(App.instance));
			releaseNotes = ResManager.getInstance().getString(R.string.release_note);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) settingMainView.getLayoutParams();
			params.leftMargin = ScaleUtil.scale(320);
			params.topMargin = ScaleUtil.scale(120);
			settingMainView.setLayoutParams(params);
		}

		Logger.getInstance().debug(TAG, "showVersionInfo:" + versionDescription + "  releaseNote:" + releaseNotes);
		settingMainView.setData(versionDescription, releaseNotes, isUpdate);
		loadingLayout.setVisibility(View.GONE);
		// The main view is not brought back over a progress view that is showing, so a late check
		// result does not hide the download progress.
		if (downloadView.getVisibility() != View.VISIBLE) {
			settingMainView.setVisibility(View.VISIBLE);
		}
	}

	private void showDownloadProgress(int progress) {
	    Logger.getInstance().debug(TAG, "showDownload Progress : " + progress);
	    this.progress = progress;
	    // Progress that arrives while the progress view is hidden is only stored and not drawn.
	    if (downloadView.getVisibility() == View.VISIBLE) {
		    downloadView.setProgress(progress);
	    }
	}
	
	private void refreshUpdateState() {
		// With no version info nothing changes, and the loading layout stays visible.
		if (versionInfo != null) {
			Logger.getInstance().info(TAG, "isUpdate = " + versionInfo.isUpdate + " updateType = " + versionInfo.updateType);
			// isUpdate 1 means a newer version: the download starts at once with this page as
			// the listener.
			if (versionInfo.isUpdate == 1) {// 有版本更新
				// The listener is set before the download starts so that this download's callbacks
				// reach this page.
				OtaUpdateManager.getInstance().setUpdateListener(downloadListener);
				OtaUpdateManager.getInstance().startManualDownload();
				showVersionInfo(true);
			} else {// 已是最新版本
				showVersionInfo(false);
			}
		}
	}
}
