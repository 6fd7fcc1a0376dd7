/*
 * Builds the init command for the recognizer as a JSON string with the fields cmd, engine, init
 * and start. The start value comes from Constants.getRecPara. Both parameter strings gain device
 * identifiers when a UUID is available.
 */
package com.iflytek.xiri.inside.tv;

import android.content.Context;
import android.util.Log;

import com.iflytek.xiri.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class TVConstants {

		/**
		 * These are the cmd values that AnalyseTool.analyseFromApp compares against.
		 */
		public static final String ON_START_RECOGNIZING = "start";
		public static final String ON_VOLUMN_CHANGE = "onVolume";
		public static final String ON_RECOGNIZING = "onRecognizing";
		public static final String ON_RESULT = "onResult";
		public static final String ON_ERROR = "onError";
		public static final String ON_CANCEL = "cancel";
	
		public static String getMSC_CONFIG_PARAMS(Context context) {
			JSONObject jsobj = new JSONObject();
	        try {
	        	jsobj.put("cmd", "init");
	        	jsobj.put("engine", "");
	        	String init = "server_url=http://dev.voicecloud.cn/index.htm,appid=YOUR_APP_ID,output=1," +
				"cfg_file=/mnt/sda/sda1/msc.cfg";
	        	String start = Constants.getRecPara(context);
	        	// With a UUID such as abc, start gets ",dvc=abc,uuid=abc,auth_id=abc" appended and
	        	// init is rebuilt ending in ",dvc=abc,auth_id=abc". An empty UUID leaves both
	        	// strings unchanged.
	        	if(!"".equals(Constants.getUUID())){
	        		start = start+",dvc="+Constants.getUUID()+","+"uuid="+Constants.getUUID()+","+"auth_id="+Constants.getUUID();
	        		init = "server_url=http://dev.voicecloud.cn/index.htm,appid=YOUR_APP_ID,output=1," +
	    					"cfg_file=/mnt/sda/sda1/msc.cfg,dvc="+Constants.getUUID()+","+"auth_id="+Constants.getUUID();
	        	}
				jsobj.put("init", init);
				jsobj.put("start", start);	
			} catch (JSONException e) {
				// On a JSONException, the returned string holds only the fields that were put
				// before the failure.
				e.printStackTrace();
			}
	        String initData = jsobj.toString();
	        Log.d("initData: ", initData);
			return initData;
	    }
		
}
