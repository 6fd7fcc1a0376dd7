/*
 * Runs a DomainHttpTask request with the params given at construction. When a ParserTask callback
 * is present, it turns the raw result into an EventResult through that callback. doTask() must run
 * before outputs(), which returns either the raw result or the parsed data.
 */
package com.domain.link;

import com.lib.service.Logger;
import com.lib.trans.event.EventParams;
import com.lib.trans.event.http.EventResult;
import com.lib.trans.event.http.EventTask;
import com.lib.trans.event.http.HttpTaskParams;
import com.lib.trans.event.http.HttpTaskResult;
import com.lib.trans.event.http.ParserTask;

/***
 * 先通过DomainHttpTask请求, 有callback时再交给callback解析结果
 */
public class DomainLinkedTask extends EventTask {
	
	private static final String TAG = "DomainLinkedTask";
	
	private HttpTaskParams params;
	private HttpTaskResult result;
	private ParserTask callback;
	private EventResult<?> response;
	private EventParams.Feedback feedback;
	
    public DomainLinkedTask(HttpTaskParams params,ParserTask callback,EventParams.Feedback feedback){
    	this.params = params;
    	this.callback = callback;
    	this.feedback = feedback;
	}
	
	public DomainLinkedTask(HttpTaskParams params){
		this.params = params;
	}
	
	@Override
	public <Params> void inputs(Params params) {
		
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public <TResult> TResult outputs() {
		if(null == response){
			Logger.getLogger().log(TAG,"result is null, mFreedBacK:" + feedback);
		}
		// Without a callback, returns the raw HttpTaskResult. With one, returns parsed data only
		// when there is a response and its code is 200, else null.
		return callback == null ? (TResult) result : response != null && response.code == 200 ? (TResult)response.data : null;
	}

	@Override
	public boolean doTask() {
		Logger.getLogger().log(TAG, "DomainLinkedTask  doTasks");
		result = new DomainHttpTask().performRequest(params);
		
		// Stays true when there is no callback, even if the request failed.
		boolean flag = true;
		if(callback != null){
			response = new EventResult<>();
			// A non-200 result skips parsing; its code and message are copied into response, so
			// outputs() returns null.
			if(result.getCode() != 200){
				response.code = result.getCode();
				response.message = result.getMessage();
				flag = false;
			}else{
				response = callback.doTask(result);
			}
		}
		return flag;
		
		
	}

}
