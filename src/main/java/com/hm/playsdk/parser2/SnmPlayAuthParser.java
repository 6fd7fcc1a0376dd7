/*
 * Overrides doTask to parse the task result's message as JSON and return its returncode field as a
 * string with code 200. Invalid JSON gives code -1 with no message.
 */
package com.hm.playsdk.parser2;

import com.hm.playsdk.info.parser.AbstractPlayRequestParser;
import com.hm.playsdk.util.PlayUtil;
import com.lib.trans.event.http.EventResult;
import com.lib.trans.event.http.HttpTaskResult;

import org.json.JSONObject;

public class SnmPlayAuthParser extends AbstractPlayRequestParser{
	@Override
	public EventResult<?> doTask(HttpTaskResult taskResult) {
		EventResult eventResult = new EventResult<>();
		try {
			String str = taskResult.getMessage();
			PlayUtil.debugLog("SnmPlayAuthParser : " + str);
			JSONObject object = new JSONObject(str);
			eventResult.data = object.optString("returncode");
			eventResult.code = 200;
		} catch (Exception e) {
			eventResult.code = -1;
		}
		return eventResult;
	}
}
