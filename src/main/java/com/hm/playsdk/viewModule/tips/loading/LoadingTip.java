/*
 * Drives the loading indicator. Attaching builds a LoadingView placed by the player's rect, and
 * showing starts a one-second handler loop that pushes the play params' last position into the
 * view as its speed readout. Visibility is gated by flags: show sets bit 1, resume can set or
 * clear other bits, and the tip shows only while flags equals exactly 1. Hiding, and flag changes
 * that break readiness, cancel pending handler messages; destroy does the same and also drops the
 * handler, so the loop cannot restart.
 */
package com.hm.playsdk.viewModule.tips.loading;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;

import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.util.PlayUtil;
import com.hm.playsdk.viewModule.ViewMessageSender;
import com.hm.playsdk.viewModule.tips.AbstractTipModule;

public class LoadingTip extends AbstractTipModule<LoadingView> {
	private static final int MSG_UPDATE_SPEED = 0;

	public LoadingTip() {
		super("loading");
	}

	private void requestFocus() {
		if (target != null) {
			// Falls back to 0 if reading the play params throws.
			long speed = 0L;
			try {
				speed = PlayInfoCenter.getPlayParams().getLastPosition();
			} catch (Exception e) {

			}
			target.setSpeed(speed);
			
			// Reschedules itself only in states 1 and 2, so the readout refreshes once a second
			// until the state changes or the messages are removed.
			if ((state == 1 || state == 2) && speedHandler != null) {
				speedHandler.sendEmptyMessageDelayed(0, 1000);
			}
		}
	}

	/**
	 * Created without a looper argument, so it runs on the looper of the thread that constructs
	 * this tip.
	 */
	private Handler speedHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_UPDATE_SPEED:
				requestFocus();
				break;
			}

			super.handleMessage(msg);
		}

	};

	@Override
	public void attach(Context context, RelativeLayout parent, int index) {
		target = new LoadingView(context, PlayInfoCenter.getPlayData().getRect());
		super.attach(context, parent, index);
	}

	@Override
	public void show(Object obj) {
		// Example: flags 0 becomes 1 and the tip shows; if an earlier resume(2) left flags at 2,
		// they become 3 and show does nothing.
		flags |= 1;
		if (isReady(flags)) {
			super.show(obj);
			requestFocus();
		}
	}

	@Override
	public int getLayer() {
		return 10;
	}

	@Override
	public void hide(Object obj) {
		if (speedHandler != null) {
			speedHandler.removeCallbacksAndMessages(null);
		}
		super.hide(obj);
		// An Integer 0 resets all flags, and any other Integer leaves them unchanged; neither path
		// calls updateFlags.
		if (obj instanceof Integer) {
			boolean result = false;
			result = ((Integer) obj) == 0 ? true : false;
			if (result) {
				flags = 0;
			}
			return;
		}
		// Clears bit 1, so flags can no longer equal 1; updateFlags then hides again and sets
		// state 5.
		updateFlags(-1);
	}

	@Override
	public void destroy() {
		super.destroy();
		resetFlags();
		if (speedHandler != null) {
			speedHandler.removeCallbacksAndMessages(null);
			speedHandler = null;
		}
	}

	@Override
	public void resume(Object obj) {
		super.resume(obj);
		if (obj != null && (obj instanceof Integer)) {
			updateFlags((Integer) obj);
		}
	}

	private int flags;

	@Override
	public void onRectChanged(boolean isFull, Rect bounds) {
		target.setBounds(isFull ? null : bounds);
	}

	// Positive values set flag bits, negative values clear them.
	private void updateFlags(Integer flag) {
		// Zero takes the clear branch, where ~0 keeps every bit, so flags stay unchanged. Example:
		// flags 3 with -2 gives 3 & ~2 = 1, which is ready and sends showLoadingTip(true).
		if (flag.intValue() > 0)
			flags = flags | flag.intValue();
		else
			flags = flags & ~(-flag.intValue());
		if (isReady(flags))
			ViewMessageSender.showLoadingTip(true);
		else {
			if (speedHandler != null) {
				speedHandler.removeCallbacksAndMessages(null);
			}
			super.hide(null);
			state = 5;
		}
	}

	private boolean isReady(int flags) {
		PlayUtil.releaseLog("loading_flag", Integer.toBinaryString(flags));
		// Any extra bit, or a missing bit 1, keeps the tip hidden.
		return flags == 1;
	}

	public void resetFlags() {
		flags = 0;
	}
}
