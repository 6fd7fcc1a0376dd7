/*
 * Runs EventParams through a TaskManager whose results are posted to the main looper, so Feedback
 * callbacks run on the main thread. Each call wraps the params in a task keyed by their event id.
 * That key lets cancel find the task, and it makes tasks sharing one EventParams run one after
 * another.
 */
package com.lib.trans.event.engine;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.lib.trans.event.EventParams;
import com.lib.trans.event.LinkedWorkTask;
import com.lib.trans.event.task.Result;
import com.lib.trans.event.task.Task;
import com.lib.trans.event.task.TaskExecutor;
import com.lib.trans.event.task.TaskManager;
import com.lib.trans.event.task.WorkTask;

public class TaskPoolEngine implements EventEngine {
    protected TaskManager taskPool;

    public TaskPoolEngine(){
        // The pool starts here in the constructor; after stop, addTask returns null, so any params
        // submitted later are silently dropped.
        taskPool = new TaskManager(new TaskExecutor(new Handler(Looper.getMainLooper())));
        taskPool.start();

        taskPool.addListener(new TaskManager.TaskListener() {
            @Override
            public void onAdded(Task task, int taskCount) {
            }

            @Override
            public void onRemoved(Task task, int taskCount) {
            }
        });
    }

    @Override
    public void execute(EventParams params) {
        // Errors from concurrent work are swallowed here; only the linked variant below reports a
        // failure through Feedback.
        WorkTask task = new WorkTask(new Result.ErrorCallback() {
            @Override
            public void onError(Throwable e) {

            }
        });
        task.setParams(params);

        taskPool.addTask(task);
    }

    @Override
    public void executeLinked(final EventParams params) {
        LinkedWorkTask task = new LinkedWorkTask(new Result.ErrorCallback() {
            @Override
            public void onError(Throwable e) {
                Log.e("TaskPoolEngine", e != null && !TextUtils.isEmpty(e.getMessage()) ? e.getMessage() : "LinkedWork error...");
                if(params != null && params.getFeedback() != null) {
                    // The callback sees the params' type, this fixed message, success false and
                    // null data; the status is set to finished only when a Feedback exists.
                    params.getFeedback().processFeedback(params.getType(), "Task error........", false, null);
                    params.setEventStatus(EventParams.Feedback.STATUS_FINISHED);
                }
            }
        });

        task.setParams(params);

        taskPool.addTask(task);
    }

    @Override
    public void cancel(EventParams params) {
        taskPool.cancelByKey(params.getEventId());
    }

    @Override
    public void stop() {
        taskPool.stop();
    }
}
