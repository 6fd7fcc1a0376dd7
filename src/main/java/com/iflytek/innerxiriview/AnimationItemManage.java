/*
 * Sequences AnimationItems strictly one at a time. When idle, startAnimation runs an item at once;
 * otherwise it appends the item to the static queue. OnEnd posts NextItemRunnable to pull the next
 * item. The running flag, current item and queue are static and shared with NextItemRunnable and
 * TimeoutRunnable, which all run through the shared Handler.
 */
package com.iflytek.innerxiriview;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

class AnimationItemManage implements AnimationItem.IAnimationManage {

	/**
	 * Item之间正常切换的间隔
	 */
	private static final int ANIMATION_PADDING = 5;
	/**
	 * 未执行的队列
	 */
	static Queue mViewQueue = new LinkedBlockingQueue();
	/**
	 * 是否有Item被执行
	 */
	static boolean mIsrunning = false;

	/**
	 * 执行状态的Item
	 */
	static AnimationItem mCurrentItem = null;

	private static Runnable mRun = new NextItemRunnable();

	/**
	 * Item动画执行结束。
	 */
	public void OnEnd() {
		mCurrentItem = null;
		// Removing first keeps repeated OnEnd calls from launching two next items; the next item
		// then runs on a later message after ANIMATION_PADDING ms rather than inside the caller.
		AnimationItem.mHandler.removeCallbacks(mRun);
		AnimationItem.mHandler.postDelayed(mRun, ANIMATION_PADDING);
	}

	/**
	 * 外部停止动画的调用方法。
	 */
	public void cancelAnimation(AnimationItem item) {
		item.getView().clearAnimation();
		// getAnimation is called more than once, so it must return the same instance for cancel
		// and reset to affect one object.
		if (item.getAnimation() != null) {
			item.getAnimation().cancel();
			item.getAnimation().reset();
		}
		mViewQueue.remove(item);
		// Cancelling leaves mCurrentItem and mIsrunning unchanged; the queue only moves on through
		// OnEnd.
		if (item == mCurrentItem) {
			AnimationItem.mHandler.removeCallbacks(mCurrentItem.mRunTimeout);
		}
	}

	@Override
	public void doAll() {
		// Queued items are not removed: they still run in turn but, flagged to skip, end
		// immediately without animating.
		AnimationItem[] array = (AnimationItem[]) mViewQueue.toArray(new AnimationItem[0]);
		for (int i = 0; i < array.length; i++) {
			AnimationItem item = array[i];
			item.isskipAni = true;
		}
		if (mCurrentItem != null) {
			AnimationItem.mManager.cancelAnimation(mCurrentItem);
			mCurrentItem.onAnimationTimeOut();
		}
	}

	@Override
	public void startAnimation(AnimationItem mCurrentItem) {
		if (mIsrunning) {
			mViewQueue.add(mCurrentItem);
		} else {
			mIsrunning = true;
			// The parameter shadows the static field, so the class name is needed here.
			AnimationItemManage.mCurrentItem = mCurrentItem;
			mCurrentItem.run();
		}
	}

}
