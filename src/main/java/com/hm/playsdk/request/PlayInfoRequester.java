/*
 * Sends course requests through CourseApi and routes each answer, through an
 * AbstractResultHandler, into the CourseTaskManager and an optional caller callback. Every handler
 * first unwraps an EventResult to its data. The play list and today task handlers use an active
 * flag to mark a request in flight; the today task handler also uses an enabled flag so a
 * superseded answer is dropped. Handlers that take a caller callback clear it after one answer, so
 * each callback fires at most once.
 */
package com.hm.playsdk.request;

import com.hm.playsdk.info.base.IPlayInfo;
import com.hm.playsdk.api.CourseApi;
import com.hm.playsdk.callback.AbstractResultHandler;
import com.hm.playsdk.callback.ResultCallback;
import com.hm.playsdk.model.CourseStatus;
import com.hm.playsdk.model.LearningRecord;
import com.hm.playsdk.model.QuestionDetail;
import com.lib.service.Logger;
import com.lib.trans.event.http.EventResult;
import com.lib.util.CollectionUtils;

import java.util.List;

public class PlayInfoRequester {
    /**
     * Receives every parsed result: recommend list, today task, reward status and question detail.
     */
    private final CourseTaskManager listener;
    /**
     * Set true by any today task answer, even one that is dropped as disabled or that failed.
     */
    private boolean todayTaskEnabled;

