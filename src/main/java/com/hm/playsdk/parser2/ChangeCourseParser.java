/*
 * Reduces a JSON response to its integer status field, which is returned as the result data with
 * code 200. Any exception becomes code -1 with the error text in the message.
 */
package com.hm.playsdk.parser2;

import com.hm.playsdk.info.parser.AbstractPlayRequestParser;
import com.lib.service.Logger;
import com.lib.trans.event.http.EventResult;

import org.json.JSONObject;

public class ChangeCourseParser extends AbstractPlayRequestParser{
	@Override
	public EventResult<?> handResponse(JSONObject jsonObject) {
		EventResult<?> eventResult;
		try {
			eventResult = parseChangeCourse(jsonObject);
		} catch (Exception e) {
			Logger.getInstance().log("play--", "ChangeCourseParser parse error!");
			eventResult = new EventResult<Object>();
			eventResult.code = -1;
			eventResult.message = "JSON Paraser error " + e.getMessage();
		}
		return eventResult;
	}

	private EventResult<Object> parseChangeCourse(JSONObject jsonObject) {
		EventResult<Object> eventResult = new EventResult<Object>();

		try {
			// optInt does not throw for a missing key and gives 0, so a response without status
			// still succeeds, with data 0.
			int status = jsonObject.optInt("status");

			eventResult.code = 200;
			eventResult.data = status;
		} catch (Exception e) {
			eventResult.code = -1;
			eventResult.message = "JSON Paraser error " + e.getMessage();
			Logger.getInstance().log("play-", "ChangeCourseParser parse error! msg:" + e.getMessage());
		}
		return eventResult;
	}

}
