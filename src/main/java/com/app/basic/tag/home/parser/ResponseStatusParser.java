package com.app.basic.tag.home.parser;

import com.lib.request.JsonResponseTask;
import com.lib.trans.event.http.EventResult;

import org.json.JSONObject;

/**
 * Deal with the response from interface.
 */
public class ResponseStatusParser extends JsonResponseTask {

	@Override
	protected EventResult<?> handResponse(JSONObject data) {

		EventResult<Object> resultObject = new EventResult<Object>();
		try {
			resultObject.status = data.optInt("status");
			resultObject.message = data.optString("message");
			// Only status 200 counts as success. Any other status, including a missing one,
			// gives code -1.
			if(200 == resultObject.status){
				resultObject.code = 200;
			}else{
				resultObject.code = -1;
			}
		} catch (Exception e) {
			resultObject.code = -1;
			resultObject.message = e.getMessage();
			e.printStackTrace();
		}
		return resultObject;
	}
}
