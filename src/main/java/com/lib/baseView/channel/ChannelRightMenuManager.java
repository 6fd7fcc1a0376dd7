/*
 * Slides a DeleteMenuView in and out at the right edge of the container. Show and hide requests
 * come from setData or from handleMessage with a Boolean, and are posted to menuHandler. On the
 * first show the handler creates and adds the menu; after that it only re-animates it.
 * MenuAnimator moves translationX between 0 and 380 by reposting itself each frame while its
 * TimeAnimation runs. The menu's buttons hide it and report ACTION_SHOW or ACTION_HIDE to the
 * registered listener.
 */
package com.lib.baseView.channel;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.telvino.lib.uisdk.a.CubicBezierInterpolator;
import com.telvino.lib.uisdk.b.AbstractAnimation;
import com.telvino.lib.uisdk.b.TimeAnimation;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.lib.baseView.channel.view.DeleteMenuView;
import com.lib.common.R;
import com.lib.trans.page.bus.BasePage;

/**
 * 部分频道中右方的菜单功能通过这个类实现，菜单功能的具体实现在DeleteMenuView中，
 * 该类的主要作用是封装菜单的一些交互逻辑，比如显示与隐藏，与外部的交互，比如点击“删除”按钮后范围删除的接口
 */
public class ChannelRightMenuManager<T> extends BasePage {
	public static final int ACTION_SHOW = 1024;
	/**
	 * Equals 1040, so it is distinct from ACTION_SHOW.
	 */
	public static final int ACTION_HIDE = ACTION_SHOW+16;

	private DeleteMenuView menuView;
	private FocusManagerLayout containerLayout;

	private MenuAnimator menuAnimator;

	@Override
	public void bindView(View view) {
		super.bindView(view);
		containerLayout = (FocusManagerLayout)view;
		menuAnimator = new MenuAnimator();
	}

	@Override
	public <T> void setData(T t) {
		if(menuView == null){
			menuHandler.sendEmptyMessage(MSG_SHOW);
		}else{
			menuHandler.sendEmptyMessage(MSG_SHOW_WITHOUT_ADD);
		}
	}

	/****************************菜单的显示和隐藏功能*****************************************************/
	private final static int MSG_SHOW = 0;
	private final static int MSG_SHOW_WITHOUT_ADD = 1;
	private final static int MSG_HIDE = 2;
	@Override
	public <T> void handleMessage(int key, T t) {
		super.handleMessage(key, t);
		// t must be a Boolean. A null or a different type throws at the cast or during unboxing.
		boolean show = (Boolean)t;
		if(show){
			if(menuView == null){
				menuHandler.sendEmptyMessage(MSG_SHOW);
			}else{
				menuHandler.sendEmptyMessage(MSG_SHOW_WITHOUT_ADD);
			}
		}else{
			menuHandler.sendEmptyMessage(MSG_HIDE);
		}
	}

	/**
	 * A Handler built without a Looper binds to the looper of the thread that creates this page,
	 * so every request runs later on that thread.
	 */
	private Handler menuHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case MSG_SHOW:
					showMenu();
					break;
				case MSG_SHOW_WITHOUT_ADD:
					// The menu already exists here, so it is only slid in again and focused.
					menuAnimator.show();
					menuView.requestFocus();
					break;
				case MSG_HIDE:
					menuAnimator.hide();
					break;
			}
		}
	};

	private void showMenu(){
		menuView = new DeleteMenuView(containerLayout.getContext());
		menuView.setBackgroundResource(R.color.black);
		menuView.setMenuClickListener(menuCallback);
		// The width of 380 matches menuWidth in MenuAnimator. Translating by 380 starts the menu
		// fully off the right edge.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(380,
				ViewGroup.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.RIGHT;
		menuView.setTranslationX(380);
		containerLayout.addView(menuView,params);

		// The slide starts 32 ms after the view is added, while focus is requested at once.
		menuView.postDelayed(new Runnable() {
			@Override
			public void run() {
				menuAnimator.show();
			}
		}, 32);
		menuView.requestFocus();
	}

	private void hideMenu(){
		notifyHidden();
	}

	private final DeleteMenuView.MenuClickListener menuCallback = new DeleteMenuView.MenuClickListener() {
		@Override
		public void onCancel() {
			menuAnimator.hide();
		}

		@Override
		public void onDelete(boolean forceDelete) {
			menuAnimator.hide();
			if(forceDelete){
				notifyShown();
			}else{
				hideMenu();
			}
		}
	};

	private void notifyShown(){
		listener.handleViewManager(getViewManagerId(), ACTION_SHOW,null);
	}

	private void notifyHidden(){
		listener.handleViewManager(getViewManagerId(), ACTION_HIDE,null);
	}

	private class MenuAnimator implements Runnable{
		/**
		 * show sets this to true and hide sets it to false. It selects which progress value run
		 * turns into a translation.
		 */
		private boolean closing = false;
		/**
		 * Despite its name, this runnable calls show. showDelayed posts it, and hide removes it so
		 * that a pending delayed show cannot reopen the menu.
		 */
		Runnable hideRunnable = new Runnable() {
			@Override
			public void run() {
				MenuAnimator.this.show();
			}
		};

		private float menuWidth = 380f;

		private Interpolator enterInterpolator = new CubicBezierInterpolator(0.48f,0.46f,0.59f,1f);
		private Interpolator exitInterpolator = new CubicBezierInterpolator(0.53f,0.33f,0.35f,0.97f);
		
		private AbstractAnimation progressAnimator = new TimeAnimation(200,exitInterpolator,enterInterpolator);

		@Override
		public void run() {
			// Reposts itself each frame until the animation finishes. A progress value p becomes
			// p*380 px: 0.25 gives a translationX of 95.
			if(!progressAnimator.getFinished()){
				float value;
				if(closing){
					value = 1- progressAnimator.getForwardValue();
					value = value * menuWidth;
				}else{
					value = progressAnimator.getBackwardValue();
					value = value * menuWidth;
				}
				menuView.setTranslationX(value);
				menuView.post(this);
			}
		}

		public void show() {
			closing = true;
			startAnimation();
		}

		public void hide() {
			// Before the first show there is no menu, so hide does nothing.
			if(menuView == null){
				return;
			}
			menuView.removeCallbacks(hideRunnable);
			closing = false;
			startAnimation();
		}

		private void startAnimation(){
			// A running animation is marked finished so that start() restarts it from the
			// beginning.
			if(progressAnimator.getStarted()){
				progressAnimator.setFinished(true);
			}
			progressAnimator.start();
			menuView.post(this);
		}

		public void showDelayed(int delayTime){
			menuView.postDelayed(hideRunnable, delayTime);
		}
	}
}
