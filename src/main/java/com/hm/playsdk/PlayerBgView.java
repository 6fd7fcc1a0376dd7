/*
 * An image view that keeps its own focus frame transparent and forwards the focus look to a linked
 * PlayerView. The real FocusParams given to setFocusParams are stored, while the base class is
 * handed only the transparent set. During focus fade animations the fade progress is recorded.
 * Each postDrawerAndItem then pushes an interpolated alpha, the stored drawable and the padding to
 * the PlayerView. A click asks the PlayerView to switch scale mode on.
 */
package com.hm.playsdk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusItem;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.focus.animation.BaseFocusDrawer;
import com.lib.view.widget.NetFocusImageView;
import com.hm.playsdk.define.PlayDefine;

/**
 * 播放器背景视图，焦点框状态交给PlayerView绘制，点击时进入全屏
 */
public class PlayerBgView extends NetFocusImageView implements View.OnClickListener{

	private PlayerView playerView;
	private FocusParams baseFocusParams;
	private FocusParams focusParams;
	private float fadeProgress;

	public PlayerBgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public PlayerBgView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public PlayerBgView(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		setFocusable(true);
		clearFocusDrable();
		setOnClickListener(this);

	}

	protected void clearFocusDrable(){
		// Both parameter sets start with a transparent drawable and zero padding, so nothing
		// visible is drawn before real params arrive.
		baseFocusParams = new FocusParams(1f, 1f, 0, 0);
		baseFocusParams.setFocusDrawable(new FocusDrawable(new ColorDrawable(Color.TRANSPARENT)));
		setFocusPadding(0, 0, 0, 0);
		focusParams = new FocusParams(1f, 1f, 0, 0);
		focusParams.setFocusDrawable(new FocusDrawable(new ColorDrawable(Color.TRANSPARENT)));
	}

	public void setPlayerView(PlayerView view){
		playerView = view;
	}

	@Override
	public void setFocusParams(FocusParams params) {
		focusParams = params;
		super.setFocusParams(baseFocusParams);
	}

	@Override
	public void setFocusPadding(Rect rect) {
		super.setFocusPadding(rect);
	}

	@Override
	public void onDrawFadeInAnimation(int position, int duration) {
		super.onDrawFadeInAnimation(position, duration);
		// Position over duration, for example 150 of 300 ms gives 0.5. Float division means a zero
		// duration yields NaN or infinity rather than an exception.
		fadeProgress = (float)position / duration;
	}

	@Override
	public void postDrawerAndItem(BaseFocusDrawer drawer, FocusItem item) {
		super.postDrawerAndItem(drawer, item);
		if(playerView != null && item != null ){
			if(focusParams != null){
				float alpha = 0;
				if(focusParams != null) {
					// Linear interpolation from translateX to translateY: with 0.2 and 1.0 at
					// progress 0.5, the alpha is 0.2 + 0.8 * 0.5 = 0.6.
					alpha = focusParams.getTranslateX() + (focusParams.getTranslateY() - focusParams.getTranslateX()) * fadeProgress;
				}
				playerView.setFocusStatus(alpha,  focusParams.getFocusDrawable(), getPaddingRect());
			}
		}
	}

	@Override
	public void onDrawFadeOutAnimation(int position, int duration) {
		super.onDrawFadeOutAnimation(position, duration);
		fadeProgress = (float)position / duration;
	}

	public void clearPlayerView(){
		playerView = null;
	}

	@Override
	public void onClick(View v) {
		if(playerView != null){
			playerView.setPlayStatus(PlayDefine.PLAY_STATUS.SET_SCALEMODE, true);
		}
	}
}
