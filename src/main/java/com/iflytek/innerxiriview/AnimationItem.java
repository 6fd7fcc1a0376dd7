/*
 * Runs queued view animations one at a time. Subclasses supply a view, an Animation, a time limit
 * and the before, end and timeout hooks, while a shared static manager and Handler do the
 * sequencing. The manager calls run(), which fires onAnimationBefore, starts the animation and
 * arms a timeout. The Animation callbacks re-arm or clear that timeout and forward the end to the
 * subclass. If the timeout fires first, TimeoutRunnable cancels the item and calls
 * onAnimationTimeOut. The next queued item starts only once End() reaches the manager.
 */
package com.iflytek.innerxiriview;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;

/**
 * 动画Item 所有动画具体实现类的父类。
 * 
 */
public abstract class AnimationItem implements Animation.AnimationListener {

	/**
	 * 动画执行和管理的接口声明
	 * 
	 */
	public interface IAnimationManage {

		/**
		 * 停止指定动画
		 * 
		 * @param item
		 *            传入AnimaItem
		 */
		void cancelAnimation(AnimationItem item);

		/**
		 * 停止所有动画
		 */
		void doAll();

		/**
		 * 开启指定动画
		 * 
		 * @param item
		 *            传入AnimaItem
		 */
		void startAnimation(AnimationItem item);

	}

	/**
	 * 运行Item的Manage对象
	 */
	static AnimationItemManage mManager = new AnimationItemManage();

	/**
	 * 主Handler
	 */
	static Handler mHandler = new Handler();
	/**
	 * 是否在动画前已被执行过
	 */
	private boolean runedBefore = false;
	/**
	 * Set by doAll on items still waiting in the queue, so that run() ends them at once without
	 * playing the animation.
	 */
	boolean isskipAni = false;

	/**
	 * 获取动画管理的接口
	 */
	public static IAnimationManage getManage() {
		return mManager;
	}

	/**
	 * 子类实现时调用，获取动画的View
	 */
	public abstract View getView();

	/**
	 * 动画时长限制,该功能只保证开启动画到结束动画的触发。
	 * 动画本身的时间需要自己控制，该方法只是说保证当到指定时间动画未结束，则会时间会触发。 动画自身出现的异常之类的问题需要，需要各自实现处理。
	 */
	public abstract long getAnimationTime();

	/**
	 * 动画开始前执行方法<br>
	 * It is called at the start of an animation. 其中主要逻辑处理，主要与界面View的切换相关。
	 */
	public abstract void onAnimationBefore();

	/**
	 * It is called at the end of an animation.
	 */
	public abstract void onAnimationEnd();

	/**
	 * 超时时执行的方法，主要做动画的清理工作
	 */
	public abstract void onAnimationTimeOut();

	/**
	 * 获取View的动画，用于执行动画
	 */
	public abstract Animation getAnimation();

	final void run() {
		mHandler.removeCallbacks(mRunTimeout);
		if (!runedBefore) {
			onAnimationBefore();
		}
		View view = getView();
		Animation animation = getAnimation();
		// A missing or skipped animation still goes through onAnimationEnd(null), so the
		// subclass's end hook runs exactly as it would after a played animation.
		if (animation == null || isskipAni) {
			onAnimationEnd(null);
		} else {
			animation.setAnimationListener(this);
			animation.reset();
			view.startAnimation(animation);
			// The 500 ms post covers an animation that never reports onAnimationStart; once it
			// starts, onAnimationStart replaces this with the item's own limit.
			mHandler.postDelayed(mRunTimeout, 500);// 等待时间
		}

	}

	Runnable mRunTimeout = new TimeoutRunnable(this);

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {

		mHandler.removeCallbacks(mRunTimeout);
		// A time of 0 or less arms no timeout after the start, so only the animation's end
		// callback finishes the item; a time of 300 gives a 310 ms limit.
		if (getAnimationTime() > 0) {
			mHandler.postDelayed(mRunTimeout, getAnimationTime() + 10);// 等待时间
		}

	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		mHandler.removeCallbacks(mRunTimeout);
		onAnimationEnd();
	}

	/**
	 * onAnimationEnd alone does not advance the queue; only this call reaches OnEnd, which
	 * schedules the next item.
	 */
	protected void End() {
		if (mManager != null) {
			mManager.OnEnd();
		}
	}
}
