/*
 * Fires 3000 ms after a send starts. If state is still 1, it moves state to 2 and inserts the
 * events, so a late callback can delete or recover them.
 */
package com.tencent.odk.client.service.dispatch;

import com.tencent.odk.client.utils.Logger;

/**
 *  发送超时的处理器。
 */
class SendTimeoutTask implements Runnable {

	final EventSendTask sender;

	SendTimeoutTask(EventSendTask sender) {
		this.sender = sender;
	}

	@Override
	public void run() {
		if (this.sender.state.compareAndSet(1, 2)) {
			sender.insertEvents(true);
			Logger.debug("send " + sender.eventCount + " event timeout");
		}

	}

}
