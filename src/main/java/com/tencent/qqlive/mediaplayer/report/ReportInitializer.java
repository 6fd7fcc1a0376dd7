/*
 * Sets up reporting: ReportConfig is initialised with the application context and the report app
 * key on the shared executor, and PlayerQualityReport.init then runs at once on the caller's
 * thread, without waiting for that task.
 */
package com.tencent.qqlive.mediaplayer.report;

import android.content.Context;

import com.tencent.qqlive.mediaplayer.logic.PlayerQualityReport;
import com.tencent.qqlive.mediaplayer.utils.ReportConfig;
import com.tencent.qqlive.mediaplayer.utils.ScheduledExecutor;
import com.tencent.qqlive.mediaplayer.wrapper.WrapperConstants;

/**
 * 上报初始化。
 */
public class ReportInitializer {

    public static void initialize(final Context context) {
        try {
            // Any Throwable from queueing the task is swallowed, so PlayerQualityReport.init still
            // runs.
            ScheduledExecutor.executor.execute(new Runnable(){
                public void run() {
                    ReportConfig.init(context.getApplicationContext(),WrapperConstants.REPORT_APP_KEY);
                }

            });

        } catch (Throwable e) {
        }

        PlayerQualityReport.init();
    }
}
