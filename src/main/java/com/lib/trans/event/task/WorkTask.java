/*
 * Executes one EventParams as an HTTP request. onExecute marks the params running and performs the
 * request; a non-200 reply becomes an EventResult carrying the code and message, and a 200 reply
 * is handed to the params' ParserTask. The result returns through deliverResult to handleResult,
 * which reports to the Feedback and marks the params finished.
 */
package com.lib.trans.event.task;

import com.lib.trans.event.EventParams;
import com.lib.trans.event.http.EventResult;
import com.lib.trans.event.http.HttpRequestTask;
import com.lib.trans.event.http.HttpTaskParams;
import com.lib.trans.event.http.HttpTaskResult;
import com.lib.trans.event.http.ParserTask;

public class WorkTask extends Task<EventParams, EventResult<?>> {
    private static final String TAG = "MultiWork";

    private static final int HTTP_OK = 200;

    private EventParams params;

    public WorkTask(Result.ErrorCallback errorCallback) {
        super(errorCallback);
    }

    public EventParams getParams() {
        return params;
    }

    public void setParams(EventParams params) {
        this.params = params;
    }

    protected EventResult<?> performWork() {
        if(params != null)
            params.setEventStatus(EventParams.Feedback.STATUS_RUNNING);

        EventResult<?> reply = null;

        // The HTTP parameters and the parser must be set on the params beforehand; if either is
        // missing and it is used, this method throws, and TaskRunnable routes the error to
        // postError.
        HttpTaskParams taskParams = params.getHttpTaskParams();
        HttpRequestTask task = new HttpRequestTask();

        HttpTaskResult result = task.performRequest(taskParams);

        // Any code other than 200, for example 404, yields a result whose data is not set here, so
        // the Feedback receives the HTTP message and success false.
        if(result.getCode() != HTTP_OK) {
            reply = new EventResult<>();
            reply.code = result.getCode();
            reply.message = result.getMessage();
        } else {
            ParserTask parserTask = params.getParserTask();
            reply = (EventResult<?>) parserTask.doTask(result);
        }

        return reply;
    }

    protected void handleResult(EventResult<?> eventResult){
        if(isCanceled()) {
            if(params != null)
                params.setEventStatus(EventParams.Feedback.STATUS_FINISHED);
            return;
        }

        if(params.getFeedback() != null) {
            // Success is judged by the code stored in the EventResult, so a parser that returns a
            // non-200 code reports failure with its own message.
            if (HTTP_OK == eventResult.code) {
                params.getFeedback().processFeedback(params.getType(), "success", true, eventResult.data);
            } else {
                params.getFeedback().processFeedback(params.getType(), eventResult.message, false, eventResult.data);
            }
            params.setEventStatus(EventParams.Feedback.STATUS_FINISHED);
        }
    }

    @Override
    public String getKey() {
        // Keying by event id makes TaskManager run tasks built from the same EventParams one at a
        // time, and it lets cancelByKey(eventId) reach them.
        return params.getEventId();
    }

    @Override
    public boolean isCanceled() {
        if(params != null)
            params.setEventStatus(EventParams.Feedback.STATUS_FINISHED);
        return super.isCanceled();
    }

    @Override
    protected void deliverResult(EventResult<?> eventEventResult) {
        handleResult(eventEventResult);
    }

    @Override
    protected EventResult<?> onExecute() {
        return performWork();
    }

    @Override
    public void setInput(EventParams eventParams) {
        setParams(eventParams);
    }

    @Override
    public EventParams getInput() {
        return getParams();
    }
}
