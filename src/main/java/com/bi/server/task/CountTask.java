/*
 * Chain task that passes its StrategyRow input through unchanged and, when run, ignores it and
 * queues a COUNT trigger with no payload on QueueManager; it always reports success.
 */
package com.bi.server.task;

import com.bi.server.database.DbSchema.StrategyRow;
import com.bi.server.queue.QueueItem;
import com.bi.server.queue.QueueManager;
import com.lib.trans.event.http.EventTask;

public class CountTask extends EventTask {
	static final String TAG = "CountTask";
	private StrategyRow item;

	@SuppressWarnings("unchecked")
	@Override
	public <Params> void inputs(Params object) {
		item = (StrategyRow) object;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <TResult> TResult outputs() {
		return (TResult) item;
	}

	@Override
	public boolean doTask() {
		QueueItem item = new QueueItem();
		item.type = QueueItem.TriggerType.COUNT;
		QueueManager.getInstance().enqueue(item);
		return true;
	}
}
