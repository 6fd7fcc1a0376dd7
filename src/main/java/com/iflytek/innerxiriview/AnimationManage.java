/*
 * Plays ValueAnimators one after another from a static queue. startAnimation starts an animator at
 * once when idle or queues it. The caller must pass each finished animator to OnEnd, which starts
 * the next one or clears the running flag. Nothing here attaches listeners, so the queue only
 * advances when OnEnd is wired in by the caller.
 */
package com.iflytek.innerxiriview;

import android.animation.Animator;
import android.animation.ValueAnimator;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 动画逻辑的另一种实现，按队列依次执行ValueAnimator。
 *
 */
public class AnimationManage {

	private static AnimationManage mManager = new AnimationManage();
	private static Queue<ValueAnimator> mViewQueue = new LinkedBlockingQueue<ValueAnimator>();
	private static boolean mIsrunning = false;

	private static ValueAnimator mCurrentItem = null;

	public static AnimationManage getManage() {
		return mManager;
	}

	public boolean IsRunning() {
		return mIsrunning;
	}

	public void OnEnd(Animator animaItem) {
		// Ends reported for any animator other than the current one are ignored.
		if (animaItem == mCurrentItem) {
			mCurrentItem = null;
			ValueAnimator item = mViewQueue.poll();
			mCurrentItem = item;
			if (item != null) {
				item.start();
			} else {
				mIsrunning = false;
			}
		}
	}

	public void startAnimation(ValueAnimator mCurrentItem) {
		if (mIsrunning) {
			mViewQueue.add(mCurrentItem);
		} else {
			mIsrunning = true;
			AnimationManage.mCurrentItem = mCurrentItem;
			mCurrentItem.start();
		}
	}

}
