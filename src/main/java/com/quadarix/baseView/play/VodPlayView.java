/*
 * Embeds a video player in this layout and forwards remote-control keys to it. setPlayData stores
 * the PlayParams and window rectangle and pauses any current player. If the data has no sid it
 * reports onNoPlayData to the HideHistoryListener; otherwise it calls showPlayer. showPlayer
 * creates the player lazily (LivePlayer with the live layout for "live", VodPlayer otherwise) and
 * starts it with startPlay the first time. Later calls reuse it through play(sid). setScale
 * switches between full-screen and windowed by rewriting one shared LayoutParams and the player's
 * window bounds. release discards the player and its views, so the next showPlayer rebuilds both
 * and starts afresh.
 */
package com.quadarix.baseView.play;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.quadarix.data.PlayParams;
import com.quadarix.player.core.LivePlayer;
import com.quadarix.player.core.PlayerController;
import com.quadarix.player.core.SimpleVodPlayerCallback;
import com.quadarix.player.core.VodPlayer;
import com.quadarix.helper.ItemLayout;
import com.quadarix.helper.Logger;
import com.quadarix.helper.ScreenAdapter;
import com.quadarix.kids.R;

public class VodPlayView extends RelativeLayout {
	/**
	 * Default window size, used until setPlayData supplies a PlayRect.
	 */
	private int width = 662;
	private int height = 372;
	private int left;
	private int top;
	private boolean fullScreen = true;
	private PlayParams mediaInfo = null;
	private PlayerController player = null;
	private Context context = null;
	private View playView;
	/**
	 * True until the first startPlay; release sets it back so a rebuilt player is started with
	 * startPlay again.
	 */
	private boolean firstShow = true;
	private boolean playing = false;
	private LayoutParams layoutParams;

	HideHistoryListener listener;

	public VodPlayView(Context context) {
		super(context);
		this.context = context;
	}

	public VodPlayView(Context context, AttributeSet paramAttributeSet) {
		super(context, paramAttributeSet);
		this.context = context;
	}

	public VodPlayView(Context paramContext, AttributeSet paramAttributeSet,
			int paramInt) {
		super(paramContext, paramAttributeSet, paramInt);
		this.context = paramContext;
	}

	private void stopPlayback(String paramString) {
		// The playing flag makes the logger reset and stopPlay happen at most once per start; the
		// flag is cleared even when nothing was playing.
		if (playing) {
			Logger.getInstance().setPlayState(0);
			player.stopPlay(paramString);
		}
		playing = false;
	}

	public void showPlayer() {
		int playViewResId = R.layout.activity_vodplay;
		// Player and inflated view are built only once, until release clears them.
		if (playView == null) {
			// 根据播放的视频类型来确定使用普通视频播放器还是直播Live视频播放器
			if (mediaInfo.contentType.equals("movie") || mediaInfo.contentType.equals("tv")
					|| mediaInfo.contentType.equals("zongyi")
					|| mediaInfo.contentType.equals("comic") || mediaInfo.contentType.equals("kids")
					|| mediaInfo.contentType.equals("jilu")) {
				// The listed on-demand types and, through the final else, every other non-live
				// type all get a VodPlayer.
				player = new VodPlayer();
			} else if (mediaInfo.contentType.equals("live")) {
				// Live content inflates the live layout, as TVPlayActivity does.
				playViewResId = R.layout.activity_liveplay;
				player = new LivePlayer();
			} else {
				player = new VodPlayer();
			}
			player.setCallback(playerCallback);
			// With attachToRoot true the call returns the new RelativeLayout wrapper holding the
			// inflated layout, and that wrapper is what gets added here.
			playView = LayoutInflater.from(context).inflate(playViewResId,
					new RelativeLayout(context), true);
			ScreenAdapter.getInstance(context).adaptView(playView, true);
			addView(playView);
			// Empty hook, called right after the player view is added.
			onLayoutReady();
		}
		if (firstShow) {

			Rect windowRect = new Rect();

			windowRect.left = left;
			windowRect.top = top;
			// Right and bottom are inclusive edges: left 100 with width 662 gives right 761.
			windowRect.right = (left + width - 1);
			windowRect.bottom = (top + height - 1);
			playing = true;
			player.startPlay(context, playView, mediaInfo, windowRect, true);
			firstShow = false;
		} else {
			// On later shows the rectangle is only set if the player has no play window yet.
			if (player.playWindow == null) {
				Rect windowRect = new Rect();

				windowRect.left = left;
				windowRect.top = top;
				windowRect.right = (left + width - 1);
				windowRect.bottom = (top + height - 1);
				player.setPlayRect(windowRect);
			}
			playing = true;
			player.play(mediaInfo.sid);
			// In windowed mode the bounds are re-applied after play; setBounds is passed width and
			// height, not right and bottom.
			if (!fullScreen)
				player.playWindow.setBounds(left, top, width, height);
		}
	}

	/**
	 * 设置播放 信息 与 窗口大小 并 显示播出器
	 * 
	 * @param paramPlayParams
	 * @param paramPlayRect
	 */
	public void setPlayData(PlayParams paramPlayParams,
			PlayRect paramPlayRect) {
		mediaInfo = paramPlayParams;
		// Any existing player is paused before the new data is checked; this does nothing before
		// the first showPlayer.
		resumeOrPause(false);
		// A null PlayParams, or a null or empty sid, leaves the previous window rectangle
		// unchanged and reports onNoPlayData instead.
		if ((mediaInfo == null) || (mediaInfo.sid == null)
				|| (mediaInfo.sid.length() == 0)) {
			if (listener != null) {
				listener.onNoPlayData();
			}
		} else {
			width = paramPlayRect.width;
			height = paramPlayRect.height;
			left = paramPlayRect.left;
			top = paramPlayRect.top;
			showPlayer();
		}
	}

