/*
 * Fires when an item overruns its limit: cancels its animation through the manager, then calls its
 * timeout cleanup.
 */
package com.iflytek.innerxiriview;

class TimeoutRunnable implements Runnable {
	final AnimationItem owner;

	TimeoutRunnable(AnimationItem owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		AnimationItem.mManager.cancelAnimation(owner);
		owner.onAnimationTimeOut();
	}

}
