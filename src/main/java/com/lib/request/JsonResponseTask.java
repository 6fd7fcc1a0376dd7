/*
 * Parses the HTTP response text held in the inherited mHttpTaskResult into a JSONObject and hands
 * it to the subclass's handResponse, whose EventResult becomes mJsonResult. doTask checks the HTTP
 * code first, then parses, then checks the JSON "status" field. Any failure, including a parse
 * exception, replaces mJsonResult with an error result of code -1 and returns false. outputs
 * exposes mJsonResult.data.
 */
package com.lib.request;

import com.lib.service.Logger;
import com.lib.trans.event.http.EventResult;
import com.lib.trans.event.http.HttpTaskResult;
import com.lib.trans.event.http.JsonTask;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonResponseTask extends JsonTask {

	protected String mParseData;
	protected JSONObject rootObject;

	protected static final int ERROR = -1;
	protected static final int SUCCESS = 200;

	@Override
	public <TResult> TResult outputs() {
		return mJsonResult != null ? ((TResult) mJsonResult.data) : null;
	}

	@Override
	public boolean doTask() {
		if (checkParamsStatus(mHttpTaskResult)) {
			buildErrorResult("return params status invalid");
			return false;
		}
		
		mParseData = mHttpTaskResult.getMessage();
		
		try {
			Logger.getLogger().debug("onGetData", mParseData);
			
			rootObject = processRspData(mParseData);
			
			if (checkJsonStatus(rootObject)) {
				buildErrorResult("return json status invalid");
				return false;
			}

			mJsonResult = handResponse(rootObject);
			return true;
		} catch (Exception e) {
			Logger.getLogger().debug("JsonParser", "parse info error:" + e);
			buildErrorResult("JSON Paraser error "+ e.getMessage());
		} 
		
		return false;
	}
	
	protected EventResult buildErrorResult(String info) {
		mJsonResult = new EventResult();
		mJsonResult.code = ERROR;
		mJsonResult.msg = info;
		return mJsonResult;
	}
	
	protected JSONObject processRspData(String data) throws JSONException {
		return new JSONObject(data);
	}
	
	/**
	 * True means invalid: any code other than 200 stops doTask before parsing.
	 */
	protected boolean checkParamsStatus(HttpTaskResult result) {
		return result.getCode() != SUCCESS;
	}

	protected boolean checkJsonStatus(JSONObject rootObject) {
		// optInt gives 0 when "status" is missing or not a number, so only an explicit negative
		// status counts as invalid.
		return rootObject == null || rootObject.optInt("status") < 0;
	}

	public int checkCode(int status,JSONObject object) {
		return status;
	}
	
	protected abstract EventResult<?> handResponse(JSONObject rootObject);
}
