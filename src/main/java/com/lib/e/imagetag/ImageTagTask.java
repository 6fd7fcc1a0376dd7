/*
 * Turns the response text in requestParams into an EventResult. For status 200 the result holds
 * code 200, the raw text and the parsed ImageTagResponse; for any other status, or on a parse
 * error, its code is -1. doTask reports whether the result is usable, and outputs returns it.
 */
package com.lib.e.imagetag;

import com.lib.request.BaseTask;
import com.lib.trans.event.http.EventResult;

import org.json.JSONObject;

/**
 * 图片标签Task
 */
public class ImageTagTask extends BaseTask {
    private EventResult result = new EventResult<>();
    public ImageTagResponse tagResponse;

    @Override
    public <TResult> TResult outputs() {
        return (TResult) result;
    }

    @Override
    public boolean doTask() {
        boolean need;
        try {
            JSONObject json = new JSONObject(requestParams.getMessage());
            int status = json.optInt("status");
            // Only exactly 200 counts as success; a missing status reads as 0 and fails.
            if (status == 200) {
                tagResponse = new ImageTagResponse(requestParams.getMessage());
                result = new EventResult<>();
                result.code = 200;
                result.content = requestParams.getMessage();
                result.data = tagResponse;
                need = true;
            } else {
                result.code = -1;
                need = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.code = -1;
            need = false;
        }
        return need;
    }
}
