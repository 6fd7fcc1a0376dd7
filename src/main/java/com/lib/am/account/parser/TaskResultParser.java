/*
 * Adapts any EventTask to the BaseParser flow. The status field, optionally rechecked by a
 * JsonResponseTask's checkCode, decides whether the wrapped task runs. On 200 the task receives
 * the HTTP result and runs. Its output then becomes the EventResult directly, is wrapped as data
 * with code 200, or is reduced to a bare success or failure code.
 */
package com.lib.am.account.parser;

import com.lib.request.JsonResponseTask;
import com.lib.trans.event.http.EventResult;
import com.lib.trans.event.http.EventTask;
import com.lib.trans.event.http.HttpTaskResult;

import org.json.JSONObject;

public class TaskResultParser extends BaseParser {
    private EventTask task;

    public TaskResultParser(EventTask task) {
        this.task = task;
    }

    @Override
    public String getParserName() {
        // An empty name is used when no task is wrapped.
        return task == null ? "" : task.getClass().getSimpleName();
    }

    @Override
    protected EventResult<?> parseResponse(HttpTaskResult result) {
        EventResult jsonResult = null;
        try {
            JSONObject jsonObject = new JSONObject(result.getMessage());
            int code = jsonObject.optInt("status");
            // checkCode may replace the status with a value computed from the whole body.
            if(task instanceof JsonResponseTask) {
                code = ((JsonResponseTask)task).checkCode(code, jsonObject);
            }
            if(SUCCESS_CODE == code) {
                if(task != null) {
                    task.inputs(result);
                    boolean success = task.doTask();
                    Object taskOutput = task.outputs();
                    if(taskOutput instanceof EventResult){
                        jsonResult = (EventResult) taskOutput;
                    }else if(taskOutput != null){
                        jsonResult = new EventResult();
                        jsonResult.data = taskOutput;
                        jsonResult.code = SUCCESS_CODE;
                    }
                    // This is reached when the task gives no output, and the code then follows
                    // doTask's return value.
                    if(jsonResult == null){
                        jsonResult = new EventResult();
                        jsonResult.code = (success) ? SUCCESS_CODE : ERROR_CODE;
                    }
                }else{
                    jsonResult = new EventResult();
                    jsonResult.code = 200;
                }
            }else{
                jsonResult = new EventResult();
                jsonResult.code = code;
            }
        }catch(Exception e){
            e.printStackTrace();
            // Both code and data are set to -1 on any exception, including one thrown by the
            // wrapped task.
            jsonResult = new EventResult();
            jsonResult.code = ERROR_CODE;
            jsonResult.data = ERROR_CODE;
        }
        return jsonResult;
    }

}
