/*
 * Shows a volume indicator that maps the system STREAM_MUSIC range onto its own 0–7 scale.
 * Construction inflates the volume layout hidden, scales the bar bitmap to a fixed width, and
 * converts the current system volume to the 0–7 scale. Both setVolume forms update currentVolume,
 * redraw the flag icon and the bar height, convert back to the system scale, write that to the
 * audio stream, and notify the VolumeChangeListener. Each setVolume call first goes through
 * hideDelayed(3000), which posts messages to a VolumeHandler.
 */
package com.quadarix.baseView.play;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quadarix.helper.Logger;
import com.quadarix.helper.ScreenAdapter;
import com.quadarix.kids.R;

import java.io.InputStream;

public class VolumeControlView extends RelativeLayout {

	View volumeView;

	private ImageView blueBar;
	private ImageView flagView;
	private AudioManager audioManager;// 音频管理器
	/**
	 * Position on the 0–maxVolume scale; it can differ from the system volume because both
	 * conversions round down.
	 */
	int currentVolume = 0;// 当前音量
	private int maxVolume = 7;
	private boolean muted = false;// 是否静音

	VolumeChangeListener listener;

	public VolumeControlView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	public VolumeControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public VolumeControlView(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		volumeView = LayoutInflater.from(getContext()).inflate(R.layout.layout_volume,null);
		addView(volumeView);

		volumeView.setVisibility(View.INVISIBLE);
		initBar();

		audioManager = (AudioManager) getContext().getSystemService(
				Context.AUDIO_SERVICE);
		int systemMax = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int systemVolume = audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Example: system max 15 and system volume 10 give floor(7 / 15 × 10) = floor(4.67) = 4.
		currentVolume = (int) Math
				.floor(maxVolume / (systemMax * 1.0f) * systemVolume);
		updateVolumeView();

		ScreenAdapter.getInstance(getContext()).adaptLayout(this);
	}
	
	public void updateVolumeView(){
		if (currentVolume == 0) {
			flagView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.play_control_volno));
		} else {
			flagView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.play_control_volon));
		}
		android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) blueBar
				.getLayoutParams();
		// Bar height is a fraction of 216 unscaled pixels: volume 3 gives (int)(216 × 3/7) = 92,
		// less the 10 below = 82, with bottom padding 216 − 82 − 1 = 133 before scaling.
		int volumeHeight = (int) (216 * (currentVolume / (maxVolume * 1.0f)));
		// Levels 3 to 6 are lowered by fixed amounts; levels 0, 1, 2 and 7 keep the proportional
		// height.
		if (currentVolume == 6) {
			volumeHeight -= 30;
		}
		if (currentVolume == 5) {
			volumeHeight -= 25;
		}
		if (currentVolume == 4) {
			volumeHeight -= 10;
		}
		if (currentVolume == 3) {
			volumeHeight -= 10;
		}
		Logger.debug("VolumeControlView", "volumeHeight:" + volumeHeight);
		params.height = ScreenAdapter.scale(volumeHeight);
		blueBar.setPadding(0, 0, 0, ScreenAdapter.scale(216 - volumeHeight - 1));
		blueBar.setLayoutParams(params);
	}

	public void hideDelayed(int delay) {
		// Pending what=1 messages are removed first, so repeated calls restart the delay instead
		// of stacking; a what=0 message is sent at once.
		handler.removeMessages(1);
		handler.sendEmptyMessage(0);
		Message message = new Message();
		message.what = 1;
		handler.sendMessageDelayed(message, delay);
	}

	private Handler handler = new VolumeHandler(this);

	public void initBar() {
		blueBar = (ImageView) volumeView.findViewById(R.id.iv_volume_blue);
		InputStream inputStream = getResources().openRawResource(
				R.drawable.volume_bg2);
		Bitmap m = BitmapFactory.decodeStream(inputStream);
		float k = 0;
		int width = m.getWidth();
		int height = m.getHeight();
		// The uniform factor k makes the bitmap's width equal the scaled 140 pixels while keeping
		// its aspect ratio.
		k = ScreenAdapter.scale(140) / (float) width;
		Matrix matrix = new Matrix();
		matrix.postScale(k, k);
		Bitmap bm = Bitmap.createBitmap(m, 0, 0, width, height, matrix, true);
		blueBar.setImageBitmap(bm);

		flagView = (ImageView) volumeView.findViewById(R.id.volume_flag);
	}

	public int getCurrentVolume() {
		int systemMax = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int systemVolume = audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Recomputed from the system stream on each call without updating currentVolume; the int
		// cast truncates, so it matches the floor used at construction.
		int playerCurrentVolume = (int) (maxVolume / (systemMax * 1.0f) * systemVolume);
		return playerCurrentVolume;
	}

	public void setListener(VolumeChangeListener listener) {
		this.listener = listener;
	}

	// 设置音量
	public void setVolume(int volume) {

		hideDelayed(3000);

		// 获取系统音量最大值
		int systemMax = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		// 播放器当前音量到系统音量的映射转换
		currentVolume = volume;
		// The volume is not clamped here. Example with system max 15: volume 4 gives (int)(15 / 7
		// × 4) = (int)8.57 = 8, and reading 8 back gives (int)(7 / 15 × 8) = 3.
		int systemCurrentVolume = (int) (systemMax / (maxVolume * 1.0f) * volume);
		updateVolumeView();
		// 立刻修改系统音量值
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
				systemCurrentVolume, 0);
		if (listener != null) {
			listener.onVolumeChanged(currentVolume);
		}
	}

	// 设置音量(加1或者减1)
	public void setVolume(boolean isUp) {

		// 获取系统音量最大值
		int systemMax = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		hideDelayed(3000);
		// Only adjusts the volume when muted is false.
		if (!muted) {

			// 播放器音量范围 [0 - 7]
			if (isUp) {
				// Steps are clamped to the range 0 to maxVolume, so pressing up at 7 or down at 0
				// rewrites the same value.
				currentVolume += 1;
				if (currentVolume > maxVolume) {
					currentVolume = maxVolume;
				}
			} else {
				currentVolume -= 1;
				if (currentVolume <= 0) {
					currentVolume = 0;
				}
			}
			updateVolumeView();
			// Example with system max 15: volume 5 gives floor(15 / 7 × 5) = floor(10.71) = 10.
			int systemCurrentVolume = (int) Math.floor(systemMax / (maxVolume * 1.0f) * currentVolume);
			Logger.debug("VolumeControlView","currentVolume:" + currentVolume+ " systemCurrentVolume:" + systemCurrentVolume);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					 systemCurrentVolume, 0);
			if (listener != null) {
				listener.onVolumeChanged(currentVolume);
			}
		}
	}
}
