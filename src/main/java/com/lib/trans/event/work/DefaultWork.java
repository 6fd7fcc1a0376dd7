/*
 * Runs one event on a pool thread: it performs the HTTP request, builds an event result from
 * either the failure status or the event's parser, then posts the outcome to the main thread
 * through FeedbackWork. Event status is set to 1 at start and 2 on cancel or finish, and a cancel
 * only suppresses the callback.
 */
package com.lib.trans.event.work;

import android.os.Handler;
import android.os.Looper;

import com.lib.trans.event.EventParams;
import com.lib.trans.event.http.EventResult;
import com.lib.trans.event.http.HttpRequestTask;
import com.lib.trans.event.http.HttpTaskResult;

/**
 *
 * 线程执行的单元类
 */
public class DefaultWork implements CancellableWork{

    private static final String TAG = "DefaultWork";
    /**
     * HTTP OK; also the code a parser's result must carry to count as success.
     */
    private static final int SUCCESS_CODE = 200;

    //使用主线程的Handler
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private String eventId;
    private boolean cancelled = false;
    private long elapsedTime;//执行花费的时间
    private EventParams params;

    public DefaultWork(EventParams params) {
        this.params = params;
        this.eventId = params.getEventId();
    }

    @Override
    public String getId() {
        return eventId;
    }

    @Override
    public long getElapsedTime(){
        return elapsedTime;
    }

    @Override
    public boolean cancel() {
        if(params != null) {
            params.setEventStatus(2);
        }
        // The running request is not interrupted; run() reads this flag only after the request and
        // the parse finish.
        cancelled = true;
        return true;
    }

    @Override
    public void run() {

        long startTime = System.currentTimeMillis();

        EventResult<?> result;
        if(params != null) {
            params.setEventStatus(1);
        }

        //开启请求任务
        HttpTaskResult httpResult = new HttpRequestTask().performRequest(params.getHttpTaskParams());

        //执行解析任务
        if(httpResult.getCode() != SUCCESS_CODE){
            // A non-200 response skips parsing: a 404, for example, gives code 404 and the HTTP
            // message, reported below as a failure.
            EventResult<Object> tempResult = new EventResult<Object>();
            tempResult.code = httpResult.getCode();
            tempResult.message = httpResult.getMessage();
            result = tempResult;
        }else {
            result = (EventResult<?>) params.getParserTask().doTask(httpResult);
        }

        elapsedTime = System.currentTimeMillis() - startTime;
        // Success is judged on the event result's code, so a parser can turn a 200 response into a
        // failure by returning another code.
        if(!cancelled) {
            params.setEventStatus(2);

            //通过Handler到主线程回调
            if(SUCCESS_CODE == result.code) {
                mainHandler.post(new FeedbackWork(params, true, result.data));
            }else {
                mainHandler.post(new FeedbackWork(params, false, result.message));
            }
        }
    }
}
