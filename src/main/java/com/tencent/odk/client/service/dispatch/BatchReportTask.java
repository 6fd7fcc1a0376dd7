/*
 * Callback for a batch send of stored events. It times the request from the moment the callback is
 * created and reports the outcome to SendMonitor. On failure the events are passed to
 * EventSqliteDao.recoverySendingEvents. On success they are removed with deleteSentEvents.
 */
package com.tencent.odk.client.service.dispatch;

import android.content.Context;

import com.tencent.odk.client.storage.EventSqliteDao;
import com.tencent.odk.client.monitor.SendMonitor;
import com.tencent.odk.client.utils.SystemUtils;

import java.util.List;

import org.json.JSONObject;

/**
 *  批量发送时，发送结果处理回调。
 */
public class BatchReportTask extends SendCallback {

	private List events;
	/**
	 * This is set when the callback is created, so the measured cost includes any delay before the
	 * request starts.
	 */
	private long startTime = System.nanoTime();

	public BatchReportTask(Context context, List events) {
		super(context, "bath send", events.size());
		this.events = events;
	}

	@Override
	public void onFailure(int code) {
		// The nanosecond difference is converted to milliseconds and narrowed to int.
		int costInMs = (int) SystemUtils.nanosToMillis(System.nanoTime() - startTime);
		SendMonitor.batchSendFailed(context, events.size(), code, costInMs);

		EventSqliteDao.getInstance(context).recoverySendingEvents(events);
	}

	@Override
	public void onSuccess(JSONObject data) {
		int costInMs = (int) SystemUtils.nanosToMillis(System.nanoTime() - startTime);
		SendMonitor.batchSendSucceeded(context, events.size(), costInMs);

		EventSqliteDao store = EventSqliteDao.getInstance(context);
		store.deleteSentEvents(events);

	}

}
