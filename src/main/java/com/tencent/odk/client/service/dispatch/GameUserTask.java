/*
 * Runs on the controller's single scheduler thread, where StatController.reportGameUser queues it
 * after rejecting a null user, and hands the built event to recordEvent, which routes it by
 * network state and report strategy.
 */
package com.tencent.odk.client.service.dispatch;

import com.tencent.odk.StatGameUser;
import com.tencent.odk.client.b.ExceptionReportManager;
import com.tencent.odk.client.service.event.GameUserEvent;
import com.tencent.odk.client.utils.Logger;

/**
 * Records a game-user event only after start and only when the account is non-empty. The
 * serialized JSON is used as the event id.
 */
class GameUserTask implements Runnable {
	final StatGameUser	gameUser;
	final StatController	controller;

	GameUserTask(StatController controller, StatGameUser gameUser) {
		this.controller = controller;
		this.gameUser = gameUser;
	}

	@Override
	public void run() {
		// Before start the task does nothing, so the report is dropped and not retried later.
		if (controller.started.get()) {
			try {
				if (gameUser.getAccount() != null
						&& gameUser.getAccount().length() > 0) {
					GameUserEvent e = new GameUserEvent(
							controller.appContext, gameUser);
					String json = e.toJson();
					controller.recordEvent(json,
							e.getType());
				} else {
					Logger.error("The "
							+ "account of gameUser on StatService.reportGameUser() "
							+ "can not be null or empty!");
				}
			} catch (Throwable e) {
				// Any failure while building or recording the event is logged and reported under
				// code 8001, and is not rethrown.
				Logger.exception(
						"reportGameUser", e);
				ExceptionReportManager.getInstance(
						controller.appContext)
						.reportExceptionSimple(e,
								8001,
								"reportGameUser " + e.toString());
			}
		}
	}
}
