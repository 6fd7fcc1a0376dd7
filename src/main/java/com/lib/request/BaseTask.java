/*
 * Stores its input, cast to HttpTaskResult, in requestParams; outputs returns null and doTask
 * returns false unless a subclass overrides them.
 */
package com.lib.request;

import com.lib.trans.event.http.EventTask;
import com.lib.trans.event.http.HttpTaskResult;

public class BaseTask extends EventTask {

	protected HttpTaskResult requestParams;
	protected static final int SUCCESS_CODE = 200;
	protected static final int ERROR_CODE = -1;
	@Override
	public <Params> void inputs(Params params) {
		requestParams = (HttpTaskResult) params;
	}
	
	@Override
	public <TResult> TResult outputs() {
		return null;
	}

	@Override
	public boolean doTask() {
		return false;
	}

}