	/**
	 * 设置播放窗口缩放
	 * 
	 * @param isFullScreen
	 */
	public void setScale(boolean isFullScreen) {
		if (player != null) {
			// 标记播放窗口正在进行缩放:全屏 ⇔ 小视屏
			player.scaling = true;
			if (isFullScreen) {
				fullScreen = true;
				Log.i("VodPlayView", "scale -> Largen");
				// The first full-screen call creates match-parent (-1) params and notifies no
				// listener; later calls notify.
				if (layoutParams == null) {
					layoutParams = new LayoutParams(-1, -1);
				} else {
					// Params are reset to match-parent only when they still hold the windowed
					// width.
					if (layoutParams.width == width) {
						layoutParams.width = -1;
						layoutParams.height = -1;
					}
					if (listener != null) {
						listener.onScaleChanged(fullScreen);
					}
				}
				layoutParams.setMargins(0, 0, 0, 0);
				// Full screen sets window bounds to -1 and re-applies the player's current display
				// mode, while windowed mode forces display mode 2.
				player.playWindow.setBounds(-1, -1, -1, -1);
				player.setDisplayMode(player.displayMode, true);
			} else {
				fullScreen = false;
				Log.i("tag", "scale -> Small");
				if (layoutParams == null) {
					layoutParams = new LayoutParams(width, height);
				} else {
					layoutParams.width = width;
					layoutParams.height = height;
				}
				layoutParams.setMargins(left, top, 0, 0);
				if (listener != null) {
					listener.onScaleChanged(fullScreen);
				}
				player.playWindow.setBounds(left, top, width, height);
				player.setDisplayMode(2, true);
			}
			// 动态修改播放主布局的大小达到调整播放窗口的大小
			player.updateLayoutParams(layoutParams);
		}
	}

	/**
	 * 改变播放窗口缩放状态
	 */
	public void toggleScale() {
		// Flips between the two modes using the current fullScreen flag.
		if (!fullScreen)
			setScale(true);
		else
			setScale(false);
	}

	/**
	 * 播放与暂停
	 * 
	 * @param paramBoolean
	 */
	public void resumeOrPause(boolean paramBoolean) {

		if (player != null) {
			// Playback is stopped before start or pause runs, so playing is false after either
			// branch.
			stopPlayback(ItemLayout.exitReason);
			if (paramBoolean)
				player.start(); // 播放
			else
				player.pause(); // 暂停
		}
	}

	/**
	 * 释放播放器并移除播放View
	 */
	public void release() {
		if (player != null) {
			stopPlayback(ItemLayout.exitReason);
			// Clearing player and playView makes the next showPlayer create, inflate and add both
			// again.
			player.release();
			player = null;
			playView = null;
			removeAllViews();
		}
		firstShow = true;
	}

	public void onLayoutReady() {

	}

	/**
	 * Built once per view and handed to each newly created player in showPlayer.
	 */
	SimpleVodPlayerCallback playerCallback = new ClearFocusListener(this);

	/**
	 * 透传按键事件
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Without a player every key is reported as consumed and normal dispatch is skipped.
		boolean result = true;
		if (player == null) {
			return result;
		}
		if (event.getAction() == KeyEvent.ACTION_DOWN) {

			int keyCode = event.getKeyCode();
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:// 返回按键
				player.onBackKey(event);
				break;
			case KeyEvent.KEYCODE_DPAD_UP:// 上方向键
				player.onUpKey(event);
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:// 下方向键
				player.onDownKey(event);
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:// 左方向键
				player.onLeftKey(event);
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:// 右方向键
				Log.i("tag", "KEYCODE_DPAD_RIGHT");
				player.onRightKey(event);
				break;
			case KeyEvent.KEYCODE_DPAD_CENTER:// 中心点按键
			case KeyEvent.KEYCODE_ENTER:// 回车按键
				player.onCenterKey(event);
				break;
			case KeyEvent.KEYCODE_MENU:// MENU按键
				player.onMenuKey(event);
				break;
			}
		} else {

			// Every action other than ACTION_DOWN, such as ACTION_UP, goes to onKeyRelease.
			player.onKeyRelease(event);
		}

		// After the player has seen the key, normal view dispatch decides the return value.
		result = super.dispatchKeyEvent(event);

		return result;
	}

	/**
	 * 获取播放信息：依次为 房间号、在线人数、缓冲进度百分比；前两项任一为 -1 时返回 null
	 * 
	 * @return
	 */
	public int[] getPlayInfo() {
		int[] data = new int[3];
		// Requires a player to exist. With room number 12 and online count -1 the method returns
		// null.
		data[0] = (int) player.getRoomNumber();
		data[1] = (int) player.getOnlineCount();
		data[2] = player.bufferingPercent;
		if ((data[0] == -1) || (data[1] == -1)) {
			return null;
		} else {
			return data;
		}

	}

	/**
	 * 查询窗口是否全屏
	 * 
	 * @return
	 */
	public boolean getScaleMode() {
		// True only when data, player and play window all exist and the fullScreen flag is set.
		return (mediaInfo != null) && (player != null)
				&& (player.playWindow != null) && fullScreen;
	}

	public void setListener(HideHistoryListener listsner) {
		this.listener = listsner;
	}
}
