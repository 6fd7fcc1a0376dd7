/*
 * Loads play info as a chain of tasks posted to WorkMsgCenter: prepare, request info, build play
 * list, process info, request DB, then wait for the Tencent SDK. Each task hands this manager to
 * the requester taken from PlayInfoCenter. The has... methods receive each stage's result: on code
 * 0 they post the next task or, at the end, send onInfoReady, and other codes go to onInfoError.
 * startInfo begins a new run with a fresh taskId, and isSameMainTask compares that id with a
 * thread-local copy so that results from other runs are ignored. release cancels the posted tasks
 * and drops all state.
 */
package com.hm.playsdk.info.impl2;

import com.hm.playsdk.TencentSdkInit;
import com.hm.playsdk.define.PlayData;
import com.hm.playsdk.define.PlaySource;
import com.hm.playsdk.define.PlayStateHolder;
import com.hm.playsdk.define.msg.MsgController;
import com.hm.playsdk.define.msg.MsgControllerWithObj;
import com.hm.playsdk.command.factory.PlayerConstants.CommandIds;
import com.hm.playsdk.handler.listener.PlayStateListener;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.info.base.IPlayInfoManager;
import com.hm.playsdk.info.base.IPlayInfoRequest;
import com.hm.playsdk.message.WorkMsgCenter;
import com.hm.playsdk.request.CourseTaskManager;
import com.hm.playsdk.stats.BIActionManager;
import com.hm.playsdk.stats.PlayEventReporter;
import com.hm.playsdk.util.PlayUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 播放信息功能总调度
 */
public class DefaultPlayInfoManager implements IPlayInfoManager {
    /**
     * Created by the first setPlayerParams call and kept across later calls; null before that and
     * after release.
     */
    private PlayStateHolder playerParams;
    /**
     * Stores the current taskId in the running thread's holder before calling the requester, so
     * callbacks made on this thread pass isSameMainTask.
     */
    private Runnable prepareInfoTask = new Runnable() {
        @Override
        public void run() {
            if (taskIdHolder != null) {
                taskIdHolder.set(taskId);
            }
            if (getRequester() != null) {
                getRequester().prePareInfo(DefaultPlayInfoManager.this);
            }
        }

        @Override
        public String toString() {
            return "prepare info";
        }
    };

    private Runnable requestInfoTask = new Runnable() {
        @Override
        public void run() {
            if (getRequester() != null) {
                getRequester().requestInfo(DefaultPlayInfoManager.this);
            }
        }

        @Override
        public String toString() {
            return "request info";
        }
    };

    private Runnable buildPlayListTask = new Runnable() {
        @Override
        public void run() {
            if (getRequester() != null) {
                getRequester().buildPlayList(DefaultPlayInfoManager.this);
            }
        }

        @Override
        public String toString() {
            return "build playlist";
        }
    };

    private Runnable processInfoTask = new Runnable() {
        @Override
        public void run() {
            if (getRequester() != null) {
                getRequester().processInfo(DefaultPlayInfoManager.this);
            }
        }

        @Override
        public String toString() {
            return "process info";
        }
    };

    private Runnable requestDBTask = new Runnable() {
        @Override
        public void run() {
            if (getRequester() != null) {
                getRequester().requestDB(DefaultPlayInfoManager.this);
            }
        }

        @Override
        public String toString() {
            return "request db";
        }
    };

    /**
     * Runs 3 s after hasReqruestDB starts waiting. It clears the SDK listener so that a late
     * listener callback cannot also finish the wait, then decides from the SDK's ready state at
     * that moment.
     */
    private Runnable midInitTimeoutTask = new Runnable() {
        @Override
        public void run() {
            TencentSdkInit.setPlayerListener((PlayStateListener) null);
            if (TencentSdkInit.isSdkReady()) {
                onInitSuccess();
            } else {
                onInitFailure();
            }
        }

        @Override
        public String toString() {
            return "mid init time out";
        }
    };

    /**
     * Per-thread copy of taskId. isSameMainTask compares with ==, so it is true only on a thread
     * whose copy is the same String object as taskId.
     */
    private ThreadLocal<String> taskIdHolder = new ThreadLocal<>();
    private String taskId;

    /**
     * Reuses the existing holder and replaces only its PlayData.
     */
    @Override
    public void setPlayerParams(PlayData playParams) {
        if (this.playerParams == null) {
            this.playerParams = new PlayStateHolder();
        }
        this.playerParams.setPlayData(playParams);

    }

    @Override
    public PlayStateHolder getPlayerParams() {
        return playerParams;
    }

