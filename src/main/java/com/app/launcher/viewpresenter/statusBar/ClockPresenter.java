/*
 * Pushes the current HH:mm time and the current baby's account info to a ClockListener while the
 * presenter is started. A main-looper Handler re-posts MSG_UPDATE_TIME to itself every 30 seconds,
 * and each tick formats the time from Logger's time provider. onStart begins the ticks and
 * subscribes to BabyLearnManager, which calls onBabyChanged. onPause and onStop cancel pending
 * ticks, and onStop also unsubscribes. Set the listener before onStart or the first pushes are
 * skipped.
 */
package com.app.launcher.viewpresenter.statusBar;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.app.launcher.viewpresenter.base.BasePresenter;
import com.lib.account.BabyLearnManager;
import com.lib.account.MemberTypes.BabyListener;
import com.lib.app.model.DataConstants.AccountInfo;
import com.lib.service.Logger;

import java.text.SimpleDateFormat;

public class ClockPresenter extends BasePresenter implements BabyListener {

	private static final int MSG_UPDATE_TIME = 0;

	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	private ClockListener listener;

	/**
	 * Bound to the main looper, so refreshTime and the listener calls always run on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_TIME:
				refreshTime();
				break;
            default:
                break;
			}
		}
	};

	@Override
	public void onStart() {
		super.onStart();
		refreshTime();
		registerListeners();
	}

	private void registerListeners(){
		BabyLearnManager.getInstance().addBabyListener(this);
		// Pushes the current baby at once instead of waiting for the first change event.
		onBabyChanged();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Clearing every message ends the self-rescheduling tick loop.
		handler.removeCallbacksAndMessages(null);
		BabyLearnManager.getInstance().removeBabyListener(this);
	}

	private void refreshTime() {
		// Dropping any queued tick first keeps exactly one pending, so calling this from onStart
		// while a tick is queued does not start a second loop.
		handler.removeMessages(MSG_UPDATE_TIME);
		if (listener != null) {
			String timeStr = timeFormat.format(Logger.getTimeProvider().getCurrentTime());
			listener.onTimeChanged(timeStr);
		}
		// Reschedules in 30000 ms even when no listener is set, so the loop keeps running until
		// onPause or onStop.
		handler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, 30 * 1000);
	}

	public void setListener(ClockListener listener) {
		this.listener = listener;
	}

	@Override
	public void onBabyChanged() {
		AccountInfo accountInfo = BabyLearnManager.getInstance().getCurrentBaby();
		if (listener != null) {
			listener.onUserInfoChanged(accountInfo);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		handler.removeCallbacksAndMessages(null);
	}

	public interface ClockListener {
		void onTimeChanged(String timeStr);
		void onUserInfoChanged(AccountInfo accout);
	}
}