    /**
     * Null until the first fetchTodayTask; replaced only when a new fetch finds the current one
     * still in flight.
     */
    private AbstractResultHandler<LearningRecord> todayTaskCallback = null;
    private AbstractResultHandler<List<IPlayInfo>> playListCallback = new AbstractResultHandler<List<IPlayInfo>>() {
        @Override
        public <T> void processFeedback(int code, String msg, boolean isSuccess, T info) {
            // Cleared before parsing, so requestPlayList can send again even if the parsing below
            // throws.
            active = false;
            try {
                Object data = unwrapResponse(info);
                // Anything that is not a List, including a null payload, is reported to the
                // callback as a failure.
                if (isSuccess && (data instanceof List)) {
                    listener.setRecommendList(((List) data));
                    if (callback != null) callback.onResult(true, (List) data);
                } else {
                    if (callback != null) callback.onResult(false, null);
                }
                playListCallback.setCallback(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private AbstractResultHandler<CourseStatus> detailCallback = new AbstractResultHandler<CourseStatus>() {
        @Override
        public <T> void processFeedback(int code, String msg, boolean isSuccess, T info) {
            try {
                Object data = unwrapResponse(info);
                if (isSuccess && (data instanceof CourseStatus)) {
                    // A status answer goes to the listener with mode 2, the same mode queryDetail
                    // sends.
                    listener.onCourseReward(2, (CourseStatus) data);
                    if (callback != null) callback.onResult(true, (CourseStatus) data);
                } else {
                    if (callback != null) callback.onResult(false, null);
                }
                detailCallback.setCallback(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Mode 0 matches submitRequest; one handler serves all such calls and carries no caller
     * callback.
     */
    private AbstractResultHandler<CourseStatus> actionCallback = rewardCallback(0);
    // 1 matches the mode passed by submitAction.
    private AbstractResultHandler<CourseStatus> submitActionCallback = rewardCallback(1);

    /**
     * Builds a handler that forwards every answer, success or not, to onCourseReward with the
     * fixed mode.
     */
    private AbstractResultHandler<CourseStatus> rewardCallback(final int mode) {
        return new AbstractResultHandler<CourseStatus>() {
            @Override
            public <T> void processFeedback(int code, String msg, boolean isSuccess, T info) {
                try {
                    Object data = unwrapResponse(info);
                    // Called even on failure; a reward answer that is not a CourseStatus (the next
                    // lessons) is handed on as null.
                    listener.onCourseReward(mode, data instanceof CourseStatus ? (CourseStatus) data : null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }
    private AbstractResultHandler<QuestionDetail> cacheCallback = new AbstractResultHandler<QuestionDetail>() {
        @Override
        public <T> void processFeedback(int code, String msg, boolean isSuccess, T info) {
            try {
                Object data = unwrapResponse(info);
                // On success the payload is cast as is, so a null payload reaches
                // bindQuestionDetail as null; failures are dropped without notice.
                if (isSuccess) {
                    listener.bindQuestionDetail((QuestionDetail) data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    public PlayInfoRequester(CourseTaskManager listener) {
        this.listener = listener;
    }

    public boolean isTodayTaskEnabled() {
        return todayTaskEnabled;
    }

    /**
     * Reuses or replaces the handler. If the current one is still active, it is disabled and
     * detached so its late answer only sets todayTaskEnabled and logs, and a fresh handler is
     * built. If it has finished, it is re-enabled, marked active, given the new callback and
     * reused. Example: fetch A, then fetch B before A answers; A's handler is disabled, B gets a
     * new handler, and only B's answer reaches the listener.
     */
    private void requestTodayTask(ResultCallback<LearningRecord> callback) {
        if (todayTaskCallback != null) {
            if (todayTaskCallback.active) {
                todayTaskCallback.enabled = false;
                todayTaskCallback.setCallback(null);
            } else {
                todayTaskCallback.enabled = true;
                todayTaskCallback.active = true;
                todayTaskCallback.setCallback(callback);
                return;
            }
        }
        todayTaskCallback = new AbstractResultHandler<LearningRecord>() {
            @Override
            public <T> void processFeedback(int code, String msg, boolean isSuccess, T data) {
                todayTaskEnabled = true;
                // A superseded handler stops here, after marking todayTaskEnabled.
                if (!this.enabled) {
                    Logger.getInstance().log("taskManager", "todaytaskfb has disable");
                    return;
                }
                active = false;
                try {
                    Object info = unwrapResponse(data);
                    if (isSuccess && info instanceof LearningRecord) {
                        LearningRecord todayTask = (LearningRecord) info;
                        // An empty unit list is still delivered; it is only logged.
                        if (CollectionUtils.isEmpty(todayTask.units)) {
                            Logger.getInstance().log("taskManager", "todaytask courseSubjects is empty");
                        }
                        listener.setTodayTask(todayTask);
                        if (callback != null) callback.onResult(true, todayTask);
                    } else {
                        Logger.getInstance().log("taskManager", "todaytaskfb get failed");
                        if (callback != null) callback.onResult(false, null);
                    }
                    // Detaches the callback held by the handler in the field, so a reused handler
                    // never calls an old callback.
                    todayTaskCallback.setCallback(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Callback and active flag are set before fetchTodayTask sends the request.
        todayTaskCallback.setCallback(callback);
        todayTaskCallback.active = true;
    }

    /**
     * Returns the data field of an EventResult; any other object, null included, is returned
     * unchanged.
     */
    private Object unwrapResponse(Object data) {
        return data instanceof EventResult ? ((EventResult) data).data : data;
    }


    // 接口

    public synchronized void fetchTodayTask(ResultCallback<LearningRecord> callback) {
        // Synchronized so concurrent fetches don't interleave the check-and-replace of
        // todayTaskCallback with the send; processFeedback runs outside this lock.
        requestTodayTask(callback);
        CourseApi.fetchTodayTask(todayTaskCallback);
    }

    public void requestPlayList() {
        // Only one play list request at a time: a call made while one is in flight is dropped
        // until its answer clears active.
        if (!playListCallback.active) {
            playListCallback.active = true;
            CourseApi.fetchSmallWindow(playListCallback);
        }
    }

    public void queryDetail(LearningRecord todayTask, LearningRecord.UnitItem subject, LearningRecord.QuestionItem task) {
        // Mode 2 queries status; mode 0 submits a request, answered by actionCallback, and mode 1
        // an action, answered by submitActionCallback.
        CourseApi.submitContentStatus(2, null, todayTask, subject, task, detailCallback);
    }

    public void submitRequest(LearningRecord todayTask, LearningRecord.UnitItem subject, LearningRecord.QuestionItem task) {
        CourseApi.submitContentStatus(0, null, todayTask, subject, task, actionCallback);
    }

    public void submitAction(QuestionDetail questionDetail, LearningRecord todayTask, LearningRecord.UnitItem subject, LearningRecord.QuestionItem task) {
        CourseApi.submitContentStatus(1, questionDetail, todayTask, subject, task, submitActionCallback);
    }

    /**
     * No in-flight guard: each call sends a request, and every answer goes to the one shared
     * handler.
     */
    public void requestCache(String questionId) {
        CourseApi.fetchQuestionDetail(questionId, cacheCallback);
    }

    /**
     * Only detaches the callback; active and enabled stay as they are, so a pending answer still
     * updates the listener and todayTaskEnabled.
     */
    public void cancelTodayTask() {
        if (todayTaskCallback != null) {
            todayTaskCallback.setCallback(null);
        }
    }
}
