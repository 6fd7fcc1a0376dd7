/*
 * Runs a timed feedback log-recording session. start optionally begins a log upload under a
 * generated file name, shows a warning view at the bottom of the top activity and schedules
 * timerCallback. Each tick advances elapsedSeconds and animates dots. Past TIMEOUT_SECONDS the
 * session is aborted and a dialog offers to upload or to continue. An elapsedSeconds of -1 means
 * idle, and release tears down the singleton.
 */
package com.app.ucenter.common;

import android.content.DialogInterface;

import com.app.ucenter.R;
import com.app.ucenter.feedback.view.FeedbackTimeWarningView;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.lib.control.PageManager;
import com.lib.logservice.LogcatHelper;
import com.lib.router.AppRouterUtil;
import com.lib.router.BasicRouterInfo;
import com.lib.service.Logger;
import com.lib.util.DateUtil;
import com.lib.util.DeviceInfo;
import com.lib.util.BaseTimer;
import com.lib.view.widget.dialog.builder.PopupDialogBuilder;
import com.lib.view.widget.popup.TopWindowHelper;
import com.quadarix.android.App;
import com.plugin.res.ResManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 反馈日志帮助类
 */
public class FeedbackHelper {

    private final String TAG = "FeedbackHelper";
    private static FeedbackHelper instance = null;
    private String logFileName = "";
    private String errorReason = "";
    private BaseTimer timer = new BaseTimer();
    private int errorType = -1;
    private static final int TIMEOUT_SECONDS = 300;
    /**
     * -1 means idle. From 0 upward it counts timer callbacks since start.
     */
    private int elapsedSeconds = -1;
    /**
     * Created once with the application context and reused. It is shown over whichever activity is
     * on top.
     */
    private FeedbackTimeWarningView warningView = null;

    private FeedbackHelper() {
    }

    public static FeedbackHelper getInstance() {
        if (instance == null) {
            synchronized (FeedbackHelper.class) {
                if (instance == null) {
                    instance = new FeedbackHelper();
                }
            }
        }
        return instance;
    }

    public String getLogFileName() {
        return logFileName;
    }

    public String getErrorReason() {
        return errorReason;
    }

    public int getErrorType() {
        return errorType;
    }

    /**
     * 开始反馈
     */
    public void start(boolean recordLog, String errReason, int errorType) {
        // The counter is reset before scheduling so isRecording is true at once. With recordLog
        // false, the paused upload is resumed instead of starting a new log file.
        elapsedSeconds = 0;
        this.errorType = errorType;
        setWarningVisible(true);
        timer.schedule(1000, timerCallback);
        if (recordLog) {
            startLogRecord(this.errorType, errReason);
        } else {
            LogcatHelper.getInstance().pauseUpload(false);
        }
    }

    /**
     * 继续反馈
     */
    public void resume() {
        // Keeps elapsedSeconds, so the count carries on from where pause stopped it.
        setWarningVisible(true);
        timer.schedule(1000, timerCallback);
    }

    /**
     * 暂停反馈
     */
    public void pause() {
        setWarningVisible(false);
        timer.cancel();
    }

    /**
     * 中止反馈
     */
    public void abort() {
        // Setting -1 first makes isRecording false. The upload is only paused here, not stopped.
        elapsedSeconds = -1;
        pause();
        LogcatHelper.getInstance().pauseUpload(true);
    }

    public boolean isRecording() {
        // True for counts 0 through 299.
        return elapsedSeconds >= 0 && elapsedSeconds < TIMEOUT_SECONDS;
    }

    public void setWarningVisible(boolean visible) {
        if (warningView == null) {
            warningView = new FeedbackTimeWarningView(App.instance);
        }
        if (visible) {
            TopWindowHelper.showBottom(PageManager.getInstance().getTopActivity(), warningView, ScaleUtil.scale(70));
        } else {
            Logger.getInstance().log(TAG, "===hide bytime warning===");
            TopWindowHelper.hideView(PageManager.getInstance().getTopActivity(), warningView);
        }
    }

    /**
     * 停止日志上传
     */
    private void stopUpload() {
        Logger.getInstance().log(TAG, "stopUploadLogFile");
        LogcatHelper.getInstance().stopUpload();
    }

    private BaseTimer.TimerCallback timerCallback = new BaseTimer.TimerCallback() {
        @Override
        public void callback() {
            // Example: after 300 ticks the counter is 300, and the next tick makes it 301, which
            // triggers the timeout.
            elapsedSeconds += 1;
            if (elapsedSeconds > TIMEOUT_SECONDS) {
                abort();
                Logger.getInstance().log(TAG, "showTwoButtonDialog---feedback_timeout");
                new PopupDialogBuilder(PageManager.getInstance().getTopActivity())
                        .setTitle("")
                        .setMessage(ResManager.getInstance().getString(R.string.feedback_log_record_timeout))
                        .setPositiveButton(ResManager.getInstance().getString(R.string.feedback_log_record_timeout_upload),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        stopUpload();
                                        // After stopping the upload, routes to the feedback page
                                        // with link value "feedback_timeout" and hides the
                                        // warning.
                                        AppRouterUtil.routerTo(PageManager.getInstance().getTopActivity(), new BasicRouterInfo.RouterInfoBuilder().setLinkType(76).setLinkValue("feedback_timeout").build());
                                        FeedbackHelper.getInstance().setWarningVisible(false);
                                    }
                                })
                        .setNegativeButton(ResManager.getInstance().getString(R.string.feedback_log_record_timeout_continue),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Restarts the count from 0 with recordLog false, so the
                                        // existing upload resumes and logFileName stays unchanged.
                                        start(false, getErrorReason(), errorType);
                                    }
                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Dismissing the dialog by cancel stops the upload without routing
                                // anywhere.
                                stopUpload();
                            }
                        })
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                            }
                        })
                        .show();
            } else if (warningView != null) {
                warningView.setTimeDotText(" " + getDotsSuffix(elapsedSeconds));
            }
        }
    };

    private String getDotsSuffix(int elapsedTimes) {
        String dotsSuffix;
        // Cycles with the tick count. Example: 1 gives "..", 2 gives "..." and 3 gives "." again.
        switch (elapsedTimes % 3) {
            case 0:
                dotsSuffix = ".";
                break;
            case 1:
                dotsSuffix = "..";
                break;
            case 2:
                dotsSuffix = "...";
                break;
            default:
                dotsSuffix = ".";
                break;
        }
        return dotsSuffix;
    }


    private String currentTimestamp() {
        // Uses Logger's time provider rather than the system clock, formatted as 14 digits in the
        // default locale.
        Date date = DateUtil.toDate(Logger.getTimeProvider().getTime());
        SimpleDateFormat df1 = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()); // 设置日期格式
        return df1.format(date);
    }

    private void startLogRecord(int errType, String reason) {
        Logger.getInstance().log(TAG, "startLogRecord---errorType:" + errType);
        errorReason = reason;
        // The name is the Wi-Fi MAC, an underscore, the timestamp and ".txt". It is kept so
        // getLogFileName can report it later.
        logFileName = DeviceInfo.getWifiMac() + "_" + currentTimestamp() + ".txt";
        LogcatHelper.getInstance().uploadLog(logFileName, "", errType);
    }

    /**
     * 释放资源
     */
    public static void release() {
        // Resets the old instance before dropping it. The next getInstance then builds a fresh
        // helper with its own timer and callback.
        if (instance != null) {
            instance.reset();
        }
        instance = null;
    }

    private void reset() {
        elapsedSeconds = -1;
        pause();
        stopUpload();
        // The dropped instance has no callback left to schedule.
        timerCallback = null;
    }
}