    /**
     * Cancels queued tasks and main-thread callbacks of any earlier run before creating a new id,
     * so only the new run's prepareInfoTask is queued. It also stores the id on the calling
     * thread, so callbacks made on that thread count as the current run.
     */
    @Override
    public void startInfo() {
        removeAllTasks();
        WorkMsgCenter.getInstance().removeMainCallbacks();
        taskId = UUID.randomUUID().toString();

        if (taskIdHolder != null) {
            taskIdHolder.set(taskId);
        }
        WorkMsgCenter.getInstance().postTask(prepareInfoTask);
    }

    /**
     * A non-zero code ends the run through onInfoError; the play-start mark is recorded only when
     * play data exists.
     */
    @Override
    public void hasPrePareInfo(int errCode) {
        if (isSameMainTask()) {
            if (errCode == 0) {
                if (PlayInfoCenter.getPlayData() != null)
                    BIActionManager.getInstance().getCurrentBIAction().markPlayStart();
                WorkMsgCenter.getInstance().postTask(requestInfoTask);
            } else {
                onInfoError(errCode);
            }
        }
    }

    /**
     * On success it saves BI data, sends requestPlayInfoSuccess and then posts the play-list step.
     * On failure it saves error BI data before reporting the error.
     */
    @Override
    public void hasRequestInfo(int errCode) {
        if (isSameMainTask()) {
            if (errCode == 0) {
                PlayUtil.saveBIBaseData();
                if (PlayInfoCenter.getPlayData() != null)
                    BIActionManager.getInstance().getCurrentBIAction().markRequestInfoEnd(taskId);
                WorkMsgCenter.getInstance().sendMsg(new MsgController(MsgController.requestPlayInfoSuccess));
                WorkMsgCenter.getInstance().postTask(buildPlayListTask);
            } else {
                PlayUtil.saveErrorDataBIData();
                onInfoError(errCode);
            }
        }
    }

