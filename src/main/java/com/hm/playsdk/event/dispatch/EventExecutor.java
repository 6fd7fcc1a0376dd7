/*
 * Routes event and HTTP work to the shared event helper obtained from CoreInitializer, and can
 * also run a single HTTP request synchronously. dispatchRequest either performs the request and
 * parser on the calling thread and reports straight to the Feedback, or wraps them in one
 * HttpEventTask and hands it to the linked-event path. dispatchTask always takes the asynchronous
 * route.
 */
package com.hm.playsdk.event.dispatch;

import android.content.Context;

import com.lib.trans.event.http.HttpRequestTask;
import com.net.http.HttpEventTask;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.util.PlayUtil;
import com.lib.core.CoreInitializer;
import com.lib.trans.event.EventParams;
import com.lib.trans.event.http.EventResult;
import com.lib.trans.event.http.EventTask;
import com.lib.trans.event.http.HttpTaskParams;
import com.lib.trans.event.http.HttpTaskResult;
import com.lib.trans.event.http.ParserTask;

import java.util.ArrayList;

public abstract class EventExecutor {


    public static void execute(EventParams params) {
        CoreInitializer.getEventHelper().executeEvent(params);
    }

    public static void executeLinked(EventParams params) {
        CoreInitializer.getEventHelper().executeLinkedEvent(params);
    }

    public static void dispatchTask(Context ctx, HttpTaskParams params, ParserTask parser,
                                    EventParams.Feedback feedback, int type) {
        dispatchRequest(ctx, params, parser, feedback, type, false);
    }

    public static void dispatchRequest(Context ctx, HttpTaskParams params, ParserTask parser,
                                       EventParams.Feedback feedback, int type, boolean isSync) {
        if (isSync) {
            String taskId = PlayInfoCenter.getManager().getPlayTaskId();
            // Blocks the calling thread; the task id captured just before it lets the method
            // detect that a newer play task began in the meantime.
            HttpTaskResult taskResult = new HttpRequestTask().performRequest(params);
            // A stale response is dropped without calling feedback, so the caller hears nothing
            // for a superseded request.
            if (!PlayInfoCenter.getManager().checkPlayTaskId(taskId)) {
                PlayUtil.debugLog("has start new info task , ignore parse task");
                return;
            }
            EventResult result = new EventResult();
            // Non-200 HTTP codes skip the parser and pass the HTTP code and message through as the
            // result. For example, a 404 reaches feedback as a failure with result.data unset.
            if(taskResult.getCode() != 200){
                result.code = taskResult.getCode();
                result.message = taskResult.getMessage();
            }else {
                result = parser.doTask(taskResult);
            }
            // Checked again because parsing can take long enough for another play task to start.
            if (!PlayInfoCenter.getManager().checkPlayTaskId(taskId)) {
                PlayUtil.debugLog("has start new info task , ignore feedback task");
                return;
            }
            if (result == null) {
                feedback.processFeedback(type, "result is null", false, null);
            } else if (result.code == 200) {
                feedback.processFeedback(type, "success", true, result.data);
            } else {
                feedback.processFeedback(type, result.message, false, result.data);
            }
        } else {
            EventTask task = new HttpEventTask(params, parser, feedback);
            ArrayList<EventTask> tasks = new ArrayList<>();
            tasks.add(task);
            EventParams mParams = new EventParams(tasks, "", feedback, EventParams.Priority.NORMAL);
            mParams.setType(type);
            executeLinked(mParams);
        }

    }

}
