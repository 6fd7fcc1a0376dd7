/*
 * Posted by OnEnd: runs the next queued item, or marks the manager idle when the queue is empty.
 */
package com.iflytek.innerxiriview;

final class NextItemRunnable implements Runnable {

	@Override
	public void run() {
		AnimationItem item = (AnimationItem) AnimationItemManage.mViewQueue.poll();
		AnimationItemManage.mCurrentItem = item;
		if (item != null) {
			item.run();
		} else {
			AnimationItemManage.mIsrunning = false;
		}
	}

}