    /**
     * Skipped after release or while fullscreen. It picks the matching source index and stores
     * that index and its source id. It then copies the list so that later changes to the caller's
     * list do not alter the stored items. Example: if findMatchSourceIndex returns 2 for sources
     * [a, b, c], index 2 and c's source become current.
     */
    @Override
    public void hasbuildPlayList(List<PlaySource> sources) {
        if (PlayInfoCenter.isRelease() || PlayInfoCenter.getPlayParams().isFullscreen()) return;

        if (isSameMainTask()) {
            PlayUtil.saveBIBaseData();
            int detault = PlayUtil.findMatchSourceIndex(sources);
            getPlayerParams().setCurrentIndex(detault);
            getPlayerParams().setCurrentId(sources.get(detault).source);

            List<PlaySource> list = new ArrayList<>();
            list.addAll(sources);
            getPlayerParams().setItems(list);

            if (PlayInfoCenter.getPlayData() != null)
                BIActionManager.getInstance().getCurrentBIAction().setSourceMode("");

            WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.CHANGE_SOURCE_ID, "initSource"));
            WorkMsgCenter.getInstance().postTask(processInfoTask);
        }
    }

    /**
     * A failed play-list build sends onError directly rather than going through onInfoError, and
     * records the error code as the source mode.
     */
    @Override
    public void hasbuildPlayList(int errCode) {
        if (PlayInfoCenter.isRelease() || PlayInfoCenter.getPlayParams().isFullscreen()) return;
        if (isSameMainTask()) {
            if (PlayInfoCenter.getPlayData() != null)
                BIActionManager.getInstance().getCurrentBIAction().setSourceMode(errCode + "");
            WorkMsgCenter.getInstance().sendMsg(new MsgController(MsgController.onError, Integer.valueOf(errCode)));
        }
    }

    @Override
    public void hasProcessInfo(int errCode) {
        if (isSameMainTask()) {
            if (errCode == 0) {
                WorkMsgCenter.getInstance().postTask(requestDBTask);
            } else {
                onInfoError(errCode);
            }
        }
    }

    /**
     * If the SDK is already ready, the run finishes at once. Otherwise it registers a listener and
     * a 3 s timeout; the listener removes the timeout task and the timeout clears the listener, so
     * whichever fires first cancels the other.
     */
    @Override
    public void hasReqruestDB() {
        if (isSameMainTask()) {
            if (TencentSdkInit.isSdkReady()) {
                onInitSuccess();
            } else {
                //等待sdk初始化完成
                TencentSdkInit.setPlayerListener(new PlayStateListener() {
                    @Override
                    public void onAdStateChanged(boolean isReady) {
                        TencentSdkInit.setPlayerListener((PlayStateListener) null);
                        WorkMsgCenter.getInstance().removeTask(midInitTimeoutTask);
                        if (isReady) {
                            onInitSuccess();
                        } else {
                            onInitFailure();
                        }
                    }
                });
                WorkMsgCenter.getInstance().postTaskDelayed(midInitTimeoutTask, 3_000L);
            }
        }
    }

    /**
     * Final step of a successful run: saves BI data, reports the video-info event and sends
     * onInfoReady.
     */
    private void onInitSuccess() {
        if (isSameMainTask()) {
            PlayUtil.saveBIBaseData();
            PlayEventReporter.reportGetVideoInfo();
            WorkMsgCenter.getInstance().sendMsg(new MsgController(MsgController.onInfoReady));
        }
    }

    /**
     * Sends onError with code 7 when the SDK did not become ready.
     */
    private void onInitFailure() {
        if (isSameMainTask()) {
            WorkMsgCenter.getInstance().sendMsg(new MsgController(MsgController.onError, Integer.valueOf(7)));
        }
    }

    /**
     * Reports the end of the current item when playback has not started but an item is selected.
     * No record is saved when the play data is marked as from a task; otherwise the requester
     * saves it, synchronously or not according to isSync.
     */
    @Override
    public void savePlayRecord(boolean isSync) {
        if (!PlayInfoCenter.getPlayParams().isStarted() && PlayInfoCenter.getPlayParams().getCurrentItem() != null) {
            PlayEventReporter.reportCurrentEnd();
        }
        PlayData data = PlayInfoCenter.getPlayData();
        if (data != null && data.isFromTask()) {
            return;
        }
        IPlayInfoRequest request = getRequester();
        if (request != null)
            request.savePlayRecord(isSync);
    }

    /**
     * Ignored after release, while fullscreen, or when the run is no longer current. Otherwise it
     * sends onError with the code and passes state 4 to CourseTaskManager.
     */
    @Override
    public void onInfoError(int errCode) {
        if (PlayInfoCenter.isRelease() || PlayInfoCenter.getPlayParams().isFullscreen())
            return;

        if (isSameMainTask()) {
            PlayUtil.errorLog(" get info error ");

            WorkMsgCenter.getInstance().sendMsg(new MsgController(MsgController.onError, Integer.valueOf(errCode)));
            CourseTaskManager.getInstance().onPlayerStateChanged(4, null, null);
        }

    }

    @Override
    public void onStartPlay() {
        if (isSameMainTask() && getRequester() != null) {
            getRequester().onStartPlay();
        }
    }

    /**
     * Unlike onStartPlay, this is not limited to the current run.
     */
    @Override
    public void onPlayComplete() {
        if (getRequester() != null)
            getRequester().onPlayComplete();
    }

    @Override
    public void changePlayTitle(String speed) {
        if (isSameMainTask() && getRequester() != null)
            getRequester().changePlayTitle(speed);
    }

    public IPlayInfoRequest getRequester() {
        return PlayInfoCenter.getRequester();
    }

    /**
     * Removes every posted task this class owns except savePlayRecordTask.
     */
    private void removeAllTasks() {
        WorkMsgCenter.getInstance().removeTask(prepareInfoTask);
        WorkMsgCenter.getInstance().removeTask(requestInfoTask);
        WorkMsgCenter.getInstance().removeTask(buildPlayListTask);
        WorkMsgCenter.getInstance().removeTask(processInfoTask);
        WorkMsgCenter.getInstance().removeTask(requestDBTask);
        WorkMsgCenter.getInstance().removeTask(midInitTimeoutTask);
    }

    /**
     * Cancels the tasks before nulling them so that nothing already queued runs against released
     * state. The thread-local value is removed only for the calling thread.
     */
    @Override
    public void release() {
        removeAllTasks();
        if (playerParams != null) {
            playerParams.release();
            playerParams = null;
        }
        prepareInfoTask = null;
        requestInfoTask = null;
        buildPlayListTask = null;
        processInfoTask = null;
        requestDBTask = null;
        midInitTimeoutTask = null;
        savePlayRecordTask = null;
        if (taskIdHolder != null) {
            taskIdHolder.remove();
            taskIdHolder = null;
        }
    }

    private Runnable savePlayRecordTask = new Runnable() {
        @Override
        public void run() {
            if (getRequester() != null) {
                getRequester().saveExceptionRecord();
            }
        }

        @Override
        public String toString() {
            return "save play record for 5 seconds";
        }
    };

    @Override
    public String getPlayTaskId() {
        return taskId;
    }

    /**
     * Compares references, so it is true only for the same String object as the current taskId,
     * not for an equal copy.
     */
    @Override
    public boolean checkPlayTaskId(String taskId) {
        return taskId == this.taskId;
    }

    @Override
    public boolean isSameMainTask() {
        return taskIdHolder != null && taskId == taskIdHolder.get();
    }

    /**
     * Runs savePlayRecordTask on the caller's thread when isSync is true; otherwise queues it on
     * WorkMsgCenter.
     */
    @Override
    public void saveExceptionPlayRecord(boolean isSync) {
        if (isSync) {
            savePlayRecordTask.run();
        } else {
            WorkMsgCenter.getInstance().postTask(savePlayRecordTask);
        }
    }
}
