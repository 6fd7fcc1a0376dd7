/*
 * Runs the one-time startup for StatController and decides whether it may accept events. It opens
 * the private preferences, optionally rolls the per-user sampling decision, opens the event
 * database and registers the network listener. It then records baseline traffic counters,
 * initialises the repositories, fetches user ids, starts a session and sets started to true. An
 * exception before that point leaves started false, so the tasks that check started skip their
 * work. Stored events are sent at once only when there is a connection and the strategy is
 * APP_LAUNCH.
 */
package com.tencent.odk.client.service.dispatch;

import android.content.Context;
import android.content.SharedPreferences.Editor;

import com.tencent.odk.OdkStatReportStrategy;
import com.tencent.odk.StatConfig;
import com.tencent.odk.client.storage.EventSqliteDao;
import com.tencent.odk.client.b.ExceptionReportManager;
import com.tencent.odk.client.repository.AppRepository;
import com.tencent.odk.client.repository.ConfigRepository;
import com.tencent.odk.client.repository.ReportLimits;
import com.tencent.odk.client.utils.Logger;
import com.tencent.odk.client.utils.SystemUtils;

import java.util.Random;

/**
 *  初始化处理器。
 */
class InitTask implements Runnable {

	final StatController manager;

	InitTask(StatController manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		try {
			String app = ConfigRepository.getPrefsPrefix(StatController.appContext);
			// The "stat" key used by the sampling methods lives in these preferences, so prefs
			// must be set before checkStatisticsEnabled runs.
			manager.prefs = StatController.appContext.getSharedPreferences(app
					+ "odk_pri_pre_db", Context.MODE_PRIVATE);

			// 如果开启了上报开关，则表示用户数据可能需要上传。
			if (StatConfig.isEnableStatisticsEventReport()) {
				// When the switch is off, eventReportEnabled keeps whatever value it already had.
				manager.eventReportEnabled = this.checkStatisticsEnabled();
			}

			// 初始化事件数据库
			EventSqliteDao.getInstance(StatController.appContext);

			// 监听网络状态
			NetworkInfo2 net = NetworkInfo2.getInstance(StatController.appContext);
			// Network changes are reported to the controller's callbackListener.
			net.setListener(manager.callbackListener);

			// 设置基础流量信息
			manager.baseWifiBytes = SystemUtils.getWlanTotalFlow(StatController.appContext);
			manager.baseMobileBytes = SystemUtils.getMobileTotalFlow(StatController.appContext);
			Logger.debug("app start total mobile flow is " + manager.baseMobileBytes
					+ " wififlow is " + manager.baseWifiBytes);

			// 初始化各仓库实例
			AppRepository.init(StatController.appContext);
			ConfigRepository.init(StatController.appContext);
			ReportLimits.init(StatController.appContext);

			// userFetchTask runs directly on this thread rather than being scheduled, so it
			// finishes before newSession is called.
			manager.userFetchTask.run();

			// 设置会话
			manager.sessionManager.newSession(false, System.currentTimeMillis());

			Logger.info("init completed, appkey is "
					+ AppRepository.getAppKey(StatController.appContext) + " channel is "
					+ AppRepository.getInstallChannel(StatController.appContext) + 
					" , sdk version is 5.1.9.008 report strategy : " + StatConfig.getReportStrategy(StatController.appContext));

			// Set only after every step above has succeeded; the catch block sets it back to
			// false.
			manager.started.set(true);
			if(net.isConnected() && StatConfig.getReportStrategy(StatController.appContext) == OdkStatReportStrategy.APP_LAUNCH){
				EventSqliteDao dao = EventSqliteDao.getInstance(StatController.appContext);
				dao.sendStoredEvents();
			}
		} catch (Exception e) {
			Logger.error("init", e);
			Logger.warn("init failed, odk will be disabled");
			ExceptionReportManager r = ExceptionReportManager
					.getInstance(StatController.appContext);
			r.reportExceptionSimple(e,
					1001,
					"init " + e.toString());
			manager.started.set(false);
		}

	}

	/**
	 * Decides whether this user is sampled. If shouldResend is true, the decision is rolled again.
	 * Otherwise the stored "stat" value is used: -1 (absent) triggers a roll, 1 allows and any
	 * other value denies. Errors leave the result false.
	 */
	private boolean checkStatisticsEnabled() {
		boolean can = false;
		try {
			if (manager.shouldResend()) {
				can = rollStatisticsScale();
			} else {
				int record = manager.prefs.getInt("stat", -1); // -1表示需要重roll;
				if (record == -1) {
					can = rollStatisticsScale();
				} else if (record == 1) {
					can = true;
					Logger.debug("this user can statistics event report");
				} else {
					can = false;
					Logger.debug("this user can not statistics event report");
				}
			}
		} catch (Exception ex) {
			Logger.error("isThisUserEnableStatistics", ex);
			ExceptionReportManager r = ExceptionReportManager
					.getInstance(StatController.appContext);
			r.reportExceptionSimple(
					ex,
					8001,
					"isThisUserEnableStatistics error : " + ex.toString());

		}

		return can;
	}

	/**
	 * Draws a number from 0 to 9999 and allows the user when it is below getStatisticsScale, so
	 * the scale is in hundredths of a percent. For example, a scale of 2500 admits draws 0 to
	 * 2499, about 25% of users.
	 */
	public boolean rollStatisticsScale() {
		boolean can = false;
		Random random = new Random();
		int result = random.nextInt(10000);
		if (result < StatConfig.getStatisticsScale()) {
			can = true;
			Logger.debug("a new day, rand is " + result
					+ " this user can statistics event report");
		} else {
			can = false;
			Logger.debug("a new day, rand is " + result
					+ " this user can not statistics event report");
		}

		Editor e = manager.prefs.edit();
		// commit writes synchronously, so the choice is stored before init continues.
		e.putInt("stat", can ? 1 : 0).commit();
		return can;
	}
}
