/*
 * Uncaught-exception handler that marks StatController as crashed. For the first crash only, it
 * stores an AUTO_EXCEPTION ErrorEvent directly in the SQLite store when automatic exception
 * capture is on. It then forwards the throwable to the handler it replaced.
 */
package com.tencent.odk.client.service.dispatch;

import android.content.Context;

import com.tencent.odk.StatConfig;
import com.tencent.odk.client.storage.EventSqliteDao;
import com.tencent.odk.client.service.event.ErrorEvent;
import com.tencent.odk.client.service.event.ErrorType;
import com.tencent.odk.client.utils.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 *  具体处理崩溃和当前程序第一次出错信息的地方。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private Context context;

	private Thread.UncaughtExceptionHandler defaultHandler;

	/**
	 * Guards against re-entry. Only the call that wins compareAndSet records and forwards; later
	 * crashes, including one thrown while handling, only set crashed.
	 */
	private AtomicBoolean crashing = new AtomicBoolean(false);

	public CrashHandler(Context ctx, Thread.UncaughtExceptionHandler defaultHandler) {
		this.context = ctx;
		this.defaultHandler = defaultHandler;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StatController manager = StatController.getInstance(context);
		// This is set before the guard, so EventSendTask sees crashed on every crash and inserts
		// events before sending them.
		manager.crashed = true;
		if (crashing.compareAndSet(false, true)) {
			//处理发送逻辑
			if(StatConfig.isAutoExceptionCaught()){
				try {
					ErrorEvent e = new ErrorEvent(context,
							ErrorType.AUTO_EXCEPTION, ex.getMessage(), ex,
							thread);
					String jsonStringEx = e.toJson();
					
					EventSqliteDao store = EventSqliteDao
							.getInstance(context);
					
					// The event goes straight to the database instead of the in-memory cache,
					// which would not survive the process ending.
					store.insertException(jsonStringEx);
				} catch (Throwable ec) {
					Logger.error(ec.getMessage(), ec);
				}
			} else {
				Logger.notice("crash happened, but ODK AutoExceptionCaught is desable.");
			}

			// Skipping another CrashHandler keeps the throwable from being passed into a second
			// instance of this handler.
			if (defaultHandler != null && !(defaultHandler instanceof CrashHandler)) {
				defaultHandler.uncaughtException(thread, ex);
			}
		}
	}
}
